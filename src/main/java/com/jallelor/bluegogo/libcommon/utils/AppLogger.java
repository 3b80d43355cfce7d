/*
 * Writes debug-level log lines under the caller's tag or the fixed tag AppLogger.
 */
package com.jallelor.bluegogo.libcommon.utils;

import android.util.Log;

/**
 * Debug log lines through android.util.Log.
 */
public class AppLogger {

    private static final String TAG = "AppLogger";

    public static void log(String tag, String msg) {
        // A null message is logged as "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }
}
