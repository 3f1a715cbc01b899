/*
 * Keeps the saved settings and the five-entry local high-score table in the record store
 * recGameSet, and a ten-entry online table in memory. loadRecords reads the eight records into
 * BugsCanvas and GameScreen statics and the local arrays, writing defaults when the store is
 * empty. saveRecords writes the current statics back as a fresh store. insertScore and isHighScore
 * work on the descending local table. parseOnlineScores fills the online table from the
 * ScoreRequestThread response, and both draw methods render a table with BugsCanvas.fonts.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class ScoreStore {
    static RecordStore recordStore;
    // unlocked level, sound flag, delay limit, then five "name^score" entries
    static String[] records = {"1", "0", "100", "A^60", "B^50", "C^40", "D^30", "E^20"};
    /**
     * Local table, highest score first; the names stay null until loadRecords fills them.
     */
    static String[] localNames = new String[5];
    static int[] localScores = new int[5];
    /**
     * Online table, reset and filled by parseOnlineScores, with placeholders for missing entries.
     */
    static String[] onlineNames = new String[10];
    static String[] onlineScores = new String[10];
    static final void loadRecords() {
        try {
            recordStore = RecordStore.openRecordStore("recGameSet", true);
            // On a new store the defaults are written, then the local table is filled from them,
            // splitting each entry at the first '^'.
            if (recordStore.getNumRecords() == 0) {
                // In this branch the settings statics in BugsCanvas and GameScreen are not
                // assigned and keep their own initial values.
                for (int i = 0; i < records.length; i++) {
                    byte[] bytes = records[i].getBytes();
                    recordStore.addRecord(bytes, 0, bytes.length);
                }
                for (int i = 0; i < localNames.length; i++) {
                    localNames[i] = records[i + 3].substring(0, records[i + 3].indexOf('^'));
                    localScores[i] = Integer.parseInt(records[i + 3].substring(records[i + 3].indexOf('^') + 1));
                }
            } else {
                byte[] buffer = new byte[1];
                // Record IDs start at 1, so record id goes to records[id - 1]. The buffer grows to
                // the largest record seen and is reused; only the returned length is decoded.
                for (int id = 1; id <= recordStore.getNumRecords(); id++) {
                    if (recordStore.getRecordSize(id) > buffer.length) {
                        buffer = new byte[recordStore.getRecordSize(id)];
                    }
                    int length = recordStore.getRecord(id, buffer, 0);
                    records[id - 1] = new String(buffer, 0, length);
                    // Records 1 to 3 set the unlocked level, the sound flag and the delay limit;
                    // records 4 to 8 fill the local table in order. A parse failure jumps to the
                    // catch and keeps whatever was applied before it.
                    if (id == 1) {
                        BugsCanvas.unlockedLevel = Integer.parseInt(records[id - 1]);
                    } else if (id == 2) {
                        // "0" means sound on; any other value means off.
                        if (records[id - 1].equals("0")) {
                            BugsCanvas.soundEnabled = true;
                        } else {
                            BugsCanvas.soundEnabled = false;
                        }
                    } else if (id == 3) {
                        GameScreen.delayLimit = Integer.parseInt(records[id - 1]);
                    } else if (id >= 4 && id <= 8) {
                        localNames[id - 4] = records[id - 1].substring(0, records[id - 1].indexOf('^'));
                        localScores[id - 4] = Integer.parseInt(records[id - 1].substring(records[id - 1].indexOf('^') + 1));
                    }
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            // Closing is still attempted after a failure; a second failure is ignored.
            try {
                recordStore.closeRecordStore();
            } catch (Exception e2) {
            }
        }
    }
    static final void saveRecords() {
        String num;
        try {
            // The store is deleted and recreated so that the eight records get IDs 1 to 8 in the
            // order loadRecords reads them. Values come from the current statics, not from
            // records.
            if (RecordStore.listRecordStores() != null) {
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
                    num = localNames[i - 3] + "^" + localScores[i - 3];
                }
                byte[] bytes = num.getBytes();
                recordStore.addRecord(bytes, 0, bytes.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("updateRecordStore() error = " + e);
        }
    }
    static final void insertScore(String name, int score) {
        // Picks the first of slots 0 to 3 whose score this one meets or beats, or else slot 4.
        // Example: with 60, 50, 40, 30, 20, a score of 45 takes slot 2 and the table becomes 60,
        // 50, 45, 40, 30. A tie places the new entry above the old one. A score below every entry
        // still replaces slot 4, so isHighScore is the test for whether it belongs.
        int slot = 0;
        boolean found = false;
        while (!found && slot < 4) {
            if (score >= localScores[slot]) {
                found = true;
            } else {
                slot++;
            }
        }
        // Shifts the entries below the slot down by one, dropping the last.
        for (int i = localNames.length - 1; i > slot; i--) {
            localNames[i] = localNames[i - 1];
            localScores[i] = localScores[i - 1];
        }
        localNames[slot] = name;
        localScores[slot] = score;
    }
    static final void drawLocalScores(Graphics graphics) {
        // Anchor 34 sets none of the masks BitmapFont tests, so each string is placed by its
        // top-left corner. Columns sit at x 3, 21 and 75. Rows start below the heading and are one
        // row-font line plus 2 pixels apart, so with a heading font of height 8 and a row font of
        // height 7, the first row is drawn at y 26 and the next at 35.
        int headingHeight = BugsCanvas.fonts[1].getHeight() + 2;
        BugsCanvas.fonts[1].drawString(graphics, "NO", 3, 16, 34, true);
        BugsCanvas.fonts[1].drawString(graphics, "NAME", 21, 16, 34, true);
        BugsCanvas.fonts[1].drawString(graphics, "SCORE", 75, 16, 34, true);
        for (int i = 0; i < localNames.length; i++) {
            int rowY = 15 + headingHeight + (BugsCanvas.fonts[0].getHeight() + 2) * i;
            BugsCanvas.fonts[0].drawString(graphics, (i + 1) + ".", 3, rowY + 1, 34, true);
            // Needs the names filled by loadRecords first.
            BugsCanvas.fonts[0].drawString(graphics, localNames[i].toUpperCase(), 21, rowY + 1, 34, true);
            BugsCanvas.fonts[0].drawString(graphics, String.valueOf(localScores[i]), 75, rowY + 1, 34, true);
        }
    }
    /**
     * True when the score meets or beats any entry, so a tie with the lowest entry counts.
     */
    public static final boolean isHighScore(int score) {
        boolean found = false;
        int i = 0;
        while (true) {
            if (i >= localScores.length) {
                break;
            } else if (score >= localScores[i]) {
                found = true;
                break;
            } else {
                i++;
            }
        }
        return found;
    }
    // the server sends entries as name~~score~~name~~score...
    static final void parseOnlineScores(String response) {
        // Every slot is reset first, so entries missing from the response show as EMPTY and --.
        for (int i = 0; i < 10; i++) {
            onlineNames[i] = "EMPTY";
            onlineScores[i] = "--";
        }
        int count = 0;
        String rest = response.trim();
        // The reply null~~null means an empty table.
        if (!rest.equals("null~~null")) {
            // Each pass takes the text up to the first '~' as the name, skips two characters,
            // takes the text up to the next '~' as the score, and skips two more. Every score, the
            // last one included, must therefore be followed by ~~; otherwise indexOf gives -1 and
            // substring throws to the caller. Example: "AL~~90~~BO~~70~~" fills two entries and
            // leaves nothing. At most ten entries are read.
            while (rest.length() > 2 && count < onlineNames.length) {
                String name = rest.substring(0, rest.indexOf('~'));
                onlineNames[count] = name;
                String afterName = rest.substring(name.length() + 2, rest.length());
                String score = afterName.substring(0, afterName.indexOf('~'));
                onlineScores[count] = score;
                rest = afterName.substring(score.length() + 2, afterName.length());
                count++;
            }
        }
        // Set even when no entries were read.
        GameScreen.scoreFetched = true;
    }
    public static final void drawOnlineScores(Graphics graphics) {
        int headingHeight = BugsCanvas.fonts[1].getHeight() + 2;
        BugsCanvas.fonts[1].drawString(graphics, "NO", 3, 16, 34, true);
        BugsCanvas.fonts[1].drawString(graphics, "NAME", 21, 16, 34, true);
        BugsCanvas.fonts[1].drawString(graphics, "SCORE", 75, 16, 34, true);
        for (int i = 0; i < 10; i++) {
            int rowY = 15 + headingHeight + (BugsCanvas.fonts[0].getHeight() + 2) * i;
            // Rows are skipped only until parseOnlineScores first runs; after that every row shows
            // an entry or the placeholders.
            if (onlineNames[i] != null && onlineScores[i] != null) {
                BugsCanvas.fonts[0].drawString(graphics, (i + 1) + ".", 3, rowY + 1, 34, true);
                BugsCanvas.fonts[0].drawString(graphics, onlineNames[i].toUpperCase(), 21, rowY + 1, 34, true);
                BugsCanvas.fonts[0].drawString(graphics, onlineScores[i], 75, rowY + 1, 34, true);
            }
        }
    }
}
