package com.melvolor.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with one tag for the whole app. Null messages are logged as
 * "null" instead of making Log throw.
 */
public class Logger {

    /**
     * One tag for every level; filtering logcat on "Melvolor" shows all of the app's output.
     */
    private static final String TAG = "Melvolor";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
