/*
 * Stand-in for the remote log library, which can't be had here. It keeps the settings the app
 * gives it and logs through android.util.Log; it sends nothing anywhere.
 */
package com.selnovel.android.rlw;

import android.content.Context;
import android.util.Log;

public class RemoteLog {

    static final String TAG = "RemoteLog";

    private static int sLogMode;

    public static void init(Context context, String appName, String serverUrl, String key) {
        Log.i(TAG, appName + " logs locally; nothing is sent to " + serverUrl);
    }

    public static void catchUncaughtErrors() {
    }

    public static void resendRegistration() {
    }

    public static void setLogMode(int mode) {
        sLogMode = mode;
    }

    static boolean isLogging() {
        return sLogMode != 0;
    }
}
