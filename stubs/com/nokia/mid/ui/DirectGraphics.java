// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the members the
// game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;
    int ROTATE_270 = 270;

    /** Rotation is counter-clockwise and comes before the flip. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /** Fills the polygon with an ARGB colour whose top byte is its alpha. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
