/*
 * Plays from the main menu into level 1 by key presses, then clears levels 1 and 2 by removing
 * their bugs. Each clear must make the next level current and unlocked and keep the score. It then
 * reopens the level choice from the pause menu to check which levels can be chosen. Last, it
 * reloads the intro text of levels 1 to 10 and checks that they all differ.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class LevelTest {
    /** Ends every bug of the level as bombs would. */
    static void killAllBugs(PlayScreen play) {
        // Only filled slots are emptied and counted down, so Bug.decLiveCount runs once per live
        // bug and the next frame finds the level without bugs.
        for (int i = 0; i < play.bugs.length; i++) {
            if (play.bugs[i] != null) {
                play.bugs[i] = null;
                Bug.decLiveCount();
            }
        }
    }

    @Test
    public void levelSelectIntroLoadAndClearedLevelsUnlockTheNext() throws Exception {
        Host.toMainMenu();
        Host.press(Host.FIRE);
        assertEquals(2, PlayScreen.screenState);
        Host.press(Host.DOWN);
        assertEquals(1, BugsCanvas.currentLevel, "level 2 is locked");
        Host.press(Host.FIRE);
        assertEquals(3, PlayScreen.screenState);
        Host.press(Host.FIRE);
        assertEquals(0, PlayScreen.screenState);
        Host.until(() -> PlayScreen.screenState == 4, 20);
        PlayScreen play = Host.canvas.play;
        assertEquals(6, play.bugs.length);

        // The score is 0 when level 1 starts and each pass adds 100, so it reads 100 on level 2
        // and 200 on level 3, which is level * 100 - 100.
        for (int level = 2; level <= 3; level++) {
            Walker.score += 100;
            killAllBugs(play);
            Host.frames(1);
            assertEquals(3, PlayScreen.screenState);
            assertEquals(level, BugsCanvas.currentLevel);
            assertEquals(level, BugsCanvas.unlockedLevel);
            Host.press(Host.FIRE);
            Host.until(() -> PlayScreen.screenState == 4, 20);
            assertEquals(level * 100 - 100, Walker.score, "the score carries over to level " + level);
        }
        assertEquals(5, play.bugs.length);

        // pause menu, NEW GAME: levels 1 to 3 open, 4 locked
        Host.press(Host.SOFT_LEFT, Host.DOWN, Host.FIRE);
        Host.frames(1);
        assertEquals(2, PlayScreen.screenState);
        assertEquals(0xC0C0C0, Host.pixel(27, 53));
        assertNotEquals(0xC0C0C0, Host.pixel(27, 42));
        Host.press(Host.DOWN);
        assertEquals(3, BugsCanvas.currentLevel);
        // From level 3, three UP presses pass 2 and stop at 1, so the choice does not wrap past
        // the first level.
        Host.press(Host.UP, Host.UP, Host.UP);
        assertEquals(1, BugsCanvas.currentLevel);
        Host.press(Host.DOWN, Host.FIRE);
        assertEquals(3, PlayScreen.screenState);

        // each level has its own intro text
        Set<String> texts = new HashSet<String>();
        for (int level = 1; level <= 10; level++) {
            BugsCanvas.currentLevel = level;
            PlayScreen.textBuffer = null;
            Host.frames(1);
            assertTrue(PlayScreen.lineStarts.length > 1);
            texts.add(new String(PlayScreen.textBuffer, "ISO-8859-1"));
        }
        assertEquals(10, texts.size());
    }
}
