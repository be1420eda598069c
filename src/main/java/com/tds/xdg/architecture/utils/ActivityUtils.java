/*
 * Checks whether an activity can still be used, and starts intents only from such an activity,
 * returning false instead of throwing.
 */
package com.tds.xdg.architecture.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity checks and starts that do not throw.
 */
public class ActivityUtils {

    public static boolean isActivityAlive(Activity activity) {
        // Null, finishing and destroyed activities all count as not alive.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityNotAlive(Activity activity) {
        return !isActivityAlive(activity);
    }

    /** Starts the intent; false when the activity is gone or nothing handles it. */
    public static boolean startActivitySafely(Activity activity, Intent intent, String tag) {
        if (isActivityNotAlive(activity)) {
            return false;
        }
        try {
            // A failure such as no app handling the intent is caught, logged under the tag, and
            // reported as false.
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            TDSLogger.e(tag + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean startActivityForResultSafely(Activity activity, Intent intent, int requestCode, String tag) {
        if (isActivityNotAlive(activity)) {
            return false;
        }
        try {
            // The same rules apply as in startActivitySafely; the result arrives later in the
            // activity's onActivityResult with this requestCode.
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            TDSLogger.e(tag + ": " + e.getMessage());
            return false;
        }
    }
}
