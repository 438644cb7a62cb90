/*
 * Writes to the Android log. The one-argument methods use the fixed default tag and the others
 * take a tag; e logs at error level, d and debug at debug, log at info and print at verbose.
 */
package com.evbedor.category.utils;

import android.util.Log;

/**
 * Log helpers under one default tag.
 */
public class LogUtil {
    private static final String TAG = "keke";

    public static void e(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
