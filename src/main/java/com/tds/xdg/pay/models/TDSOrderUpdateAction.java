/*
 * Pairs a receipt's purchase details with the upload state it reached. The activity is held weakly
 * by the base action.
 */
package com.tds.xdg.pay.models;

import android.app.Activity;

import com.tds.xdg.pay.wallet.entities.PurchaseDetails;

import java.lang.ref.WeakReference;

/**
 * A receipt's upload changed state: Constants.OrderStatus.PROCESSING, FINISH or SUCCESS.
 */
public class TDSOrderUpdateAction extends TDSPurchaseUpdateAction {
    public final PurchaseDetails purchaseDetails;
    /**
     * Holds one of the Constants.OrderStatus values; nothing here checks that the int is in range.
     */
    public final int orderStatus;

    public TDSOrderUpdateAction(WeakReference<Activity> activityReference, PurchaseDetails purchaseDetails, int orderStatus) {
        super(activityReference);
        this.purchaseDetails = purchaseDetails;
        this.orderStatus = orderStatus;
    }
}
