/*
 * Holds one MediaProjection for the session and turns single frames of the default display into a
 * PNG in the cache directory. ask builds the consent prompt, start turns its answer into a
 * session, take runs once per shot, and close ends it. Each shot attaches an ImageReader surface
 * to a mirroring virtual display, polls the reader for a frame, saves it, then detaches the
 * surface. The work runs as tasks on the given handler, and the volatile closed flag lets tasks
 * already queued notice a close.
 */
package app.norretro.twa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Keeps one screen projection for the whole session and turns single
 * frames of it into PNG shots.
 */
final class ScreenGrab {

    interface Done {
        /** The PNG of the shot, or null when there was no picture to make. */
        void capture(File picture);
    }

    /**
     * After attaching, a shot waits FRAME_MS and then polls up to MAX_TRIES more times RETRY_MS
     * apart: 21 attempts, the last about 150 + 20 × 100 = 2150 ms after attach, before giving up
     * with null.
     */
    private static final int RETRY_MS = 100;
    private static final int MAX_TRIES = 20;
    private static final int FRAME_MS = 150;

    private final Context context;
    private final MediaProjection projection;
    private final Handler handler;
    private ImageReader reader;
    private VirtualDisplay display;
    private int width;
    private int height;
    private volatile boolean closed;

    private ScreenGrab(Context context, MediaProjection projection,
            Handler handler, Runnable ended) {
        this.context = context;
        this.projection = projection;
        this.handler = handler;
        projection.registerCallback(new MediaProjection.Callback() {
            // close sets closed before stopping the projection, so ended only runs when the
            // projection stops for some other reason.
            @Override public void onStop() {
                if (!closed) {
                    ended.run();
                }
            }
        }, handler);
    }

    /** Makes the session from the prompt's answer, or null when there is none. */
    static ScreenGrab start(Context context, int resultCode, Intent answer,
            Handler handler, Runnable ended) {
        MediaProjection projection = ((MediaProjectionManager) context
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(resultCode, answer);
        return projection == null ? null : new ScreenGrab(context, projection, handler, ended);
    }

    /** The system screen-capture prompt; asks only for the default display when allowed. */
    static Intent ask(Context context, boolean oneApp) {
        MediaProjectionManager manager = (MediaProjectionManager) context
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // On API 34 and up, unless oneApp is set, the prompt is built with the default-display
        // config; otherwise the plain prompt is used.
        return Build.VERSION.SDK_INT >= 34 && !oneApp
                ? manager.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay())
                : manager.createScreenCaptureIntent();
    }

    static File pictureFile(Context context) {
        return new File(context.getCacheDir(), "capture.png");
    }

    /** Waits the given time, then takes the shot. */
    void take(int waitMs, Done done) {
        handler.postDelayed(() -> {
            if (closed) {
                done.capture(null);
                return;
            }
            try {
                attach();
                handler.postDelayed(() -> look(MAX_TRIES, done), FRAME_MS);
            } catch (RuntimeException gone) {
                done.capture(null);
            }
        }, waitMs);
    }

    private void attach() {
        // Real metrics cover the full screen size, and they are read again on each shot so a size
        // change such as a rotation is followed.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealMetrics(metrics);
        boolean sameSize = metrics.widthPixels == width && metrics.heightPixels == height;
        if (reader == null || !sameSize) {
            if (reader != null) {
                reader.close();
            }
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        }
        if (display == null) {
            display = projection.createVirtualDisplay("norretro-capture", width, height,
                    metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    reader.getSurface(), null, handler);
        } else {
            // After the first shot the display is kept and only resized when needed; its surface
            // is set again because pause detached it.
            if (!sameSize) {
                display.resize(width, height, metrics.densityDpi);
            }
            display.setSurface(reader.getSurface());
        }
    }

    private void look(int tries, Done done) {
        if (closed) {
            done.capture(null);
            return;
        }
        Image frame = null;
        File picture = null;
        try {
            frame = reader.acquireLatestImage();
            // No frame yet: retry later and return without pause or done, which the final attempt
            // handles.
            if (frame == null && tries > 0) {
                handler.postDelayed(() -> look(tries - 1, done), RETRY_MS);
                return;
            }
            if (frame != null) {
                picture = save(frame);
            }
        } catch (RuntimeException | IOException ruined) {
            picture = null;
        } finally {
            // Closing the frame in finally gives its buffer back to the reader, which holds only
            // two images.
            if (frame != null) {
                frame.close();
            }
        }
        pause();
        done.capture(picture);
    }

    /** Stops producing pictures between shots, so old ones do not pile up. */
    private void pause() {
        // Detaching the surface first stops new frames arriving, then any frame still queued is
        // closed.
        display.setSurface(null);
        Image stale = reader.acquireLatestImage();
        if (stale != null) {
            stale.close();
        }
    }

    private File save(Image frame) throws IOException {
        Image.Plane plane = frame.getPlanes()[0];
        ByteBuffer pixels = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        // Rows may be padded past the width; e.g. width 1080, pixelStride 4 and rowStride 4352
        // give a 1088-pixel-wide bitmap that takes the buffer as it is, and the first 1080 columns
        // are then cut out.
        Bitmap wide = Bitmap.createBitmap(rowStride / pixelStride, height, Bitmap.Config.ARGB_8888);
        wide.copyPixelsFromBuffer(pixels);
        Bitmap picture = Bitmap.createBitmap(wide, 0, 0, width, height);
        File file = pictureFile(context);
        try (FileOutputStream writer = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, writer);
        }
        return file;
    }

    void close() {
        // closed is set at once, ahead of the posted release, so queued take and look tasks report
        // null instead of touching objects being released.
        closed = true;
        handler.post(() -> {
            if (display != null) {
                display.release();
            }
            projection.stop();
            if (reader != null) {
                reader.close();
            }
        });
    }
}
