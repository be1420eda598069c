/*
 * Waits for results that reach the tests through the main looper, and fails the test instead of
 * returning quietly when the deadline passes.
 */
package com.tds.xdg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the condition holds, for up to 15 seconds. */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so one that became true at the last
        // moment still passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
