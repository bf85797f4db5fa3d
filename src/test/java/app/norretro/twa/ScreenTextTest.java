/*
 * Tests ScreenText's private pieces and translate through reflection. pieces gets a Text of
 * 20-pixel-high blocks. translate talks to a local HttpServer that Account.SERVER points at, and a
 * listener catches the outcome. The tests check which recognized blocks are kept and in what
 * order, and how reply entries pair with pieces or become a failure.
 */
package app.norretro.twa;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.google.mlkit.vision.text.Text;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTextTest {

    /**
     * Takes the first declared method with that name, whatever its parameters, and invokes it with
     * no receiver, so the method must be static.
     */
    private static Object call(String name, Object... args) throws Exception {
        for (Method method : ScreenText.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** "text@top" of each piece kept from blocks 20 high, given as text, top, text, top... */
    private static List<String> pieces(int statusBar, List<Object> textsAndTops) throws Exception {
        List<Text.TextBlock> blocks = new ArrayList<>();
        for (int i = 0; i < textsAndTops.size(); i += 2) {
            int top = (Integer) textsAndTops.get(i + 1);
            blocks.add(new Text.TextBlock((String) textsAndTops.get(i), new Rect(0, top, 9, top + 20)));
        }
        return ((List<?>) call("pieces", new Text(blocks), statusBar)).stream()
                .map(piece -> ((ScreenText.Piece) piece).text + "@" + ((ScreenText.Piece) piece).box.top)
                .collect(toList());
    }

    @Test
    public void onlyJapaneseBelowTheStatusBarIsSentTopFirstAndAtMostThirty() throws Exception {
        // Only 上の and 下 の are kept, the latter with its gap removed, top first. 時計 at 20 is above
        // the 50-pixel status bar, hello has no Japanese, and あ is dropped too.
        assertEquals(List.of("上の@100", "下の@400"),
                pieces(50, List.of("時計", 20, "あ", 300, "hello", 200, "下 の", 400, "上の", 100)));
        List<Object> many = new ArrayList<>();
        for (int i = 0; i < 35; i++) {
            // Tops run 1000, 990, down to 660; the 30 kept run from 660 to 950, and the five at
            // 960–1000 are dropped.
            many.addAll(List.of("文字", 1000 - 10 * i));
        }
        List<String> kept = pieces(0, many);
        assertEquals(List.of(30, "文字@660", "文字@950"), List.of(kept.size(), kept.get(0), kept.get(29)));
    }

    /** Points the app at a server that gives this reply to everything. */
    private static HttpServer replying(String reply) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", exchange -> {
            // A length of 0 means a chunked body of any length.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(reply.getBytes());
            exchange.close();
        });
        http.start();
        System.setProperty(Account.SERVER, "http://localhost:" + http.getAddress().getPort());
        return http;
    }

    /** What the listener gets for pieces with these texts: "text=meaning" for each, or why not. */
    private static Object translate(String... texts) throws Exception {
        List<ScreenText.Piece> pieces = new ArrayList<>();
        for (String text : texts) {
            pieces.add(new ScreenText.Piece(new Rect(), text));
        }
        // An array so the anonymous listener can set it; await polls until it is set.
        Object[] got = new Object[1];
        call("translate", Phone.app(), pieces, new ScreenText.Listener() {
            @Override public void read(List<ScreenText.Piece> read) {
                got[0] = read.stream().map(piece -> piece.text + "=" + piece.translated).collect(toList());
            }
            @Override public void failed(String reason) {
                got[0] = reason;
            }
            @Override public void signedOut() {
                got[0] = "signed out";
            }
        });
        return Phone.await(() -> got[0]);
    }

    @Test
    public void meaningsPairByIndexElseTheErrorOrWhyTheServerFailed() throws Exception {
        // org.json accepts the single quotes. Results pair with pieces by index: 二's error and 三's
        // empty entry drop those pieces, and the fourth result, which has no piece, is ignored.
        replying("{'results':[{'translated':'one'},{'error':'busy'},{},{'translated':'x'}]}");
        assertEquals(List.of("一=one"), translate("一", "二", "三"));
        replying("{'results':[{'error':'busy'},{}]}");
        // With nothing translated, an entry's error becomes the failure reason; with no error
        // either, the list is simply empty.
        assertEquals("busy", translate("一", "二"));
        replying("{'results':[{}]}");
        assertEquals(List.of(), translate("一"));
        // The test relies on a new Server taking the replying server's place; with no session
        // signed in there, the listener hears signedOut.
        new Server();
        assertEquals("signed out", translate("一"));
        // A reply that is not JSON and a server stopped before the call both come back as "No
        // connection".
        replying("<html>");
        assertEquals("No connection", translate("一"));
        replying("{}").stop(0);
        assertEquals("No connection", translate("一"));
    }
}
