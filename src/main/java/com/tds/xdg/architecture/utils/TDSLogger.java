/*
 * Sends messages to the Android log at four levels, all under the one tag "TDSGlobal".
 */
package com.tds.xdg.architecture.utils;

import android.util.Log;

/**
 * The SDK's log.
 */
public class TDSLogger {
    private static final String TAG = "TDSGlobal";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", so a null message is still
        // logged.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
