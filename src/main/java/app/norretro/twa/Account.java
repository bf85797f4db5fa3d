/*
 * Reads the session token from private shared preferences and sends JSON POSTs to the server with
 * that token as a bearer token. post turns a 401 into SignedOut so callers can tell a lapsed
 * session from other failures. It reads the base URL from the norretro.server property on each
 * call, so setting the property redirects every later request.
 */
package app.norretro.twa;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session the app holds, and its calls to the web app's server.
 */
final class Account {

    /** The server refused the session. */
    static final class SignedOut extends Exception {}

    static final String PREFS = "account";
    static final String SESSION = "session";
    /** Points the app at another server than the start URL's origin. */
    static final String SERVER = "norretro.server";

    private Account() {}

    /** The session the app holds, or empty when signed out. */
    static String token(Context context) {
        // A missing key gives the empty string rather than null, so post never sends "Bearer
        // null".
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SESSION, "");
    }

    /** POSTs the body as JSON and returns the server's JSON reply. */
    static JSONObject post(String path, JSONObject body, String session)
            throws SignedOut, IOException, JSONException {
        HttpURLConnection http = (HttpURLConnection) new URL(
                System.getProperty(SERVER, "https://norretro.example") + path).openConnection();
        try {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.setRequestProperty("Authorization", "Bearer " + session);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = http.getResponseCode();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new SignedOut();
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = http.getInputStream()) {
                // A reply that is not a JSON object, such as "<html>", throws JSONException.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            // Runs on every exit, including the thrown SignedOut and IOException.
            http.disconnect();
        }
    }
}
