/*
 * Robolectric tests of the app's LauncherActivity, driven through Phone.open, which starts it with
 * an optional link and returns the intent handed to the browser. They check three things: the
 * start URL or link carries app=android-direct unless the app came from the Play Store, Chrome is
 * the target only when installed and enabled, and nothing opens without a default URL.
 */
package app.norretro.twa;

import static app.norretro.twa.Phone.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.browser.customtabs.TrustedWebUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void launcherIconOpensTheMarkedStartUrlInChrome() {
        Phone.install(LauncherActivity.CHROME, true);
        Intent opened = open(null);
        assertEquals("https://norretro.example/?app=android-direct", opened.getDataString());
        assertEquals(LauncherActivity.CHROME, opened.getPackage());
        assertTrue(opened.getBooleanExtra(TrustedWebUtils.EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY, false));
    }

    @Test
    public void aLinkIsMarkedOnceAndOnlyWhenNotFromPlay() {
        // An app=android value is replaced rather than added to, and the other parameters keep
        // their order.
        assertEquals("https://x.example/a?app=android-direct&b=1",
                open("https://x.example/a?app=android&b=1").getDataString());
        assertEquals("https://x.example/a?app=android-direct",
                open("https://x.example/a?app=android-direct").getDataString());
        shadowOf(Phone.app().getPackageManager()).setInstallSourceInfo(Phone.app().getPackageName(),
                LauncherActivity.PLAY_STORE, LauncherActivity.PLAY_STORE);
        assertEquals("https://x.example/a", open("https://x.example/a").getDataString());
    }

    @Test
    public void withChromeOffOrAbsentTheDefaultLauncherLetsAndroidPickTheBrowser() {
        assertNull(open(null).getPackage());
        Phone.install(LauncherActivity.CHROME, false);
        assertNull(open(null).getPackage());
    }

    @Test
    public void noUrlOpensNothing() {
        for (ActivityInfo activity : shadowOf(Phone.app().getPackageManager())
                .getInternalMutablePackageInfo(Phone.app().getPackageName()).activities) {
            // Removing every activity's meta-data takes away the default URL, so a start without a
            // link hands nothing on.
            activity.metaData = null;
        }
        assertNull(open(null));
    }
}
