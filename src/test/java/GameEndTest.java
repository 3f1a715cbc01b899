/*
 * Drives play into each way a game ends (no lives left, the clock running out, clearing level ten)
 * and checks the end overlay, screen state 6 for game over and 5 for the cleared last level. It
 * then checks the scene that follows: the name entry, scene 5, for a top score, else the main
 * menu, scene 2.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class GameEndTest {
    @BeforeAll
    public static void start() throws Exception {
        Host.toMainMenu();
    }

    /** Lets the 6 s overlay run out. */
    static void overlayEnds(PlayScreen play) {
        // Moving the start time back 6001 ms puts it just past the 6000 ms the overlay lasts,
        // without waiting for it.
        play.stateStartTime -= 6001;
        Host.frames(2);
    }

    @Test
    public void noLivesLeftEndsInGameOverThenTheNameEntryForATopScore() {
        PlayScreen play = Host.play();
        Walker.score = 500;
        play.walker.lives = 0;
        Host.frames(1);
        // One frame is enough for zero lives to end the game and copy the score into finalScore.
        assertEquals(6, PlayScreen.screenState);
        assertEquals(500, BugsCanvas.finalScore);
        // Five more frames do not end it; only the overlay's time does.
        Host.frames(5);
        assertEquals(6, PlayScreen.screenState);
        // the overlay's yellow top edge
        assertEquals(0xFFFF00, Host.pixel(64, play.overlayY));
        overlayEnds(play);
        assertEquals(0, BugsCanvas.screen);
        assertEquals(5, GameScreen.sceneIndex);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(2, GameScreen.sceneIndex);
    }

    @Test
    public void losingTheLastLifeAsTheLastBugGoesIsGameOverNotAClearedLevel() {
        PlayScreen play = Host.play();
        LevelTest.killAllBugs(play);
        play.walker.lives = 0;
        Host.frames(1);
        assertEquals(6, PlayScreen.screenState);
        // The level is not advanced, although its last bug is gone.
        assertEquals(1, BugsCanvas.currentLevel);
        overlayEnds(play);
        Host.press(Host.SOFT_RIGHT);
    }

    @Test
    public void theClockRunningOutEndsTheGameAndALowScoreGoesToTheMenu() {
        PlayScreen play = Host.play();
        // Moving the level start back by level 1's duration plus 1 ms runs its clock out.
        play.levelStartTime -= PlayScreen.levelDurations[0] + 1;
        Host.frames(1);
        assertEquals(6, PlayScreen.screenState);
        overlayEnds(play);
        assertEquals(0, BugsCanvas.screen);
        assertEquals(2, GameScreen.sceneIndex);
        assertEquals(0, GameScreen.screenSubState);
        assertEquals("START", GameScreen.mainMenuItems[0]);
    }

    @Test
    public void clearingLevelTenCompletesTheGame() {
        BugsCanvas.unlockedLevel = 10;
        BugsCanvas.currentLevel = 10;
        PlayScreen play = Host.play();
        assertEquals(15, play.bugs.length);
        Walker.score = 7000;
        LevelTest.killAllBugs(play);
        Host.frames(1);
        assertEquals(5, PlayScreen.screenState);
        assertEquals(10, BugsCanvas.currentLevel);
        overlayEnds(play);
        assertEquals(5, GameScreen.sceneIndex);
        assertEquals(7000, BugsCanvas.finalScore);
        Host.press(Host.SOFT_RIGHT);
    }
}
