import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

public class BitmapFontTest {
    /** 'A' to 'Z', each 5 px wide plus 1 px spacing; a space is 3 px. */
    static int[] lineStarts(String text, int maxWidth) {
        byte[] chars = new byte[26];
        byte[] widths = new byte[26];
        for (int i = 0; i < 26; i++) {
            chars[i] = (byte) ('A' + i);
            widths[i] = 5;
        }
        BitmapFont font = new BitmapFont("/none", (byte) 7, (byte) 4, chars, widths, new byte[26], new int[26], new int[26], (byte) 26, (byte) 1, 128, 128);
        return font.wrapText(font.encodeText(text), maxWidth);
    }

    @Test
    public void wrapTextStartsLinesAtWordsBreaksLongWordsAndHonoursCarets() {
        assertArrayEquals(new int[]{0}, lineStarts("AB CD", 30));
        assertArrayEquals(new int[]{0, 6}, lineStarts("AB CD EF", 30));
        assertArrayEquals(new int[]{0, 3}, lineStarts("AB CDEF", 30));
        assertArrayEquals(new int[]{0, 5, 10}, lineStarts("ABCD EFGH IJ", 30));
        // a word longer than a line is cut where the line is full
        assertArrayEquals(new int[]{0, 5, 10}, lineStarts("AAAAAAAAAAAA BB", 30));
        assertArrayEquals(new int[]{0, 5, 10, 15}, lineStarts("AB CDEFGHIJKLMNOP QR", 30));
        // '^' ends a line; two of them leave an empty line
        assertArrayEquals(new int[]{0, 3}, lineStarts("AB^CD", 60));
        assertArrayEquals(new int[]{0, 6, 7}, lineStarts("AB CD^^EF", 60));
    }
}
