// Stand-in for the web app's server, which is not rebuilt: POST /api/ext/screen for the sessions
// it knows. It has no translator: a line's meaning is made from the line and says so.
package app.norretro.twa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Server {

    private final HttpServer http;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    /** Starts on a free local port, and points the app at it. */
    Server() throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/api/ext/screen", this::screen);
        http.start();
        System.setProperty(Account.SERVER, "http://localhost:" + http.getAddress().getPort());
    }

    /** A session it knows, as signing in gives. */
    String signIn() {
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        return session;
    }

    void stop() {
        http.stop(0);
    }

    private void screen(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            String session = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (!sessions.contains(session.replaceFirst("^Bearer ", ""))) {
                status = 401;
                reply.put("error", "signed out");
            } else {
                JSONArray lines = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getJSONArray("lines");
                JSONArray results = new JSONArray();
                for (int i = 0; i < lines.length(); i++) {
                    String line = lines.optString(i);
                    results.put(line.isBlank() ? new JSONObject().put("error", "no line")
                            : new JSONObject().put("translated", "(stand-in, no translator) " + line));
                }
                reply.put("results", results);
            }
        } catch (JSONException bad) {
            status = 400;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
