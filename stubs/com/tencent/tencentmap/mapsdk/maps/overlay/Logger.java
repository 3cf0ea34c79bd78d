// Stand-in for the Tencent map engine's logger: writes to Android's log at or above logLevel
// (debug 0, info 1, log 2).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.util.Log;

public class Logger {
    private static final String TAG = "MapEngine";
    public static int logLevel = 1;

    public static void debug(String message) {
        if (logLevel <= 0) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        if (logLevel <= 1) {
            Log.i(TAG, message);
        }
    }

    public static void log(String message) {
        if (logLevel <= 2) {
            Log.w(TAG, message);
        }
    }
}
