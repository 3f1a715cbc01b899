/*
 * Performs one score-server request on its own thread, chosen by the mode given at construction.
 * Mode 0 downloads the top-ten table and passes the body to ScoreStore.parseOnlineScores. Mode 1
 * submits the pending name and final score. Other modes do nothing. Results go back only through
 * static GameScreen flags. The connection and stream are static, so every instance shares them and
 * closeConnection acts on whichever request holds them.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ScoreRequestThread extends Thread {
    int mode;
    static HttpConnection connection;
    static InputStream inputStream;
    public ScoreRequestThread(int mode) {
        this.mode = mode;
    }
    public final void run() {
        String str;
        int i;
        String url;
        switch (this.mode) {
            case 0:
                // request the online score table from the server
                try {
                    url = server() + "/wapsite/ShowScore.asp?game=BUGS_BOMBER_NK_128x128&series=40&top=10";
                    connection = (HttpConnection) Connector.open(url);
                    inputStream = connection.openInputStream();
                    connection.getType();
                    // Any status but 200, or any failure while reading or parsing, ends in the
                    // catch below, which sets all three fetch flags to false.
                    if ((i = connection.getResponseCode()) != 200) {
                        throw new Exception("Cannot connect ... " + i);
                    }
                    // Begin extracting retrieved data from the server stream
                    str = "";
                    // Reads the body one byte at a time until end of stream, turning each byte
                    // into one char.
                    while (true) {
                        i = inputStream.read();
                        if (i == -1) {
                            break;
                        }
                        str = str + (char) i;
                    }
                    if (str != null) {
                        ScoreStore.parseOnlineScores(str);
                    }
                }
                catch (Exception e) {
                    GameScreen.scoreFetching = false;
                    GameScreen.scoreThreadStarted = false;
                    GameScreen.scoreFetched = false;
                }
                finally {
                    // Closes and nulls the shared stream and connection whether or not the request
                    // succeeded.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                            inputStream = null;
                        }
                        if (connection != null) {
                            connection.close();
                            connection = null;
                        }
                    }
                    catch (Exception e) {
                    }
                }
                return;
                case 1:
                // make HTTP request to send player score data to server
                try {
                    url = server() + "/wapsite/SubmitScore.asp?game=BUGS_BOMBER_NK_128x128&name=" + GameScreen.pendingName + "&score=" + BugsCanvas.finalScore + "&series=40";
                    connection = (HttpConnection) Connector.open(url);
                    // Reading the response code sends the request; success is set once it returns,
                    // whatever the status.
                    connection.getResponseCode();
                    GameScreen.submitSucceeded = true;
                }
                catch (Exception e) {
                    GameScreen.submitSucceeded = false;
                }
                finally {
                    // Whatever the outcome, both completion flags are set after the connection is
                    // closed; control then falls through to the default return.
                    try {
                        if (connection != null) {
                            connection.close();
                            connection = null;
                        }
                    }
                    catch (Exception e) {
                    }
                    GameScreen.submitFinished = true;
                    GameScreen.submitCompleted = true;
                }
                default:
                    return;
        }
    }
    /**
     * The score server's address, from the system property bugs.scoreServer; without it, the
     * address the game was built for.
     */
    static String server() {
        String server = System.getProperty("bugs.scoreServer");
        return server == null ? "http://203.0.113.10" : server;
    }
    /**
     * Closes the shared stream, then the connection. Any exception, including one from either
     * being null, is swallowed and skips the steps after it.
     */
    final static void closeConnection() {
        try {
            inputStream.close();
            inputStream = null;
            connection.close();
            connection = null;
        }
        catch (Exception e) {
        }
    }
}
