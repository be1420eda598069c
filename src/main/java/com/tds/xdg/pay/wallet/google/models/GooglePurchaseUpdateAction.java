/*
 * Both fields are final and set once. purchase must be checked for null before use, since only a
 * paid result carries one.
 */
package com.tds.xdg.pay.wallet.google.models;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

/**
 * Google Play's answer to a launched purchase; purchase is null unless it was paid.
 */
public class GooglePurchaseUpdateAction {
    public final BillingResult billingResult;
    public final Purchase purchase;

    public GooglePurchaseUpdateAction(BillingResult billingResult, Purchase purchase) {
        this.billingResult = billingResult;
        this.purchase = purchase;
    }
}
