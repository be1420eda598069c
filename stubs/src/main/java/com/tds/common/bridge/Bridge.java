/*
 * Stand-in for the maker's engine bridge (that SDK can't be had here): it holds the game's
 * activity, which the engine hands it at start.
 */
package com.tds.common.bridge;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class Bridge {
    private static final Bridge INSTANCE = new Bridge();
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static Bridge getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activity.get();
    }
}
