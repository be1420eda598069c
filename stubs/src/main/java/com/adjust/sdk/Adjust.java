/*
 * Stand-in for Adjust (Adjust can't be had here): logs what it is given.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate appToken " + config.appToken + " " + config.environment + " " + config.logLevel);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event);
    }
}
