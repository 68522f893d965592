/*
 * Thin layer over android.util.Log: each message is turned into text with String.valueOf, so null
 * prints as "null", and the overloads without a tag use ZLog.
 */
package com.solvevio.components.log;

import android.util.Log;

/**
 * Logcat logging with a fixed tag when none is given.
 */
public class ZLog {

    private static final String TAG = "ZLog";

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(Object msg) {
        d(TAG, msg);
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(Object msg) {
        i(TAG, msg);
    }

    public static void e(String tag, Object msg) {
        // A Throwable is passed as the throwable argument, so Logcat prints its stack trace after
        // an empty message.
        if (msg instanceof Throwable) {
            Log.e(tag, "", (Throwable) msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(Object msg) {
        e(TAG, msg);
    }
}
