/*
 * Shared static state across every caller means that a tap anywhere counts against taps
 * everywhere. The method is synchronized so two threads can't both pass.
 */
package com.tds.xdg.core.utils;

import android.os.SystemClock;

/**
 * Drops a second tap that comes too soon after the first.
 */
public class CheckClickHelper {
    private static final long MIN_INTERVAL_MS = 1000;
    /**
     * Starting at minus the interval lets the first tap pass even soon after boot. At
     * elapsedRealtime 500, 500 - (-1000) = 1500 is not below 1000.
     */
    private static long lastClickTime = -MIN_INTERVAL_MS;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // A dropped tap doesn't move lastClickTime, so the gap is measured from the last accepted
        // tap. With an accept at 5000, a tap at 5600 is dropped and a tap at 6000 is accepted.
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
