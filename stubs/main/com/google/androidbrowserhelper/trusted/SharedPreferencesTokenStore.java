// Stand-in for the browser-helper library's SharedPreferencesTokenStore, which no registry here
// serves: the browser, the host, keeps the token.
package com.google.androidbrowserhelper.trusted;

import android.content.Context;

public class SharedPreferencesTokenStore {

    /**
     * Ignores the context and stores nothing; the library's store saves the token in shared
     * preferences.
     */
    public SharedPreferencesTokenStore(Context context) {}
}
