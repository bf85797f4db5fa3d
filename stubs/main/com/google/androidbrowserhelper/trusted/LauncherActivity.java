// Stand-in for the browser-helper library's LauncherActivity, which no registry here serves.
package com.google.androidbrowserhelper.trusted;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class LauncherActivity extends Activity {

    static final String DEFAULT_URL = "android.support.customtabs.trusted.DEFAULT_URL";

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        Uri url = getLaunchingUrl();
        if (url != null) {
            // Hands on only the URL; the library's activity also applies the manifest's colors,
            // splash screen and fallback settings.
            createTwaLauncher().launch(url);
        }
        finish();
    }

    /** The link the activity was started with, else the default URL of its manifest entry. */
    protected Uri getLaunchingUrl() {
        if (getIntent().getData() != null) {
            return getIntent().getData();
        }
        try {
            Bundle meta = getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            String url = meta == null ? null : meta.getString(DEFAULT_URL);
            return url == null ? null : Uri.parse(url);
        } catch (PackageManager.NameNotFoundException gone) {
            return null;
        }
    }

    /** The default launcher: Android's Custom Tabs browser. */
    protected TwaLauncher createTwaLauncher() {
        return new TwaLauncher(this);
    }
}
