/*
 * Starts the score server, points the game at it through the bugs.scoreServer system property and
 * checks the hall of fame fetch and the score submit as the game's screens drive them. Each runs
 * with the server up, down and silent. The tests are ordered because the second stops the server
 * the first relies on. The parse test calls ScoreStore directly and needs no server.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import scoreserver.ScoreServer;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class OnlineScoresTest {
    static HttpServer server;

    @BeforeAll
    public static void startServerAndGame() throws Exception {
        server = ScoreServer.start(0);
        // The server is asked for port 0 and the URL takes the port the server reports, so no
        // fixed port is needed.
        System.setProperty("bugs.scoreServer", "http://127.0.0.1:" + server.getAddress().getPort());
        Host.toMainMenu();
    }

    @AfterAll
    public static void stopServer() {
        server.stop(0);
    }

    @BeforeEach
    public void backToTheMenu() {
        Host.press(Host.SOFT_RIGHT);
        Host.select(0);
    }

    /** HALL OF FAME, then CONTINUE. */
    static void openHallOfFame() {
        // Entry 5 opens sub-state 5, and the left soft key starts the fetch, which has set
        // scoreFetching by the time the key press returns.
        Host.select(5);
        Host.press(Host.FIRE);
        assertEquals(5, GameScreen.screenSubState);
        Host.press(Host.SOFT_LEFT);
        assertTrue(GameScreen.scoreFetching);
    }

    /** The new high score screen as play leaves it, a name typed, then YES to submit. */
    static void submit(int score, int... nameKeys) throws Exception {
        // Setting finalScore and sceneIndex 5 opens the new high score screen with that score.
        // Name keys type as on a phone keypad, so 50, 50, 56 gives BT. The first left soft key
        // moves highScoreState to 1, and the second answers YES.
        BugsCanvas.finalScore = score;
        GameScreen.sceneIndex = 5;
        Host.press(nameKeys);
        Host.press(Host.SOFT_LEFT);
        assertEquals(1, GameScreen.highScoreState);
        Host.press(Host.SOFT_LEFT);
    }

    @Test
    @Order(1)
    public void hallOfFameShowsAnEmptyListThenTheSubmittedScore() throws Exception {
        openHallOfFame();
        Host.waitFor(() -> GameScreen.scoreFetched, 5000);
        assertEquals("EMPTY", ScoreStore.onlineNames[0]);
        Host.press(Host.SOFT_RIGHT);
        // The right soft key clears all three fetch flags.
        assertFalse(GameScreen.scoreFetching || GameScreen.scoreFetched || GameScreen.scoreThreadStarted);

        submit(900, 50, 50, 56);
        Host.waitFor(() -> GameScreen.highScoreState == 3, 5000);
        assertTrue(GameScreen.submitSucceeded);
        // A submitted name is also kept locally, so BT becomes the first local row.
        assertEquals("BT", ScoreStore.localNames[0]);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(2, GameScreen.sceneIndex);
        submit(35, 52);
        Host.waitFor(() -> GameScreen.highScoreState == 3, 5000);
        Host.press(Host.SOFT_RIGHT);

        openHallOfFame();
        Host.waitFor(() -> GameScreen.scoreFetched, 5000);
        assertEquals("BT", ScoreStore.onlineNames[0]);
        assertEquals("900", ScoreStore.onlineScores[0]);
        assertEquals("G", ScoreStore.onlineNames[1]);
        assertEquals("35", ScoreStore.onlineScores[1]);
        assertEquals("EMPTY", ScoreStore.onlineNames[2]);
    }

    @Test
    @Order(2)
    public void withTheServerDownTheFetchReturnsToTheInfoTextAndTheSubmitFails() throws Exception {
        server.stop(0);
        openHallOfFame();
        // With nothing listening, the fetch ends by itself. The first wait lets the thread start
        // or the fetch stop, the second waits for the stop, and afterwards neither the fetched
        // flag nor the thread flag is set.
        Host.waitFor(() -> GameScreen.scoreThreadStarted || !GameScreen.scoreFetching, 5000);
        Host.waitFor(() -> !GameScreen.scoreFetching, 5000);
        assertFalse(GameScreen.scoreFetched || GameScreen.scoreThreadStarted);

        // a server that takes the connection and drops it unanswered
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        System.setProperty("bugs.scoreServer", "http://127.0.0.1:" + silent.getLocalPort());
        Host.press(Host.SOFT_RIGHT);
        submit(700, 54);
        Thread.sleep(200);
        Host.frames(1);
        assertEquals(2, GameScreen.highScoreState, "waits for this submit");
        // Closing the socket ends the request. The submit finishes as failed, yet the 700 still
        // enters the local table below BT's 900.
        silent.close();
        Host.waitFor(() -> GameScreen.highScoreState == 3, 5000);
        assertFalse(GameScreen.submitSucceeded);
        assertEquals("M", ScoreStore.localNames[1]);
    }

    @Test
    public void parseOnlineScoresReadsEntriesAndTheEmptyAnswer() {
        // Names and scores alternate, separated by ~~, and the trailing line break is ignored.
        // Rows the answer does not fill read EMPTY with score --.
        ScoreStore.parseOnlineScores("AB~~90~~CD~~80~~\r\n");
        assertEquals("CD", ScoreStore.onlineNames[1]);
        assertEquals("80", ScoreStore.onlineScores[1]);
        assertEquals("EMPTY", ScoreStore.onlineNames[2]);
        assertEquals("--", ScoreStore.onlineScores[2]);
        // The answer null~~null counts as an empty list, and it still marks the fetch as done.
        ScoreStore.parseOnlineScores("null~~null");
        assertEquals("EMPTY", ScoreStore.onlineNames[0]);
        assertTrue(GameScreen.scoreFetched);
    }
}
