/*
 * Stand-in for the game's score and invite servers, which are not part of this project. It runs on
 * this machine (the start script starts it; the descriptor's url and url2 point at it) and keeps
 * the posted scores in memory only. Run: java stubs/ScoreServer.java [port]
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
    /** Every record posted so far: gameCode|score|versionMajor|versionMinor|level|playTime|stage|playerId|0|name|message. */
    static final List<String[]> records = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/score", ScoreServer::score);
        server.createContext("/invite", ScoreServer::invite);
        server.start();
        System.out.println("score and invite stand-in on http://localhost:" + port);
    }

    /** Keeps the posted record and answers with all records ranked by score, best first: rank|name|score a line. */
    static void score(HttpExchange exchange) throws IOException {
        String[] record = body(exchange).split("\\|", -1);
        if (record.length != 11 || !record[1].matches("-?[0-9]+")) {
            answer(exchange, 400, "bad record");
            return;
        }
        List<String[]> ranked;
        synchronized (records) {
            records.add(record);
            ranked = new ArrayList<>(records);
        }
        ranked.sort(Comparator.comparingInt((String[] r) -> Integer.parseInt(r[1])).reversed());
        StringBuilder reply = new StringBuilder();
        for (int i = 0; i < ranked.size(); i++) {
            reply.append(i + 1).append('|').append(ranked.get(i)[9]).append('|').append(ranked.get(i)[1]).append('\n');
        }
        answer(exchange, 200, reply.toString());
    }

    /** Answers 1 when the posted form holds gid, uid, a phone number (fhp) and a message (msg), else 0. */
    static void invite(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        boolean complete = true;
        for (String key : new String[] { "gid", "uid", "fhp", "msg" }) {
            complete &= !form.getOrDefault(key, "").isEmpty();
        }
        answer(exchange, 200, complete ? "1" : "0");
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
