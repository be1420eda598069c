/*
 * Google Play Billing stand-in (the Play Store can't be had here). See BillingStandIn.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
