// Stand-in for the device: the capture prompt's "allow", and the screen that a virtual display
// mirrors, drawn from the run's picture. Robolectric's ImageReader always has a buffer, so its
// acquireLatestImage() never ends: here it gives a frame only while a virtual display is on.
package app.norretro.twa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.RemoteException;
import android.view.Display;
import android.view.Surface;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeImageReader;

@Implements(value = ImageReader.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class Screen extends ShadowNativeImageReader {

    /** What the screen shows; null shows nothing. */
    static Bitmap picture;

    @RealObject
    private ImageReader reader;

    /** A frame of the screen, while a virtual display is on with a surface to mirror it into. */
    @Implementation
    protected Image acquireLatestImage() {
        // Each call draws picture into the reader's own surface before taking the image, so a
        // frame is always there while the display is on, even when nothing new was produced; the
        // real ImageReader returns null whenever no new frame has been queued.
        if (picture == null || Arrays.stream(RuntimeEnvironment.getApplication()
                .getSystemService(DisplayManager.class).getDisplays()).noneMatch(display ->
                display.getType() == Display.TYPE_VIRTUAL && display.getState() == Display.STATE_ON)) {
            return null;
        }
        Surface surface = reader.getSurface();
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawBitmap(picture, null, new Rect(0, 0, reader.getWidth(), reader.getHeight()), null);
        surface.unlockCanvasAndPost(canvas);
        return reader.acquireNextImage();
    }

    /** The prompt's answer when the user allows: a projection that the system can stop. */
    static Intent allow() {
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new IMediaProjection.Stub() {
            private IMediaProjectionCallback callback;
            @Override public void start(IMediaProjectionCallback started) { callback = started; }
            @Override public void stop() throws RemoteException { callback.onStop(); }
            @Override public boolean canProjectAudio() { return false; }
            @Override public boolean canProjectVideo() { return true; }
            @Override public boolean canProjectSecureVideo() { return false; }
            @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
            // Extra callbacks are dropped here, so only the one given to start() hears onStop();
            // the system's projection would also notify registered callbacks.
            @Override public void registerCallback(IMediaProjectionCallback more) {}
            @Override public void unregisterCallback(IMediaProjectionCallback more) {}
            @Override public android.app.ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
            @Override public int getTaskId() { return -1; }
            @Override public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) {}
            @Override public void setTaskId(int task) {}
            @Override public boolean isValid() { return true; }
            @Override public void notifyVirtualDisplayCreated(int display) {}
        }.asBinder());
    }
}
