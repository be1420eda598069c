/*
 * Carries the game order whose re-uploaded receipt was taken. The activity reference sits in the
 * TDSPurchaseUpdateAction base.
 */
package com.tds.xdg.pay.models;

import android.app.Activity;

import com.tds.xdg.pay.wallet.entities.OrderInfo;

import java.lang.ref.WeakReference;

/**
 * A receipt uploaded again later was taken by the backend.
 */
public class TDSInternalOrderUpdateAction extends TDSPurchaseUpdateAction {
    public final OrderInfo orderInfo;

    public TDSInternalOrderUpdateAction(WeakReference<Activity> activityReference, OrderInfo orderInfo) {
        super(activityReference);
        this.orderInfo = orderInfo;
    }
}
