/*
 * Foreground service that owns the one screen-capture session and takes a shot on each start. The
 * first start brings the prompt's result code and data, goes foreground, starts a handler thread
 * and opens the ScreenGrab; later starts only take another shot after a short wait. A good shot
 * opens the crop screen and a failed one shows a toast. The grab sits in a static field so the
 * tile can call running() without binding.
 */
package app.norretro.twa;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.widget.Toast;

/**
 * Holds the session's screen capture and takes a shot at each start: the first with the prompt's
 * answer, the others from the tile.
 */
public class CaptureService extends Service {

    static final String CODE = "code";
    static final String ANSWER = "answer";
    private static final String CHANNEL = "capture";
    /** Lets the quick-settings panel or the prompt close before the shot. */
    private static final int WAIT_MS = 500;

    private static ScreenGrab grab;
    private HandlerThread thread;

    static boolean running() {
        return grab != null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (grab == null) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL, getString(R.string.capture_channel), NotificationManager.IMPORTANCE_LOW));
            // Going foreground with the media-projection type comes before ScreenGrab.start,
            // because Android only lets a projection be made from a foreground service of that
            // type.
            startForeground(1, new Notification.Builder(this, CHANNEL)
                    .setSmallIcon(R.drawable.ic_tile)
                    .setContentTitle(getString(R.string.capture_notification)).build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            thread = new HandlerThread("capture");
            thread.start();
            grab = ScreenGrab.start(this, intent.getIntExtra(CODE, 0),
                    intent.getParcelableExtra(ANSWER), new Handler(thread.getLooper()), this::stopSelf);
            // A failed start stops the service while grab is still null, so running() stays false
            // and the next tap asks again.
            if (grab == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        grab.take(WAIT_MS, picture -> {
            if (picture == null) {
                Toast.makeText(this, R.string.capture_failed, Toast.LENGTH_SHORT).show();
            } else {
                // NEW_TASK lets a service start an activity. CLEAR_TASK replaces an open crop
                // screen, which reads the picture file only when it is created.
                startActivity(new Intent(this, CropActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
        // The service is not restarted after being killed, which would deliver a null intent to
        // the code above.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (grab != null) {
            grab.close();
            grab = null;
        }
        if (thread != null) {
            thread.quitSafely();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
