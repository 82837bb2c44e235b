/*
 * Stand-in for the remote log library's RLog (see RemoteLog.java here): logs through
 * android.util.Log.
 */
package com.selnovel.android.rlw;

import android.util.Log;

public class RLog {

    public static void d(String tag, String title, String message) {
        if (RemoteLog.isLogging()) {
            Log.d(tag, title + ": " + message);
        }
    }
}
