/*
 * Robolectric tests of the crop screen with a signed-in Server. open saves a 640×480 PNG with two
 * Japanese lines to ScreenGrab's picture file before building the activity, which reads that file
 * in onCreate, and then picks out views by their place in the layout. shown waits out the reading
 * message, and dragged sends a touch drag to the crop view.
 */
package app.norretro.twa;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    private Server server;
    private CropActivity crop;
    private ViewGroup shot;
    private TextView result;

    /** A 640×480 shot with two lines of Japanese, drawn at half size from y 91 on the crop screen. */
    @Before
    public void open() throws Exception {
        server = Phone.boot();
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setTextSize(40);
        canvas.drawText("今日は良い天気です", 40, 200, ink);
        canvas.drawText("日本語を勉強します", 40, 360, ink);
        try (FileOutputStream out = new FileOutputStream(ScreenGrab.pictureFile(Phone.app()))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        // Follows the order in which onCreate adds views: the screen's child 0 is the shot frame,
        // and child 1 is the bar whose first child is the result text.
        ViewGroup screen = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        shot = (ViewGroup) screen.getChildAt(0);
        result = (TextView) ((ViewGroup) screen.getChildAt(1)).getChildAt(0);
    }

    @After
    public void close() {
        server.stop();
    }

    /** What the crop screen says once reading is done. */
    private String shown() throws Exception {
        String reading = crop.getString(R.string.capture_reading);
        // await keeps waiting while this gives null, so it returns the first text other than the
        // reading message, even "" when no read started.
        return Phone.await(() -> result.getText().toString().equals(reading) ? null : result.getText().toString());
    }

    /** A drag on the shot; a box shown at half size is read at full size. */
    private String dragged(float left, float top, float right, float bottom) throws Exception {
        View view = shot.getChildAt(0);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, top, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, right, bottom, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, right, bottom, 0));
        return shown();
    }

    @Test
    public void aDraggedBoxShowsItsJapaneseWithWhatItMeans() throws Exception {
        // On the half-size view drawn from y 91, (10, 160)–(310, 215) covers picture x 20–620 and
        // y 138–248, so it holds only the first line around baseline 200.
        assertEquals("今日は良い天気です — (stand-in, no translator) 今日は良い天気です",
                dragged(10, 160, 310, 215));
    }

    @Test
    public void readAllShowsEachMeaningWhereItsPieceStoodUntilCleared() throws Exception {
        Phone.press(crop, R.string.capture_all);
        shown();
        List<TextView> meanings = Phone.texts(shot);
        assertEquals("(stand-in, no translator) 日本語を勉強します", meanings.get(1).getText().toString());
        // Drawn from x 40 above baselines 200 and 360: on screen from x 20, above y 191 and 271.
        for (int i = 0; i < 2; i++) {
            assertEquals(20, meanings.get(i).getLeft(), 4);
            // 91 + 160 × 0.5 = 171 for the first label, and the second is 80 lower because its
            // line is 160 picture pixels further down; the slack allows for the recognizer's box.
            assertEquals(171 + 80 * i, meanings.get(i).getTop(), 8);
        }
        Phone.press(crop, R.string.capture_clear);
        assertEquals(List.of(), Phone.texts(shot));
    }

    @Test
    public void aTapReadsNothingAndWhatCannotBeReadSaysWhy() throws Exception {
        // A 5-pixel drag leaves the result empty. Picture y 18–118, above the first line, gives
        // the no-text message. With the session removed, the server's refusal shows as an expired
        // sign-in.
        assertEquals("", dragged(100, 100, 105, 105));
        assertEquals(crop.getString(R.string.capture_no_text), dragged(10, 100, 310, 150));
        Phone.app().getSharedPreferences(Account.PREFS, 0).edit().clear().commit();
        assertEquals(crop.getString(R.string.signin_expired), dragged(10, 160, 310, 215));
    }

    @Test
    public void cleanJoinsJapaneseAndTidiesSpaces() {
        assertEquals("日本語を勉強する", CropActivity.clean(" 日 本 語\nを 勉強 \n\n する "));
        assertEquals("今日は OK です", CropActivity.clean("今日 は\nOK   です"));
    }
}
