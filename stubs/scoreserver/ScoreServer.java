// Stand-in for the game's online score server (a game's server, which is not rebuilt): a small
// HTTP server on this machine that keeps the submitted scores in memory and lists the best of
// them, answering the two requests ScoreRequestThread makes.
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {
    /** Kept entries: game, name, score. */
    private final List<Object[]> entries = new ArrayList<Object[]>();

    /** Starts the server on 127.0.0.1 at the port (0 picks a free one). */
    public static HttpServer start(int port) throws IOException {
        final ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wapsite/SubmitScore.asp", exchange -> scores.submit(exchange));
        server.createContext("/wapsite/ShowScore.asp", exchange -> scores.show(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("score server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void submit(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        int score;
        try {
            score = Integer.parseInt(query.get("score"));
        } catch (NumberFormatException e) {
            answer(exchange, 400, "bad score");
            return;
        }
        if (query.get("game") == null || query.get("name") == null) {
            answer(exchange, 400, "game and name wanted");
            return;
        }
        synchronized (entries) {
            entries.add(new Object[]{query.get("game"), query.get("name"), score});
        }
        answer(exchange, 200, "OK");
    }

    private void show(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        int top;
        try {
            top = Integer.parseInt(query.get("top"));
        } catch (NumberFormatException e) {
            top = 10;
        }
        List<Object[]> best = new ArrayList<Object[]>();
        synchronized (entries) {
            for (Object[] entry : entries) {
                if (entry[0].equals(query.get("game"))) {
                    best.add(entry);
                }
            }
        }
        best.sort((a, b) -> (Integer) b[2] - (Integer) a[2]);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < best.size() && i < top; i++) {
            body.append(best.get(i)[1]).append("~~").append(best.get(i)[2]).append("~~");
        }
        answer(exchange, 200, body.length() == 0 ? "null~~null" : body.toString());
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
