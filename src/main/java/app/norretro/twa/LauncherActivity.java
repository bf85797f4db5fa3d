package app.norretro.twa;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.androidbrowserhelper.trusted.SessionStore;
import com.google.androidbrowserhelper.trusted.SharedPreferencesTokenStore;
import com.google.androidbrowserhelper.trusted.TwaLauncher;

/**
 * The web app runs inside Chrome. Installs that did not come from Play get
 * a "direct" marker on the launch URL; installs from Play get nothing added.
 * When Chrome itself is switched off, the default launcher is used instead.
 */
public class LauncherActivity extends com.google.androidbrowserhelper.trusted.LauncherActivity {

    static final String PLAY_STORE = "com.android.vending";
    static final String CHROME = "com.android.chrome";

    @Override
    protected Uri getLaunchingUrl() {
        Uri url = super.getLaunchingUrl();
        if (url == null) {
            return null;
        }
        String text = url.toString();
        // The direct check comes first. Otherwise the replace below would turn an existing marker
        // into "app=android-direct-direct".
        if (text.contains("app=android-direct") || fromPlay(this)) {
            return url;   // already marked, or installed from Play
        }
        if (text.contains("app=android")) {
            // An existing app value is rewritten in place rather than adding a second app
            // parameter.
            return Uri.parse(text.replace("app=android", "app=android-direct"));
        }
        return url.buildUpon().appendQueryParameter("app", "android-direct").build();
    }

    static boolean fromPlay(Context context) {
        try {
            // On API 30 and above the install source comes from getInstallSourceInfo. Older
            // versions use getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= 30) {
                return PLAY_STORE.equals(context.getPackageManager()
                        .getInstallSourceInfo(context.getPackageName()).getInstallingPackageName());
            }
            return PLAY_STORE.equals(context.getPackageManager()
                    .getInstallerPackageName(context.getPackageName()));
        } catch (PackageManager.NameNotFoundException gone) {
            // An unknown package counts as not from Play, so the direct marker is added.
            return false;
        }
    }

    @Override
    protected TwaLauncher createTwaLauncher() {
        // When Chrome is absent or disabled, the library's default launcher picks the browser.
        if (!chromeReady(this)) {
            return super.createTwaLauncher();
        }
        return new TwaLauncher(this, CHROME,
                SessionStore.makeSessionId(getTaskId()), new SharedPreferencesTokenStore(this));
    }

    static boolean chromeReady(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(CHROME, 0).enabled;
        } catch (PackageManager.NameNotFoundException gone) {
            return false;
        }
    }
}
