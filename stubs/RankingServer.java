/*
 * A stand-in for the publisher's ranking server, which can't be had: a small HTTP server, kept in
 * memory, that speaks the game's ranking protocol (see SaveData). Start it with
 *     java stubs/RankingServer.java [port]        (default port 8765, on this machine only)
 *
 * Replies are lines of '|'-separated fields; the first line is "true|message" or "false|reason".
 *   GET <base>/top?id=ID&count=N                  true|Rank R, then up to N lines name|score
 *   GET <base>/submit?id=ID&name=NAME&score=S     records the id, its name and its best score
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {
    static final class Player {
        String name;
        int best;
    }

    static final Map<String, Player> players = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", RankingServer::handle);
        server.start();
        System.out.println("ranking stand-in on http://localhost:" + port + "/ranking");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String reply;
        synchronized (players) {
            if (path.endsWith("/top")) {
                reply = top(query.getOrDefault("id", ""), number(query.get("count")));
            } else if (path.endsWith("/submit")) {
                reply = submit(query.getOrDefault("id", ""), query.getOrDefault("name", ""), number(query.get("score")));
            } else {
                reply = "false|Unknown request";
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String top(String id, int count) {
        if (id.trim().isEmpty() || !players.containsKey(id)) {
            return "false|Unknown player. Enter your id to join the ranking.";
        }
        List<Player> order = new ArrayList<>(players.values());
        order.sort((a, b) -> b.best - a.best);
        StringBuilder sb = new StringBuilder("true|Rank " + (order.indexOf(players.get(id)) + 1));
        for (int i = 0; i < order.size() && i < count; i++) {
            sb.append('\n').append(order.get(i).name).append('|').append(order.get(i).best);
        }
        return sb.toString();
    }

    static String submit(String id, String name, int score) {
        if (id.trim().isEmpty()) {
            return "false|An id is needed.";
        }
        Player player = players.computeIfAbsent(id, k -> new Player());
        if (!name.trim().isEmpty() || player.name == null) {
            player.name = clean(name.trim().isEmpty() ? id : name);
        }
        player.best = Math.max(player.best, score);
        return "true|Saved. " + player.name + " has a best score of " + player.best + ".";
    }

    /** Keeps the reply's separators out of a name. */
    static String clean(String text) {
        return text.replace('|', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
