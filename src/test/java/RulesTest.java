/*
 * Checks single rules of play by calling the game's classes directly, with no game loop running:
 * walker blocking and turning, board scrolling, blast reach and scoring, bug hits, pickup
 * collection and the local score table. Before each test a new Board gets a 9 by 16 grid and a 48
 * by 12 source image. A reset Walker has its cell computed and the score is set to 0. Tests then
 * set single cells and move the walker with at.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules play rests on, on a board of floor (0) with the cells each test sets. */
public class RulesTest {
    Board board;
    Walker walker;

    @BeforeAll
    public static void start() throws Exception {
        Host.start();
    }

    @BeforeEach
    public void emptyBoard() {
        Board.sourceImage = Image.createImage(48, 12);
        board = new Board();
        board.setGrid(new int[9][16]);
        walker = new Walker(board);
        walker.reset();
        walker.computeCell();
        Walker.score = 0;
    }

    /**
     * Moves the walker's origin and recomputes its cell, so the cell fields checked next match the
     * new position.
     */
    void at(int x, int y) {
        walker.originX = x;
        walker.originY = y;
        walker.computeCell();
    }

    @Test
    public void walkerIsBlockedByWallsOnlyNextToItAndTurnsAtCellEdgesOrBack() {
        // Walls stand at row 2 column 1 and at row 0 columns 0 and 2. In each pair of positions
        // the walker is free one step short and blocked at the next. Clearing column 2 frees
        // direction 3, so that wall alone stopped it.
        board.grid[2][1] = 1;
        board.grid[0][0] = 1;
        board.grid[0][2] = 1;
        walker.direction = 0;
        at(14, 38);
        assertFalse(walker.isBlocked(), "between rows it goes on to the edge");
        at(14, 44);
        assertTrue(walker.isBlocked());
        walker.direction = 1;
        at(17, 32);
        assertFalse(walker.isBlocked(), "2 px from the wall");
        at(16, 32);
        assertTrue(walker.isBlocked());
        walker.direction = 3;
        at(14, 32);
        assertTrue(walker.isBlocked());
        board.grid[0][2] = 0;
        assertFalse(walker.isBlocked());

        walker.turn(0);
        assertEquals(0, walker.direction, "any turn at a cell edge");
        // At phase 1, mid-cell, only the reverse turn 2 is taken, and it changes the phase from 1
        // to 3. Once moving is set, turn 0 is refused at phase 3.
        walker.phase = 1;
        walker.turn(1);
        assertEquals(0, walker.direction, "no side turn mid-cell");
        walker.turn(2);
        assertEquals(2, walker.direction, "turning back mid-cell");
        assertEquals(3, walker.phase);
        walker.moving = true;
        walker.turn(0);
        assertEquals(2, walker.direction);
    }

    @Test
    public void boardScrollsWithTheWalkerAndHandsBackWhatPassesItsLeftEdge() {
        // The step is 3 px. At offset -30 the board takes all of it, to -33, and the walker's
        // phase advances. At offset -1 the board can take only 1 px to reach 0, so the walker
        // takes the other 2, from x 60 to 58.
        walker.direction = 3;
        board.offsetX = -30;
        board.scrollWith(walker);
        assertEquals(-33, board.offsetX);
        assertEquals(1, walker.phase);
        walker.direction = 1;
        board.offsetX = -1;
        at(60, 32);
        board.scrollWith(walker);
        assertEquals(0, board.offsetX);
        assertEquals(58, walker.originX);
        // past x 60 the board takes the step until its right edge reaches the screen's
        walker.direction = 3;
        board.offsetX = -63;
        assertFalse(walker.canShift());
        board.offsetX = -66;
        assertTrue(walker.canShift());
    }

    @Test
    public void blastReachesItsRangeThroughBreakableCellsStopsAtWallsAndScoresThem() {
        int[][] grid = board.grid;
        grid[3][5] = 2;
        grid[2][5] = 2;
        grid[5][5] = 1;
        grid[4][3] = 1;
        grid[4][6] = 2;
        BombBlast blast = new BombBlast(board);
        blast.start(50, 80, 8, 3, 4, 5);
        blast.countNeighbours();
        assertEquals(2, blast.upCount);
        assertEquals(0, blast.downCount);
        assertEquals(1, blast.leftCount);
        assertEquals(2, blast.rightCount);
        blast.explodeCells();
        // 150 is three breakable cells at 50 each, the cells the blast clears. Both walls stay.
        assertEquals(150, Walker.score);
        assertEquals(0, grid[2][5] + grid[3][5] + grid[4][6]);
        assertEquals(1, grid[5][5]);
        assertEquals(1, grid[4][3]);

        blast.start(10, 80, 8, 2, 0, 1);
        blast.countNeighbours();
        assertEquals(0, blast.upCount);
        assertEquals(1, blast.downCount);
        assertEquals(1, blast.leftCount, "column 0 as row 0");
        assertEquals(1, blast.rightCount);
    }

    @Test
    public void bugsInTheFlamesLoseALifePerHitWithTheirPointsAndAPauseBetweenHits() {
        BombBlast blast = new BombBlast(board);
        blast.start(26, 56, 8, 2, 2, 2);
        blast.countNeighbours();
        Bug norto = new Bug(board, 2, 2, 3, 3, 2, false);
        assertFalse(norto.tryHitBy(blast), "not yet exploding");
        blast.active = true;
        blast.centerDrawn = true;
        // The first hit leaves the bug 1 life and scores 150 but returns false. While the hit
        // pause runs, a second call does nothing. With hitTime reset to 0, the next hit returns
        // true and scores another 150.
        assertFalse(norto.tryHitBy(blast));
        assertEquals(1, norto.lives);
        assertEquals(150, Walker.score);
        assertFalse(norto.tryHitBy(blast), "no hit while blinking");
        assertEquals(150, Walker.score);
        norto.hitTime = 0;
        assertTrue(norto.tryHitBy(blast));
        assertEquals(300, Walker.score);

        // This bug scores 200 for its hit, taking 300 to 500. The bug built at 8, 8 is out of the
        // flames.
        Bug queen = new Bug(board, 0, 2, 3, 3, 10, false);
        queen.tryHitBy(blast);
        assertEquals(500, Walker.score);
        Bug away = new Bug(board, 3, 2, 8, 8, 1, false);
        assertFalse(away.tryHitBy(blast));
    }

    @Test
    public void pickupsAreTakenOnlyOnTheirCellAtAnEdgeAndWhileTheirEffectIsOff() {
        Pickups pickups = new Pickups(board);
        byte[][] cells = {{1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {2, 0}};
        pickups.setup(new byte[]{0, 1, 2, 3, 4, 3}, cells);
        // At phase 1 nothing is taken. At phase 0, with range 3, the speed and shield timers
        // running and 3 lives, only index 3 is taken, for 1000 points. With those effects off and
        // 2 lives, indices 0 to 4 go, while index 5, on cell {2, 0}, stays.
        walker.phase = 1;
        pickups.collect(walker);
        assertEquals(0, Walker.score, "not between cells");
        walker.phase = 0;
        walker.bombRange = 3;
        walker.speedStart = 1;
        walker.shieldStart = 1;
        pickups.collect(walker);
        assertArrayEquals(new boolean[]{false, false, false, true, false, false}, pickups.taken);
        assertEquals(1000, Walker.score);
        walker.bombRange = 2;
        walker.speedStart = 0;
        walker.shieldStart = 0;
        walker.lives = 2;
        pickups.collect(walker);
        assertArrayEquals(new boolean[]{true, true, true, true, true, false}, pickups.taken);
        assertEquals(3, walker.bombRange);
        assertEquals(3, walker.lives);
        assertEquals(6, walker.speed);
        assertNotEquals(0, walker.shieldStart);
        assertNotEquals(0, walker.rangeStart);
    }

    @Test
    public void insertScoreKeepsTheTopFiveInOrderAndTiesMakeTheTable() {
        ScoreStore.localNames = new String[]{"A", "B", "C", "D", "E"};
        ScoreStore.localScores = new int[]{60, 50, 40, 30, 20};
        // A score equal to the lowest, 20, qualifies, and 19 does not. X at 50 goes above the B
        // already at 50 and pushes E out. Each later insert drops the last row, as Y pushes D out
        // and Z at 41 replaces 40.
        assertTrue(ScoreStore.isHighScore(20));
        assertFalse(ScoreStore.isHighScore(19));
        ScoreStore.insertScore("X", 50);
        assertArrayEquals(new String[]{"A", "X", "B", "C", "D"}, ScoreStore.localNames);
        ScoreStore.insertScore("Y", 99);
        assertArrayEquals(new int[]{99, 60, 50, 50, 40}, ScoreStore.localScores);
        ScoreStore.insertScore("Z", 41);
        assertArrayEquals(new int[]{99, 60, 50, 50, 41}, ScoreStore.localScores);
        assertEquals("Z", ScoreStore.localNames[4]);
    }
}
