import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the local top five and the online top ten. Settings and local scores are stored in
 * "recGameSet" as eight string records, IDs 1 to 8, in the order of records.
 */
public final class ScoreStore implements KeyChars {
    static RecordStore recordStore;
    // unlocked level, sound flag, delay limit, then five "name^score" entries
    static String[] records = {"1", "0", "100", "A^60", "B^50", "C^40", "D^30", "E^20"};
    static String[] localNames = new String[5];
    static int[] localScores = new int[5];
    static String[] onlineNames = new String[10];
    static String[] onlineScores = new String[10];
    static final void loadRecords() {
        try {
            recordStore = RecordStore.openRecordStore("recGameSet", true);
            // On a new store the defaults are written, then the local table is filled from them,
            // splitting each entry at the first '^' (94).
            if (recordStore.getNumRecords() == 0) {
                for (int i = 0; i < records.length; i++) {
                    byte[] bytes = records[i].getBytes();
                    recordStore.addRecord(bytes, 0, bytes.length);
                }
                for (int i2 = 0; i2 < localNames.length; i2++) {
                    localNames[i2] = records[i2 + 3].substring(0, records[i2 + 3].indexOf(94));
                    localScores[i2] = Integer.parseInt(records[i2 + 3].substring(records[i2 + 3].indexOf(94) + 1));
                }
            } else {
                byte[] buffer = new byte[1];
                // Record IDs start at 1, so record i4 goes to records[i4 - 1]. The buffer grows to
                // the largest record seen and is reused; only the returned length is decoded.
                for (int i4 = 1; i4 <= recordStore.getNumRecords(); i4++) {
                    if (recordStore.getRecordSize(i4) > buffer.length) {
                        buffer = new byte[recordStore.getRecordSize(i4)];
                    }
                    int record = recordStore.getRecord(i4, buffer, 0);
                    records[i4 - 1] = new String(buffer, 0, record);
                    if (i4 == 1) {
                        BugsCanvas.unlockedLevel = Integer.parseInt(records[i4 - 1]);
                    } else if (i4 == 2) {
                        // "0" means sound on; any other value means off.
                        if (records[i4 - 1].equals("0")) {
                            BugsCanvas.soundEnabled = true;
                        } else {
                            BugsCanvas.soundEnabled = false;
                        }
                    } else if (i4 == 3) {
                        GameScreen.delayLimit = Integer.parseInt(records[i4 - 1]);
                    } else if (i4 >= 4 && i4 <= 8) {
                        localNames[i4 - 4] = records[i4 - 1].substring(0, records[i4 - 1].indexOf(94));
                        localScores[i4 - 4] = Integer.parseInt(records[i4 - 1].substring(records[i4 - 1].indexOf(94) + 1));
                    }
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            // A parse or store error leaves the remaining values as they were.
            try {
                recordStore.closeRecordStore();
            } catch (Exception e2) {
            }
        }
    }
    static final void saveRecords() {
        String num;
        try {
            if (RecordStore.listRecordStores() != null) {
                // The store is deleted and rewritten so the IDs start again at 1 in the order
                // loadRecords reads.
                RecordStore.deleteRecordStore("recGameSet");
            }
            recordStore = RecordStore.openRecordStore("recGameSet", true);
            for (int i = 0; i < records.length; i++) {
                num = "";
                if (i == 0) {
                    num = Integer.toString(BugsCanvas.unlockedLevel);
                } else if (i == 1) {
                    // Stored inverted: "0" when soundEnabled is true, matching loadRecords.
                    if (BugsCanvas.soundEnabled) {
                        num = "0";
                    } else {
                        num = "1";
                    }
                } else if (i == 2) {
                    num = Integer.toString(GameScreen.delayLimit);
                } else if (i >= 3 && i <= 7) {
                    // Names must not contain '^', because loading splits at the first one.
                    num = new StringBuffer().append(localNames[i - 3]).append("^").append(localScores[i - 3]).toString();
                }
                byte[] bytes = num.getBytes();
                recordStore.addRecord(bytes, 0, bytes.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("updateRecordStore() error = ").append(e).toString());
        }
    }
    /**
     * Inserts at the first slot whose score is at most the new one, shifting lower entries down
     * and dropping the last. The search stops at slot 4, so even a lower score replaces the fifth.
     * For example, 60,50,40,30,20 plus 45 gives 60,50,45,40,30.
     */
    static final void insertScore(String str, int score) {
        int i2 = 0;
        boolean found = false;
        while (!found && i2 < 4) {
            if (score >= localScores[i2]) {
                found = true;
            } else {
                i2++;
            }
        }
        for (int length = localNames.length - 1; length > i2; length--) {
            localNames[length] = localNames[length - 1];
            localScores[length] = localScores[length - 1];
        }
        localNames[i2] = str;
        localScores[i2] = score;
    }
    static final void drawLocalScores(Graphics graphics) {
        // Headings use font 1 and rows font 0. Row i sits at 15 + heading height + i * (row height
        // + 2). Anchor 34 means left and top for BitmapFont.
        int height = BugsCanvas.fonts[1].getHeight() + 2;
        BugsCanvas.fonts[1].drawString(graphics, "NO", 3, 16, 34, true);
        BugsCanvas.fonts[1].drawString(graphics, "NAME", 21, 16, 34, true);
        BugsCanvas.fonts[1].drawString(graphics, "SCORE", 75, 16, 34, true);
        for (int i2 = 0; i2 < localNames.length; i2++) {
            int height2 = 15 + height + (BugsCanvas.fonts[0].getHeight() + 2) * i2;
            BugsCanvas.fonts[0].drawString(graphics, new StringBuffer().append("").append(i2 + 1).append(".").toString(), 3, height2 + 1, 34, true);
            BugsCanvas.fonts[0].drawString(graphics, localNames[i2].toUpperCase(), 21, height2 + 1, 34, true);
            BugsCanvas.fonts[0].drawString(graphics, new StringBuffer().append("").append(localScores[i2]).toString(), 75, height2 + 1, 34, true);
        }
    }
    /**
     * True when the score ties or beats any entry, that is, at least the lowest.
     */
    public static final boolean isHighScore(int score) {
        boolean z = false;
        int i2 = 0;
        while (true) {
            if (i2 >= localScores.length) {
                break;
            } else if (score >= localScores[i2]) {
                z = true;
                break;
            } else {
                i2++;
            }
        }
        return z;
    }
    // the server sends entries as name~~score~~name~~score...
    static final void parseOnlineScores(String str) {
        for (int i = 0; i < 10; i++) {
            onlineNames[i] = "EMPTY";
            onlineScores[i] = "--";
        }
        int i2 = 0;
        String trim = str.trim();
        // "null~~null" means no entries, so the table stays EMPTY and "--".
        if (!trim.equals("null~~null")) {
            while (trim.length() > 2 && i2 < onlineNames.length) {
                // Each field ends at its first '~' and is followed by two separators. Every score
                // must end with "~~", or the substring throws and scoreFetched stays unset. For
                // example, "AB~~90~~CD~~80~~" gives AB 90 and CD 80.
                String substring = trim.substring(0, trim.indexOf(126));
                onlineNames[i2] = substring;
                String substring2 = trim.substring(substring.length() + 2, trim.length());
                String substring3 = substring2.substring(0, substring2.indexOf(126));
                onlineScores[i2] = substring3;
                trim = substring2.substring(substring3.length() + 2, substring2.length());
                i2++;
            }
        }
        // Set only when parsing finishes without throwing.
        GameScreen.scoreFetched = true;
    }
    public static final void drawOnlineScores(Graphics graphics) {
        int height = BugsCanvas.fonts[1].getHeight() + 2;
        BugsCanvas.fonts[1].drawString(graphics, "NO", 3, 16, 34, true);
        BugsCanvas.fonts[1].drawString(graphics, "NAME", 21, 16, 34, true);
        BugsCanvas.fonts[1].drawString(graphics, "SCORE", 75, 16, 34, true);
        for (int i2 = 0; i2 < 10; i2++) {
            int height2 = 15 + height + (BugsCanvas.fonts[0].getHeight() + 2) * i2;
            // Entries stay null until the first parse, so no rows are drawn before then.
            if (onlineNames[i2] != null && onlineScores[i2] != null) {
                BugsCanvas.fonts[0].drawString(graphics, new StringBuffer().append("").append(i2 + 1).append(".").toString(), 3, height2 + 1, 34, true);
                BugsCanvas.fonts[0].drawString(graphics, onlineNames[i2].toUpperCase(), 21, height2 + 1, 34, true);
                BugsCanvas.fonts[0].drawString(graphics, onlineScores[i2], 75, height2 + 1, 34, true);
            }
        }
    }
}
