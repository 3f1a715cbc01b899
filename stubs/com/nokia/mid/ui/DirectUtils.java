// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: DirectGraphics written on
// MIDP 2.0 calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new MidpDirectGraphics(g);
    }

    private static final class MidpDirectGraphics implements DirectGraphics {
        private final Graphics g;

        MidpDirectGraphics(Graphics g) {
            this.g = g;
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            int transform;
            // Only these four manipulation values map to a transform, and any other combination,
            // such as a vertical flip with a rotation, draws the image unchanged in this stub.
            // Nokia's DirectGraphics applies any combination of its flip and rotate flags.
            switch (manipulation) {
                case FLIP_HORIZONTAL:
                    transform = Sprite.TRANS_MIRROR;
                    break;
                case FLIP_VERTICAL:
                    transform = Sprite.TRANS_MIRROR_ROT180;
                    break;
                case ROTATE_270:
                    transform = Sprite.TRANS_ROT90;
                    break;
                case FLIP_HORIZONTAL | ROTATE_270:
                    transform = Sprite.TRANS_MIRROR_ROT270;
                    break;
                default:
                    transform = Sprite.TRANS_NONE;
                    break;
            }
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
        }

        public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
            for (int i = 0; i < nPoints; i++) {
                minX = Math.min(minX, xPoints[xOffset + i]);
                maxX = Math.max(maxX, xPoints[xOffset + i]);
                minY = Math.min(minY, yPoints[yOffset + i]);
                maxY = Math.max(maxY, yPoints[yOffset + i]);
            }
            int w = maxX - minX, h = maxY - minY;
            if (w <= 0 || h <= 0) {
                return;
            }
            // Even-odd test at each pixel centre, so the pixels inside the outline take the colour.
            int[] pixels = new int[w * h];
            for (int py = 0; py < h; py++) {
                for (int px = 0; px < w; px++) {
                    double cx = minX + px + 0.5, cy = minY + py + 0.5;
                    boolean inside = false;
                    for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                        int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                        int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                        if ((yi > cy) != (yj > cy) && cx < xi + (cy - yi) * (xj - xi) / (yj - yi)) {
                            inside = !inside;
                        }
                    }
                    pixels[py * w + px] = inside ? argbColor : 0;
                }
            }
            g.drawImage(Image.createRGBImage(pixels, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
