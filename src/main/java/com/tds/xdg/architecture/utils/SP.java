/*
 * Holds one process-wide SharedPreferences file, "tds_xdg_global", behind static methods.
 * initialize must run before any get, put or remove, because sp stays null until then; inited lets
 * callers check that first.
 */
package com.tds.xdg.architecture.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences.
 */
public class SP {
    private static final String NAME = "tds_xdg_global";
    private static SharedPreferences sp;

    public static synchronized void initialize(Context context) {
        // The application context is used so the stored handle never keeps an activity alive.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized boolean inited() {
        return sp != null;
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply changes memory at once and writes to disk in the background, without reporting a
        // failure.
        sp.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
