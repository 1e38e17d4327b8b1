/*
 * Static helpers that forward to android.util.Log at error, warning or info level, under the tag
 * "GPS" unless one is passed; String.valueOf logs a null message as the text null.
 */
package com.peldevo.gps.log;

import android.util.Log;

/**
 * Static shortcuts over android.util.Log with the app's tag.
 */
public class Logger {

    private static final String TAG = "GPS";

    public static void e(Throwable e) {
        // The throwable is passed too, so its stack trace is logged even when getMessage is null.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
