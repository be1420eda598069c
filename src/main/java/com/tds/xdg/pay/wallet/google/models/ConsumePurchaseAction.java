/*
 * An immutable pair of a Play purchase and the delay, in seconds, before it is handled.
 */
package com.tds.xdg.pay.wallet.google.models;

import com.android.billingclient.api.Purchase;

/**
 * A purchase to acknowledge and consume, after delay seconds.
 */
public class ConsumePurchaseAction {
    public final Purchase purchase;
    public final int delay;

    public ConsumePurchaseAction(Purchase purchase, int delay) {
        this.purchase = purchase;
        this.delay = delay;
    }
}
