/*
 * Wraps android.util.Log so every message carries the [tagview] prefix, joined with no space;
 * verbose and debug output is emitted only while Constants.DEBUG is true, while info, warning and
 * error always log.
 */
package com.bm.thetrickcentre.utils.tagview;

import android.util.Log;

/**
 * Log utility to prevent showing log when building
 */
class LogUtil {

    public static final String PREFIX = "[tagview]";

    public static void v(String TAG, String msg) {
        if (Constants.DEBUG) {
            Log.v(TAG, PREFIX + msg);
        }
    }

    public static void d(String TAG, String msg) {
        if (Constants.DEBUG) {
            Log.d(TAG, PREFIX + msg);
        }
    }

    public static void i(String TAG, String msg) {
        Log.i(TAG, PREFIX + msg);
    }

    public static void w(String TAG, String msg) {
        Log.w(TAG, PREFIX + msg);
    }

    public static void e(String TAG, String msg) {
        Log.e(TAG, PREFIX + msg);
    }
}
