/*
 * Google Play Billing stand-in (the Play Store can't be had here). See BillingStandIn.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
