/*
 * Stand-in for TapDB (the maker's analytics service can't be had here): logs what it is given.
 */
package com.tds.tapdb.sdk;

import android.util.Log;

import org.json.JSONObject;

/**
 * Only logs, and drops onCharge's payment, while real TapDB sends these records to its analytics
 * service.
 */
public class TapDB {
    private static final String TAG = "TapDB";

    public static void setUser(String userId) {
        Log.i(TAG, "setUser " + userId);
    }

    public static void setServer(String server) {
        Log.i(TAG, "setServer " + server);
    }

    public static void setLevel(int level) {
        Log.i(TAG, "setLevel " + level);
    }

    public static void onCharge(String orderId, String product, long amount, String currencyType, String payment) {
        Log.i(TAG, "onCharge " + orderId + " " + product + " " + amount + " " + currencyType);
    }

    public static void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties);
    }
}
