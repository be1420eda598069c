/*
 * Counts started activities and calls FunnyBridge.flush whenever the count drops to zero, which is
 * when none of the app's activities is visible. Only the start and stop callbacks matter; the rest
 * are empty.
 */
package com.belletec.eventAnalyzer.implement;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.belletec.eventAnalyzer.FunnyBridge;

/**
 * 应用进入后台时发送缓存的上报
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final FunnyBridge mFunnyBridge;
    /**
     * This is touched only in lifecycle callbacks, which arrive on the main thread, so it needs no
     * lock.
     */
    private int mStarted = 0;

    public LifecycleCallbacks(FunnyBridge funnyBridge) {
        mFunnyBridge = funnyBridge;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When moving from one activity to another, the new one starts before the old one stops,
        // so the count goes 1, 2, 1 and nothing is flushed.
        mStarted++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Registered by initialize from an activity that has already started, so a stop may come
        // before any counted start: the count stays at 0 and that stop flushes too.
        mStarted = Math.max(mStarted - 1, 0);
        if (mStarted == 0) {
            mFunnyBridge.flush();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
