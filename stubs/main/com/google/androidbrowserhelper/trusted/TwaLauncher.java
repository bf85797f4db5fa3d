// Stand-in for the browser-helper library's TwaLauncher, which no registry here serves.
package com.google.androidbrowserhelper.trusted;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.TrustedWebUtils;

public class TwaLauncher {

    private final Context context;
    private final String browser;
    private final int sessionId;

    public TwaLauncher(Context context) {
        this(context, CustomTabsClient.getPackageName(context, null), 0, null);
    }

    /** The browser, the host, verifies the web app's origin: no token is kept here. */
    public TwaLauncher(Context context, String browser, int sessionId,
            SharedPreferencesTokenStore tokenStore) {
        this.context = context;
        this.browser = browser;
        this.sessionId = sessionId;
    }

    public void launch(Uri url) {
        CustomTabsIntent tabs = new CustomTabsIntent.Builder()
                .setPendingSession(CustomTabsClient.newPendingSession(context, null, sessionId))
                .build();
        tabs.intent.putExtra(TrustedWebUtils.EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY, true);
        // No browser: Android picks one.
        tabs.intent.setPackage(browser);
        // Launches at once with a pending session, where the library's launcher first binds to the
        // browser's Custom Tabs service.
        tabs.launchUrl(context, url);
    }
}
