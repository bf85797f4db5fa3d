/*
 * Shows the last shot, sends a dragged box or the whole shot to ScreenText.read, and shows what
 * the callbacks return. A drag sets all to false and lists each piece as "text — meaning" in the
 * bar. Read all sets it to true and lays each meaning over the shot where its piece stood, scaled
 * by CropView.fitted. Started with ASK, it builds no views: it forwards the capture prompt's
 * answer to CaptureService and finishes.
 */
package app.norretro.twa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Shows the shot, reads the Japanese in a dragged box or in the whole shot, and shows what it
 * means. Started with {@link #ASK}, it only asks for the capture and hands the answer on.
 */
public class CropActivity extends Activity implements CropView.Listener, ScreenText.Listener {

    static final String ASK = "ask";
    /**
     * Han, hiragana, katakana, CJK punctuation, and half-width and full-width forms, so full-width
     * Latin letters count as well.
     */
    private static final String WIDE = "[\\p{IsHan}\\p{InHiragana}\\p{InKatakana}\\p{InCJKSymbolsAndPunctuation}"
            + "\\p{InHalfwidthAndFullwidthForms}]";
    /** Spaces and line breaks between two Japanese characters. */
    private static final Pattern GAP = Pattern.compile("(?<=" + WIDE + ")\\s+(?=" + WIDE + ")");

    private Bitmap picture;
    private CropView crop;
    private FrameLayout meanings;
    private TextView result;
    /** The whole shot is being read: meanings go where their pieces stood. */
    private boolean all;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        if (getIntent().getBooleanExtra(ASK, false)) {
            // Returns before any view is built, so picture, crop and meanings stay null;
            // onActivityResult is all this instance does next.
            startActivityForResult(ScreenGrab.ask(this, false), 0);
            return;
        }
        // The file is read only here, so a new shot shows only in a newly created screen, which
        // CaptureService's CLEAR_TASK brings about.
        picture = BitmapFactory.decodeFile(ScreenGrab.pictureFile(this).getPath());
        if (picture == null) {
            finish();
            return;
        }
        crop = new CropView(this, picture, this);
        meanings = new FrameLayout(this);
        FrameLayout shot = new FrameLayout(this);
        shot.addView(crop);
        shot.addView(meanings);
        result = new TextView(this);
        result.setTextColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(result, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button(R.string.capture_all, v -> {
            crop.undim(true);
            // Set before reading, because read checks it when the result comes back; cropped sets
            // it back to false.
            all = true;
            reading(picture);
        }));
        bar.addView(button(R.string.capture_clear, v -> {
            meanings.removeAllViews();
            result.setText("");
            crop.undim(false);
        }));
        bar.addView(button(R.string.capture_close, v -> finish()));
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(shot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        screen.addView(bar);
        setContentView(screen);
    }

    private Button button(int label, View.OnClickListener click) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(click);
        return button;
    }

    @Override
    protected void onActivityResult(int request, int resultCode, Intent answer) {
        // Only an allowed capture starts the service, with the result code and the whole answer;
        // either way this screen closes.
        if (resultCode == RESULT_OK) {
            startForegroundService(new Intent(this, CaptureService.class)
                    .putExtra(CaptureService.CODE, resultCode).putExtra(CaptureService.ANSWER, answer));
        }
        finish();
    }

    @Override
    public void cropped(Bitmap part) {
        all = false;
        reading(part);
    }

    private void reading(Bitmap part) {
        // Clears the labels of an earlier Read all; the reading message stays until a callback
        // replaces it.
        meanings.removeAllViews();
        result.setText(R.string.capture_reading);
        ScreenText.read(this, part, this);
    }

    @Override
    public void read(List<ScreenText.Piece> pieces) {
        if (pieces.isEmpty()) {
            result.setText(R.string.capture_no_text);
            return;
        }
        StringBuilder lines = new StringBuilder();
        RectF fitted = crop.fitted();
        // For example, a 640-pixel-wide picture fitted into 320 gives 0.5, so a box at x 40, y 160
        // lands at fitted.left + 20, fitted.top + 80.
        float scale = fitted.width() / picture.getWidth();
        for (ScreenText.Piece piece : pieces) {
            if (!all) {
                // After a drag: one line per piece, and the last newline is trimmed below.
                lines.append(piece.text).append(" — ").append(piece.translated).append('\n');
                continue;
            }
            // The piece's box is in picture pixels; the picture is drawn scaled into fitted.
            TextView meaning = new TextView(this);
            meaning.setText(piece.translated);
            meaning.setTextColor(Color.BLACK);
            meaning.setBackgroundColor(Color.WHITE);
            FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(
                    Math.round(piece.box.width() * scale), ViewGroup.LayoutParams.WRAP_CONTENT);
            place.leftMargin = Math.round(fitted.left + piece.box.left * scale);
            place.topMargin = Math.round(fitted.top + piece.box.top * scale);
            meanings.addView(meaning, place);
        }
        // In Read all mode no lines were added, so this empties the reading message.
        result.setText(lines.toString().trim());
    }

    @Override
    public void failed(String reason) {
        result.setText(reason);
    }

    @Override
    public void signedOut() {
        result.setText(R.string.signin_expired);
    }

    /** Joins what recognition split inside Japanese, and makes every other run of spaces one. */
    static String clean(String text) {
        // For example, "日 本 語\nを" loses its gaps and becomes "日本語を", while in "今日 は\nOK   です" the
        // gaps next to OK stay and shrink to one space.
        return GAP.matcher(text).replaceAll("").replaceAll("\\s+", " ").trim();
    }
}
