/*
 * Draws text from one glyph-atlas image. Each glyph is a cell of that image, given by its width,
 * height and offset, and is drawn by clipping to the cell at the pen position and drawing the
 * whole image shifted beneath it. Letters and digits map to glyph indexes through contiguous runs
 * that the constructor finds. Other characters are searched in a symbol run. drawString renders a
 * String directly, while encodeText, wrapText and drawLines encode, wrap and render multi-line
 * text, with textWidth and stringWidth measuring the same way the drawing advances.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    Image image;
    /**
     * Character code of each glyph, as a byte, in atlas order; its length is the upper bound every
     * glyph index is checked against.
     */
    byte[] chars;
    /**
     * Per-glyph cell size in pixels; a glyph advances the pen by its width plus charSpacing.
     */
    byte[] widths;
    byte[] heights;
    // first glyph index of the upper case, lower case, digit and symbol ranges
    byte[] rangeStarts = {-1, -1, -1, -1};
    /**
     * Used for vertical anchoring; lines in drawLines are height plus lineSpacing apart.
     */
    byte height;
    byte lineSpacing;
    byte charSpacing;
    /**
     * Position of each glyph's top-left corner inside the atlas image.
     */
    int[] offsetX;
    int[] offsetY;
    /**
     * Clip rectangle applied before each glyph when fullClip is false; with fullClip the whole
     * screen is used instead.
     */
    int clipX;
    int clipY;
    int clipWidth;
    int clipHeight;
    /**
     * Screen size used for the full-screen clip and for the clip restored after every draw.
     */
    int screenWidth;
    int screenHeight;
    public BitmapFont(String path, byte height, byte lineSpacing, byte[] chars, byte[] widths, byte[] heights, int[] offsetX, int[] offsetY, byte symbolStart, byte charSpacing, int screenWidth, int screenHeight) {
        this.chars = chars;
        this.height = height;
        this.lineSpacing = lineSpacing;
        this.widths = widths;
        this.heights = heights;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.charSpacing = charSpacing;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.rangeStarts[3] = symbolStart;
        // Scans for the first 'A', 'a' and '0'. Each run is taken as contiguous, so after a hit
        // the scan jumps past the rest of the run (25 more letters or 9 more digits, plus the
        // common step). Example: with chars holding A to Z, then a to z, then 0 to 9, the starts
        // become 0, 26 and 52. A run that is not found keeps -1.
        byte b = 0;
        while (b < chars.length) {
            if (chars[b] == 'A') {
                this.rangeStarts[0] = b;
                b = (byte) (b + 25);
            } else if (chars[b] == 'a') {
                this.rangeStarts[1] = b;
                b = (byte) (b + 25);
            } else if (chars[b] == '0') {
                this.rangeStarts[2] = b;
                b = (byte) (b + 9);
            }
            b = (byte) (b + 1);
        }
        // If the image cannot be loaded, the message is printed and image stays null.
        try {
            this.image = Image.createImage(path);
        }
        catch (Exception e) {
            System.out.println("Can't create font image");
        }
    }
    public final void drawString(Graphics graphics, String str, int x, int y, int anchor, boolean fullClip) {
        // Measured with charWidth, so the width matches the advance used below, including 3 pixels
        // for each unmapped character.
        int width = stringWidth(str);
        // Mask 1 centers horizontally, else mask 4 right-aligns; mask 16 centers vertically, else
        // mask 64 bottom-aligns. With none of these set, x and y are the top-left corner.
        if ((anchor & 1) == 1) {
            x -= width / 2;
        } else if ((anchor & 4) == 4) {
            x -= width;
        }
        if ((anchor & 16) == 16) {
            y -= this.height / 2;
        } else if ((anchor & 64) == 64) {
            y -= this.height;
        }
        int drawX = x;
        int i = 0;
        while (i < str.length()) {
            int index = indexOf(str.charAt(i));
            // Unmapped characters draw nothing and advance 3 pixels, the same width charWidth
            // gives them.
            if (index != -1) {
                if (!fullClip) {
                    // The clip is reset before every glyph because clipRect only narrows the
                    // current clip; without the reset each glyph would also be cut by the previous
                    // glyph's cell.
                    graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
                } else {
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
                graphics.clipRect(drawX, y, this.widths[index], this.heights[index]);
                // The image's top-left goes at the shifted point, so the glyph at offsetX/offsetY
                // lands on drawX, y.
                graphics.drawImage(this.image, drawX - this.offsetX[index], y - this.offsetY[index], Graphics.TOP | Graphics.LEFT);
                drawX += this.widths[index] + this.charSpacing;
            } else {
                drawX += 3;
            }
            i++;
        }
        // Leaves the clip at the full screen, whatever fullClip was.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
    /**
     * Maps a character to its glyph index, or -1. Letters and digits are found by offset from
     * their run start, so 'C' with an upper case start of 10 gives 12. Any other character is
     * searched linearly from the symbol start, compared with the low byte of the character.
     */
    private final int indexOf(char c) {
        int index;
        if (c >= 'A' && c <= 'Z') {
            // If a run was not found its start is -1, and every character of it has no glyph.
            index = this.rangeStarts[0] < 0 ? -1 : this.rangeStarts[0] + (c - 'A');
        } else if (c >= 'a' && c <= 'z') {
            index = this.rangeStarts[1] < 0 ? -1 : this.rangeStarts[1] + (c - 'a');
        } else if (c >= '0' && c <= '9') {
            index = this.rangeStarts[2] < 0 ? -1 : this.rangeStarts[2] + (c - '0');
        } else if (this.rangeStarts[3] >= 0 && this.rangeStarts[3] < this.chars.length) {
            index = this.rangeStarts[3];
            while (index < this.chars.length && this.chars[index] != (byte) c) {
                index++;
            }
            if (index >= this.chars.length) {
                index = -1;
            }
        } else {
            index = -1;
        }
        return index;
    }
    public final int getHeight() {
        return this.height;
    }
    // '^' becomes 126 (line break), ' ' becomes 125 (space), others their glyph index
    public final byte[] encodeText(String str) {
        // Unmapped characters become -1. The markers 125 and 126 are the values wrapText,
        // drawLines and textWidth test for.
        byte[] text = new byte[str.length()];
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '^') {
                text[i] = 126;
            } else if (str.charAt(i) == ' ') {
                text[i] = 125;
            } else {
                text[i] = (byte) indexOf(str.charAt(i));
            }
        }
        return text;
    }
    // returns the start index of every line of the encoded text
    public final int[] wrapText(byte[] text, int maxWidth) {
        // The first line always starts at 0. lineWidth is the pixel width of the current line and
        // wordWidth that of the current word. lineStart is where the current word begins and
        // lastBreak is the index of the last space or line break. overflowed records that the line
        // went past maxWidth inside a word that has not ended yet. Spaces and unmapped bytes count
        // 3 pixels; glyphs count their width plus charSpacing.
        IntList breaks = new IntList();
        breaks.add(0);
        boolean overflowed = false;
        boolean afterNewline = false;
        int lineStart = 0;
        int wordWidth = 0;
        int lastBreak = -1;
        int lineWidth = 0;
        for (int i = 0; i < text.length; i++) {
            // At a space, a word that overflowed moves to a new line starting at its first
            // character. Otherwise the space starts the line or fits on it, or, when it would
            // reach maxWidth, ends the line so that the next line begins after it.
            if (text[i] == 125) {
                if (overflowed && lineStart != breaks.last()) {
                    breaks.add(lineStart);
                    lineWidth = wordWidth + 3;
                    lastBreak = lineStart - 1;
                    lineStart = i + 1;
                    wordWidth = 0;
                } else if (lineWidth == 0) {
                    wordWidth = 0;
                    lineWidth += 3;
                    lastBreak = i;
                    lineStart = i + 1;
                    if (!breaks.isEmpty() && i != 0 && text[i - 1] != 125 && !afterNewline) {
                        breaks.add(lineStart);
                        lineWidth = 0;
                    }
                } else if (lineWidth + 3 >= maxWidth) {
                    lineWidth = 0;
                    wordWidth = 0;
                    lastBreak = i;
                    lineStart = i + 1;
                    breaks.add(lineStart);
                } else if (lineWidth + 3 < maxWidth) {
                    wordWidth = 0;
                    lineStart = i + 1;
                    lineWidth += 3;
                }
                overflowed = false;
                afterNewline = false;
            } else {
                // A line break ends the line. A pending overflowed word first gets its own line
                // start, then the next line begins after the marker.
                if (text[i] == 126) {
                    if (overflowed) {
                        breaks.add(lineStart);
                        overflowed = false;
                    }
                    afterNewline = true;
                    lineWidth = 0;
                    wordWidth = 0;
                    lastBreak = i;
                    lineStart = i + 1;
                    breaks.add(lineStart);
                } else if (text[i] < 0 || text[i] >= this.chars.length) {
                    lineWidth += 3;
                    wordWidth += 3;
                } else {
                    lineWidth += this.widths[text[i]] + this.charSpacing;
                    wordWidth += this.widths[text[i]] + this.charSpacing;
                }
            }
            // The current character pushed the line past maxWidth, so the next line's width starts
            // from it. If the current word began the line it has nowhere to move, and the line
            // breaks right before this character. Otherwise the move is deferred through
            // overflowed until the word ends.
            if (lineWidth > maxWidth) {
                if (text[i] >= 0 && text[i] < this.chars.length) {
                    lineWidth = this.widths[text[i]] + this.charSpacing;
                } else if (text[i] == 125 || text[i] == -1) {
                    lineWidth = 3;
                }
                lastBreak = i - 1;
                if (lineStart == breaks.last()) {
                    lineStart = lastBreak + 1;
                    breaks.add(lineStart);
                    wordWidth = 0;
                }
                overflowed = true;
            } else if (wordWidth > maxWidth) {
                lineStart = lastBreak + 1;
                breaks.add(lineStart);
                wordWidth = 0;
                for (int j = lineStart; j <= i; j++) {
                    if (text[j] >= 0 && text[j] < this.chars.length) {
                        wordWidth += this.widths[text[j]] + this.charSpacing;
                    } else if (text[j] == 125 || text[j] == -1) {
                        wordWidth += 3;
                    }
                }
                lineWidth = wordWidth;
            }
        }
        // Adds the last line's start when wrapping happened and that start is not yet recorded;
        // text that fits on one line returns just 0. Example with a glyph advance of 5, spaces of
        // 3 and maxWidth 20: "AB CD EF" records 3 during the loop, because CD reaches width 23 and
        // moves at the next space. EF then overflows and is added here as 6, so the result is 0,
        // 3, 6.
        if ((breaks.size() > 1 || overflowed) && lastBreak + 1 != breaks.last()) {
            breaks.add(lastBreak + 1 < lineStart ? lastBreak + 1 : lineStart);
        }
        return breaks.toArray();
    }
    /**
     * Draws lineCount lines starting at line firstLine, the first of them at y. Each following
     * line is height plus lineSpacing lower, for example 10 pixels with height 8 and lineSpacing
     * 2. Indexes past the end of lineStarts are not drawn.
     */
    public final void drawLines(Graphics graphics, byte[] text, int[] lineStarts, int x, int y, int firstLine, int lineCount, int anchor, boolean fullClip) {
        if ((anchor & 16) == 16) {
            y -= this.height / 2;
        } else if ((anchor & 64) == 64) {
            y -= this.height;
        }
        for (int line = firstLine; line < firstLine + lineCount && line < lineStarts.length; line++) {
            int drawX;
            // Mask 2 keeps x as the left edge. Otherwise the line's width, measured up to the
            // character before the next line start and so including a trailing space, is centered
            // on x with mask 1 or ends at x.
            if ((anchor & 2) == 2) {
                drawX = x;
            } else {
                int width = textWidth(text, lineStarts[line], line < lineStarts.length - 1 ? lineStarts[line + 1] - 1 : text.length - 1);
                if ((anchor & 1) == 1) {
                    drawX = x - (width / 2);
                } else {
                    drawX = x - width;
                }
            }
            // A line runs to the next line's start or to the end of the text. Glyphs advance by
            // their width plus charSpacing, spaces and -1 by 3 pixels, and other bytes outside the
            // glyph range by nothing.
            for (int i = lineStarts[line]; i < (line < lineStarts.length - 1 ? lineStarts[line + 1] : text.length); i++) {
                if (text[i] >= 0 && text[i] < this.chars.length) {
                    if (!fullClip) {
                        graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
                    } else {
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    }
                    graphics.clipRect(drawX, y + ((line - firstLine) * (this.height + this.lineSpacing)), this.widths[text[i]], this.heights[text[i]]);
                    graphics.drawImage(this.image, drawX - this.offsetX[text[i]], (y + ((line - firstLine) * (this.height + this.lineSpacing))) - this.offsetY[text[i]], Graphics.TOP | Graphics.LEFT);
                    drawX += this.widths[text[i]] + this.charSpacing;
                } else if (text[i] == 125 || text[i] == -1) {
                    drawX += 3;
                }
            }
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
    /**
     * Advance of one character: 3 pixels if unmapped, else its glyph width plus charSpacing.
     */
    public final int charWidth(char c) {
        int index;
        if ((index = indexOf(c)) == -1) {
            return 3;
        }
        return this.widths[index] + this.charSpacing;
    }
    public final int stringWidth(String str) {
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            width += charWidth(str.charAt(i));
        }
        return width;
    }
    /**
     * Width from start to end, both inclusive, counted as drawLines advances: glyphs by width plus
     * charSpacing, spaces and -1 by 3, other bytes outside the glyph range by nothing.
     */
    public final int textWidth(byte[] text, int start, int end) {
        int width = 0;
        for (int i = start; i <= end; i++) {
            if (text[i] >= 0 && text[i] < this.chars.length) {
                width += this.widths[text[i]] + this.charSpacing;
            } else if (text[i] == 125 || text[i] == -1) {
                width += 3;
            }
        }
        return width;
    }
    public final int getLineSpacing() {
        return this.lineSpacing;
    }
}
