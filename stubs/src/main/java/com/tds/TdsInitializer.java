/*
 * Stand-in for the maker's base SDK (that SDK can't be had here): logs what it is given.
 */
package com.tds;

import android.app.Activity;
import android.util.Log;

public class TdsInitializer {
    private static final String TAG = "TdsInitializer";

    public static void init(TdsConfig config) {
        if (config.clientId == null || config.clientId.isEmpty()) {
            throw new IllegalArgumentException("clientId is required");
        }
        Log.i(TAG, "init clientId " + config.clientId + " region " + config.regionType);
    }

    public static void enableTapDB(Activity activity, String gameVersion, String channel) {
        Log.i(TAG, "enableTapDB channel " + channel);
    }
}
