/*
 * Stand-in for the maker's tracker (that SDK can't be had here): logs the trackers registered.
 */
package com.tds.common.tracker;

import android.util.Log;

public class TdsTrackerManager {
    public static void registerTracker(TdsTrackerConfig config) {
        Log.i("TdsTracker", "registerTracker type " + config.trackerType + " " + config.projectName + "/" + config.logStore
                + " at " + config.endPoint);
    }
}
