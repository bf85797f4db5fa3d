// Stand-in for the browser-helper library's SessionStore, which no registry here serves.
package com.google.androidbrowserhelper.trusted;

public final class SessionStore {

    private SessionStore() {}

    /** One Custom Tabs session for each task. */
    public static int makeSessionId(int taskId) {
        return taskId;
    }
}
