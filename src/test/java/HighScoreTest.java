/*
 * Drives the name entry that follows a top score with phone key codes, 50 to 57 being the keys 2
 * to 9. It checks the multi-tap letters, deleting, OK with its second step, and CANCEL, then what
 * reaches ScoreStore's local table.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class HighScoreTest {
    static String typed() {
        return Host.canvas.menu.nameBuffer.toString();
    }

    @Test
    public void multiTapNameClearOkCancelAndNoSavesLocally() throws Exception {
        Host.toMainMenu();
        // the new high score screen, as play leaves it for a score of 45
        BugsCanvas.finalScore = 45;
        GameScreen.sceneIndex = 5;
        Host.press(Host.SOFT_LEFT);
        assertEquals(0, GameScreen.highScoreState, "OK refused on an empty name");
        // Each tap of the same key within the delay steps through that key's letters, so three
        // taps of 2 give C.
        Host.press(50, 50, 50);
        assertEquals("C", typed());
        Host.press(50, 50);
        assertEquals("A", typed(), "A, B, C, 2 and round again");
        Host.press(51);
        assertEquals("AD", typed());
        Host.frames(21);
        Host.press(51);
        assertEquals("ADD", typed(), "after the delay the same key starts a new letter");
        // CLEAR and LEFT each take one letter off, ADD down to A.
        Host.press(Host.CLEAR);
        Host.press(Host.LEFT);
        assertEquals("A", typed());
        // Four taps of 7 give S and one of 6 gives M.
        Host.press(55, 55, 55, 55, 54);
        assertEquals("ASM", typed());
        Host.press(Host.CLEAR, 54);
        assertEquals("ASM", typed(), "after a clear the same key starts a new letter");
        Host.press(Host.SOFT_LEFT);
        assertEquals(1, GameScreen.highScoreState);
        assertEquals("ASM", GameScreen.pendingName);
        // SOFT_RIGHT in the second step still stores the score locally, and 45 goes in third.
        Host.press(Host.SOFT_RIGHT);
        assertEquals(2, GameScreen.sceneIndex);
        assertArrayEquals(new int[]{60, 50, 45, 40, 30}, ScoreStore.localScores);
        assertEquals("ASM", ScoreStore.localNames[2]);

        // TOP SCORE lists it in third place
        Host.select(4);
        Host.press(Host.FIRE);
        assertEquals(0xF0F0F0, Host.pixel(21, 43));
        Host.press(Host.SOFT_RIGHT);

        // CANCEL leaves without saving
        GameScreen.sceneIndex = 5;
        Host.press(57, 50, 51, 52, 53, 54, 55, 56);
        assertEquals("WADGJMP", typed(), "a full name takes no other key");
        Host.press(Host.SOFT_RIGHT);
        assertEquals(2, GameScreen.sceneIndex);
        assertArrayEquals(new int[]{60, 50, 45, 40, 30}, ScoreStore.localScores);
    }
}
