// Stand-in for the phone and its user, under Robolectric: what Android and the user do for the
// app. Run alone, it is the README's start: the launcher icon, then the tile's capture of the
// picture given as -Dscreen, read whole on the crop screen.
package app.norretro.twa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.mlkit.common.internal.MlKitInitProvider;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    private static ServiceController<CaptureService> service;
    /** ML Kit stays set up across tests. */
    private static boolean mlKit;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Android starts ML Kit's provider with the app; the user has signed in. */
    static Server boot() throws IOException {
        if (!mlKit) {
            Robolectric.setupContentProvider(MlKitInitProvider.class, "app.norretro.twa.mlkitinitprovider");
            mlKit = true;
        }
        Server server = new Server();
        app().getSharedPreferences(Account.PREFS, 0).edit()
                .putString(Account.SESSION, server.signIn()).commit();
        return server;
    }

    /** Lets time run, up to 20 s, until the check finds something. */
    static <T> T await(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            T found = check.get();
            if (found != null) {
                return found;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        throw new AssertionError("nothing came");
    }

    /** A browser, maybe switched off. */
    static void install(String browser, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = browser;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.enabled = enabled;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** A tap on the launcher icon, or a link opened in the app: what went to the browser. */
    static Intent open(String link) {
        Intent start = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(LauncherActivity.class, start.setData(link == null ? null : Uri.parse(link)))
                .setup();
        // Robolectric only records the started activity instead of launching it, so this returns
        // what Android would have opened.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The next activity that the app started, when it is the crop screen. */
    static Intent cropScreen() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(CropActivity.class.getName())
                ? next : null;
    }

    /** A tap on the capture tile; when it asks for the capture, the user allows. */
    static boolean tapTile() {
        Robolectric.buildService(CaptureTile.class).create().get().onClick();
        Intent asked = shadowOf(app()).getNextStartedActivity();
        if (asked != null) {
            CropActivity prompt = Robolectric.buildActivity(CropActivity.class, asked).setup().get();
            // The prompt always answers RESULT_OK with Screen.allow(); on a phone the user may
            // refuse it.
            shadowOf(prompt).receiveResult(shadowOf(prompt).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, Screen.allow());
            // Robolectric records startForegroundService rather than running the service, so the
            // service is built here after a prompt and reused on later taps.
            service = Robolectric.buildService(CaptureService.class).create();
        }
        // startId is always 1, whereas Android gives each start a new one.
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 1);
        return asked != null;
    }

    static void stopCapture() {
        service.destroy();
    }

    /** The texts that a view shows. */
    static List<TextView> texts(View view) {
        List<TextView> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** A tap on the screen's button with this label. */
    static void press(Activity activity, int label) {
        for (TextView text : texts(activity.findViewById(android.R.id.content))) {
            if (text.getText().toString().equals(activity.getString(label))) {
                text.performClick();
            }
        }
    }

    @Test
    public void start() throws Exception {
        Server server = boot();
        install(LauncherActivity.CHROME, true);
        Intent browser = open(null);
        System.out.println("Launcher icon: " + browser.getData() + " handed to " + browser.getPackage());

        Screen.picture = BitmapFactory.decodeFile(System.getProperty("screen"));
        tapTile();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, await(Phone::cropScreen))
                .setup().get();
        System.out.println("Capture tile: shot taken, crop screen open; Read all:");
        View screen = crop.findViewById(android.R.id.content);
        String reading = crop.getString(R.string.capture_reading);
        press(crop, R.string.capture_all);
        await(() -> texts(screen).stream().noneMatch(t -> t.getText().toString().equals(reading)) ? 1 : null);
        for (TextView text : texts(screen)) {
            System.out.println("  " + text.getText());
        }
        stopCapture();
        server.stop();
    }
}
