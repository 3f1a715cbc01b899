/*
 * Plays level 1 of a running game through Host's key presses and painted frames. It checks walking
 * and scrolling, bombs, bug hits, pickups with their HUD, and the pause. One game serves all
 * tests. Before each test level 1 is reloaded, its bugs removed, the score zeroed, state 4 set and
 * one frame painted, so every test starts from the same board. The game times things by the system
 * clock, so tests move timer fields into the past or sleep rather than wait through many frames.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class PlayTest {
    static PlayScreen play;
    static Walker walker;

    @BeforeAll
    public static void startPlaying() throws Exception {
        Host.toMainMenu();
        play = Host.play();
    }

    /** Level 1 built afresh by the game, its bugs taken off unless a test puts its own. */
    @BeforeEach
    public void freshLevel() {
        BugsCanvas.currentLevel = 1;
        play.loadLevel();
        play.bugs = new Bug[0];
        walker = play.walker;
        Walker.score = 0;
        PlayScreen.screenState = 4;
        Host.frames(1);
    }

    /** Lets the fuse run out and paints until the blast is over, ticks 100 ms apart. */
    static void explode() throws InterruptedException {
        // Moving stageStart 3000 ms back ends the fuse at once. The loop then paints at most 20
        // frames about 110 ms apart, roughly 2.2 s for the blast, and stops early once the bomb is
        // inactive.
        walker.bomb.stageStart -= 3000;
        for (int i = 0; i < 20 && walker.bomb.active; i++) {
            Thread.sleep(110);
            Host.frames(1);
        }
        assertFalse(walker.bomb.active);
    }

    @Test
    public void walkerMovesWallsStopItAndTheBoardScrolls() throws Exception {
        Host.hold(Host.DOWN, 500);
        // row 3 holds a breakable cell under the walker's column
        assertEquals(56, walker.originY);
        assertEquals(2, walker.currentRow);
        Host.hold(56, 300);
        assertEquals(56, walker.originY);
        Host.hold(50, 500);
        assertEquals(32, walker.originY);

        // Clearing row 0 from column 1 to 14 leaves a straight run up to the wall in column 15,
        // long enough to make the board scroll.
        for (int col = 1; col < 15; col++) {
            play.map.grid[0][col] = 0;
        }
        Host.hold(Host.RIGHT, 400);
        assertEquals(0, play.map.offsetX);
        assertTrue(walker.originX > 14 && walker.originX <= 60);
        // Key 54, the 6 key, works as RIGHT. The position on the board, originX minus offsetX,
        // ends at 170, with the walker's right column at 14.
        Host.hold(54, 2000);
        // the board scrolled as far as it goes, then the walker went on to the wall in column 15
        assertEquals(-64, play.map.offsetX);
        assertEquals(14, walker.rightCol);
        assertEquals(170, walker.originX - play.map.offsetX);
        Host.hold(Host.LEFT, 400);
        assertTrue(walker.originX - play.map.offsetX < 170);
    }

    @Test
    public void bombBlinksThenExplodesClearingBreakableCellsAndHittingTheWalker() throws Exception {
        Host.hold(Host.DOWN, 500);
        Host.hold(Host.FIRE, 250);
        assertTrue(walker.bomb.active);
        assertTrue(walker.bomb.isExploding());
        assertEquals(2, walker.bomb.row);
        assertEquals(1, walker.bomb.upCount);
        assertEquals(1, walker.bomb.downCount);
        Bug bug = new Bug(play.map, 3, 2, 2, 2, 1, false);
        play.bugs = new Bug[]{bug};
        // live is read first because earlier tests may leave Bug.liveCount at any value, so only
        // the drop by one is checked.
        int live = Bug.liveCount;
        explode();
        // The blast reaches one cell down, so the breakable cell in row 3 is cleared. The
        // breakable cell in row 4 lies beyond that reach and stays, as does the wall at row 2,
        // column 2.
        assertEquals(0, play.map.grid[3][1]);
        assertEquals(1, play.map.grid[2][2]);
        assertEquals(2, play.map.grid[4][1]);
        // a breakable cell (+50) and a type 3 bug (+100)
        assertEquals(150, Walker.score);
        assertNull(play.bugs[0]);
        assertEquals(live - 1, Bug.liveCount);
        // the walker stood in the flames: a life gone, then it blinks while the pause runs
        assertEquals(2, walker.lives);
        assertNotEquals(0, walker.hitStart);
        // Ten frames 40 ms apart sample about 400 ms of the pause after the hit, and one frame
        // with the walker hidden is enough.
        boolean hidden = false;
        for (int i = 0; i < 10; i++) {
            Thread.sleep(40);
            Host.frames(1);
            hidden |= !walker.visible;
        }
        assertTrue(hidden);
    }

    @Test
    public void bugsHitTheWalkerAndSwallowingBugsTakeTheBomb() throws Exception {
        play.bugs = new Bug[]{new Bug(play.map, 3, 2, 2, 3, 1, false)};
        Host.until(() -> walker.lives < 3, 60);
        assertEquals(2, walker.lives);
        assertNotEquals(0, walker.hitStart);
        assertEquals(0, play.bugs[0].dir, "the bug turned back");

        freshLevel();
        for (int col = 1; col < 15; col++) {
            play.map.grid[0][col] = 0;
        }
        Host.hold(Host.FIRE, 250);
        assertTrue(walker.bomb.active);
        Host.hold(Host.RIGHT, 400);
        // With the walker moved away, this bug meets the bomb. The bomb goes inactive with stage 0
        // and the walker keeps its three lives, so the bomb was taken before it could explode.
        play.bugs = new Bug[]{new Bug(play.map, 1, 2, 2, 2, 1, true)};
        Host.until(() -> !walker.bomb.active, 40);
        assertEquals(0, walker.bomb.stage);
        assertEquals(3, walker.lives);
    }

    @Test
    public void pickupsTakeEffectAndShowInTheHud() throws Exception {
        // All five pickup types sit on the cell where the walker stands, so one frame collects
        // them. Type 1, the extra life, is left until lives drop below three.
        byte[][] here = {{1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}};
        play.pickups.setup(new byte[]{0, 1, 2, 3, 4}, here);
        Host.frames(1);
        assertEquals(1000, Walker.score);
        assertEquals(3, walker.bombRange, "bigger blast");
        assertEquals(6, walker.speed);
        assertNotEquals(0, walker.shieldStart, "shield");
        assertFalse(play.pickups.taken[1], "no extra life at three lives");
        walker.lives = 2;
        Host.frames(1);
        assertEquals(3, walker.lives);
        assertTrue(play.pickups.taken[1]);
        // HUD: blast and speed icons, lives digit, countdown and score
        assertEquals(0xFFD700, Host.pixel(50, 5));
        assertEquals(0x00FF80, Host.pixel(68, 5));
        assertEquals(0xFFFFFF, Host.pixel(30, 8));
        assertEquals("04", play.minutesText);
        assertEquals("1000", play.scoreText);
    }

    @Test
    public void pauseFreezesTheClocksAndResumes() throws Exception {
        play.bugs = new Bug[]{new Bug(play.map, 3, 2, 8, 8, 1, false)};
        // Each running timer is set to a known time in the past, so after the pause each must have
        // moved by exactly the span levelStartTime moved.
        long now = System.currentTimeMillis();
        play.bugs[0].hitTime = now - 1000;
        walker.hitStart = now - 2000;
        walker.bomb.stageStart = now - 3000;
        long started = play.levelStartTime;
        long blink = Pickups.blinkStart;
        Host.press(Host.SOFT_RIGHT);
        assertEquals(7, PlayScreen.screenState);
        assertEquals(0x000000, Host.pixel(2, 120));
        Thread.sleep(300);
        Host.canvas.keyPressed(Host.SOFT_RIGHT);
        assertEquals(4, PlayScreen.screenState);
        long paused = play.levelStartTime - started;
        assertTrue(paused >= 300);
        assertEquals(now - 1000 + paused, play.bugs[0].hitTime);
        assertEquals(now - 2000 + paused, walker.hitStart);
        assertEquals(now - 3000 + paused, walker.bomb.stageStart);
        assertEquals(0, walker.shieldStart, "a timer that is not running stays off");
        assertTrue(Pickups.blinkStart - blink >= 300);
        assertEquals(0, PlayScreen.pauseStartTime);
    }

    @Test
    public void pauseMenuResumesAndGoesToTheMainMenuWhoseFirstEntryResumes() throws Exception {
        // The left soft key leaves play for screen 0 with scene 3, where FIRE resumes. With two
        // DOWN presses, the pause menu leads instead to scene 2 at entry 0, which now reads RESUME
        // and returns to play.
        Host.press(Host.SOFT_LEFT);
        assertEquals(0, BugsCanvas.screen);
        assertEquals(3, GameScreen.sceneIndex);
        Host.press(Host.FIRE);
        assertEquals(1, BugsCanvas.screen);
        assertEquals(4, PlayScreen.screenState);
        Host.press(Host.SOFT_LEFT, Host.DOWN, Host.DOWN, Host.FIRE);
        assertEquals(2, GameScreen.sceneIndex);
        assertEquals(0, GameScreen.menuIndex);
        assertEquals("RESUME", GameScreen.mainMenuItems[0]);
        Host.press(Host.FIRE);
        assertEquals(1, BugsCanvas.screen);
        assertEquals(4, PlayScreen.screenState);
    }
}
