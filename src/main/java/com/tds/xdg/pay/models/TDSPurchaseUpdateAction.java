/*
 * Base of the payment update actions; each subclass adds its own final payload next to the
 * activity.
 */
package com.tds.xdg.pay.models;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A payment update for the core's UI, with the activity the payment runs in.
 */
public abstract class TDSPurchaseUpdateAction {
    /**
     * Held weakly so a queued update doesn't keep a finished activity alive; get() may return
     * null.
     */
    public final WeakReference<Activity> activityReference;

    protected TDSPurchaseUpdateAction(WeakReference<Activity> activityReference) {
        this.activityReference = activityReference;
    }
}
