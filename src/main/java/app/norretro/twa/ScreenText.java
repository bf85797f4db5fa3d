/*
 * Recognises Japanese text blocks on a bitmap with ML Kit, keeps the ones worth translating
 * together with their bounding boxes, and sends their text to the server on a background thread.
 * Results reach the listener on the main thread as read with the translated pieces, failed with a
 * reason, or signedOut. When recognition fails or finds nothing usable, read gets an empty list
 * and no request is made.
 */
package app.norretro.twa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the Japanese on a screenshot together with where it stood, and has
 * the pieces translated by the server.
 */
final class ScreenText {

    interface Listener {
        /** The pieces with their meanings; may be empty. */
        void read(List<Piece> pieces);

        /** One short reason the translation failed. */
        void failed(String reason);

        void signedOut();
    }

    /** One piece of text on the screen, with the place it stood. */
    static final class Piece {
        final Rect box;
        final String text;
        /**
         * Starts empty and is filled only for pieces the server translated; only those are passed
         * to read.
         */
        String translated = "";

        Piece(Rect box, String text) {
            this.box = box;
            this.text = text;
        }
    }

    private static final int MAX_PIECES = 30;
    private static final int MIN_CHARS = 2;
    /**
     * find() needs just one Han, Hiragana or Katakana character anywhere in the block for it to
     * count.
     */
    private static final Pattern JAPANESE =
            Pattern.compile("[\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}]");

    private ScreenText() {}

    static void read(Context context, Bitmap picture, Listener listener) {
        // A fresh recognizer is made per call and closed in both outcomes once its result is in.
        TextRecognizer reader = TextRecognition.getClient(
                new JapaneseTextRecognizerOptions.Builder().build());
        reader.process(InputImage.fromBitmap(picture, 0))
                .addOnSuccessListener(found -> {
                    reader.close();
                    List<Piece> pieces = pieces(found, statusBar(context));
                    if (pieces.isEmpty()) {
                        listener.read(pieces);
                    } else {
                        translate(context, pieces, listener);
                    }
                })
                .addOnFailureListener(missing -> {
                    reader.close();
                    listener.read(new ArrayList<>());
                });
    }

    /** Height of the status bar, or 0 when it is unknown. */
    private static int statusBar(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for an unknown name, and then no block is filtered by position.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /** The Japanese pieces worth sending, top of the screen first. */
    private static List<Piece> pieces(Text found, int statusBar) {
        List<Piece> pieces = new ArrayList<>();
        for (Text.TextBlock block : found.getTextBlocks()) {
            String text = CropActivity.clean(block.getText());
            Rect box = block.getBoundingBox();
            // Blocks whose bottom lies within the status bar are skipped; with a 63-pixel bar, a
            // block ending at 60 is dropped and one ending at 70 is kept. The length and Japanese
            // checks apply to the cleaned text.
            if (box != null && box.bottom > statusBar && text.length() >= MIN_CHARS
                    && JAPANESE.matcher(text).find()) {
                pieces.add(new Piece(box, text));
            }
        }
        pieces.sort(Comparator.comparingInt(piece -> piece.box.top));
        // Sorting before the cut keeps the 30 highest pieces; the sublist is copied into its own
        // list.
        return pieces.size() > MAX_PIECES ? new ArrayList<>(pieces.subList(0, MAX_PIECES)) : pieces;
    }

    private static void translate(Context context, List<Piece> pieces, Listener listener) {
        Handler mainThread = new Handler(context.getMainLooper());
        String session = Account.token(context);
        new Thread(() -> {
            try {
                JSONArray lines = new JSONArray();
                for (Piece piece : pieces) {
                    lines.put(piece.text);
                }
                JSONObject reply = Account.post("/api/ext/screen",
                        new JSONObject().put("lines", lines), session);
                JSONArray results = reply.getJSONArray("results");
                List<Piece> kept = new ArrayList<>();
                String failure = "";
                // Results pair with pieces by index, and the loop stops at the shorter list; e.g.
                // three pieces with results translated, error, empty keep only the first, and read
                // is called with it.
                for (int i = 0; i < pieces.size() && i < results.length(); i++) {
                    JSONObject item = results.getJSONObject(i);
                    String meaning = item.optString("translated");
                    if (!meaning.isEmpty()) {
                        pieces.get(i).translated = meaning;
                        kept.add(pieces.get(i));
                    } else if (item.has("error")) {
                        // Only the last error text seen is kept.
                        failure = item.optString("error");
                    }
                }
                String reason = failure;
                mainThread.post(() -> {
                    // failed is used only when nothing was translated and an error was given;
                    // otherwise read gets the kept pieces, possibly none.
                    if (kept.isEmpty() && !reason.isEmpty()) {
                        listener.failed(reason);
                    } else {
                        listener.read(kept);
                    }
                });
            } catch (Account.SignedOut away) {
                mainThread.post(listener::signedOut);
            } catch (IOException | JSONException down) {
                // Network errors and malformed replies both report the generic no-connection text.
                mainThread.post(() -> listener.failed(context.getString(R.string.no_connection)));
            }
        }).start();
    }
}
