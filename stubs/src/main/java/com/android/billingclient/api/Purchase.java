/*
 * Google Play Billing stand-in (the Play Store can't be had here). See BillingStandIn.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final String packageName;
    private final String productId;
    private final long purchaseTime;
    private final String purchaseToken;
    volatile boolean acknowledged;

    Purchase(String orderId, String packageName, String productId, long purchaseTime, String purchaseToken) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always PURCHASED and never PENDING here, unlike Play Billing.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getDeveloperPayload() {
        return "";
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return false;
    }

    @Override
    public String toString() {
        return "Purchase{orderId=" + orderId + ", productId=" + productId + ", purchaseToken=" + purchaseToken
                + ", acknowledged=" + acknowledged + "}";
    }
}
