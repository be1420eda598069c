/*
 * Holds the single, final BillingResult from launching a purchase; its response code carries the
 * outcome.
 */
package com.tds.xdg.pay.wallet.entities;

import com.android.billingclient.api.BillingResult;

/**
 * Whether the purchase sheet opened.
 */
public class PayResult {
    public final BillingResult billingResult;

    public PayResult(BillingResult billingResult) {
        this.billingResult = billingResult;
    }
}
