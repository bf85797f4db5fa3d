/*
 * Robolectric tests of tile taps: Phone plays the tile, the prompt and the service, Screen.picture
 * sets what the screen shows, and each shot is checked in the saved picture file. After each test
 * the capture is stopped and must no longer be running.
 */
package app.norretro.twa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @After
    public void end() {
        Phone.stopCapture();
        assertFalse(CaptureService.running());
    }

    private int shot() throws InterruptedException {
        Phone.await(Phone::cropScreen);
        // (160, 235) is the centre of the 320×470 picture.
        return BitmapFactory.decodeFile(ScreenGrab.pictureFile(Phone.app()).getPath()).getPixel(160, 235);
    }

    @Test
    public void eachTapOfTheTileShotsTheScreenIntoTheCropScreen() throws Exception {
        Screen.picture = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Screen.picture.eraseColor(Color.BLUE);
        assertTrue(Phone.tapTile());
        assertEquals(Color.BLUE, shot());
        Screen.picture.eraseColor(Color.RED);
        // The second tap reuses the session, so no prompt appears, yet it still saves the new red
        // screen.
        assertFalse(Phone.tapTile());
        assertEquals(Color.RED, shot());
    }

    @Test
    public void noPictureSaysTheCaptureFailed() throws Exception {
        Screen.picture = null;
        Phone.tapTile();
        assertEquals(Phone.app().getString(R.string.capture_failed),
                Phone.await(ShadowToast::getTextOfLatestToast));
    }
}
