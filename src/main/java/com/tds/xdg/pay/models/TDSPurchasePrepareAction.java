/*
 * Reports a Constants.PurchasePrepareStage value, with the activity kept weakly by the base class.
 */
package com.tds.xdg.pay.models;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A payment's preparation started or ended: Constants.PurchasePrepareStage.
 */
public class TDSPurchasePrepareAction extends TDSPurchaseUpdateAction {
    public final int stage;

    public TDSPurchasePrepareAction(WeakReference<Activity> activityReference, int stage) {
        super(activityReference);
        this.stage = stage;
    }
}
