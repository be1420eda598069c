/*
 * Copies the fields of a billing Purchase into public fields that callers can read directly, and
 * keeps the Purchase itself in originPurchase. Builder reads every value in its constructor, and
 * build passes it to the public constructor, which copies each field across. Only the first
 * product id is kept, so a purchase that covers several products loses the others here.
 */
package com.tds.xdg.pay.wallet.entities;

import com.android.billingclient.api.Purchase;

public class PurchaseDetails {

    public String orderId;
    public String packageName;
    public String productId;
    public long purchaseTime;
    public String purchaseToken;
    public int purchaseState;
    /**
     * Developer specified string that contains supplemental information
     * about an order.
     */
    public String developerPayload;
    public boolean isAcknowledged;
    public boolean isAutoRenewing;
    /**
     * Holds a reference to the source Purchase, so calls that need the library object, such as
     * consuming it, can use it.
     */
    public Purchase originPurchase;

    /**
     * The private constructor is the only way to make an instance without a Builder, and it leaves
     * every field at its default.
     */
    private PurchaseDetails() {

    }

    /**
     * A plain copy of each field. The public fields can still be changed after construction.
     */
    public PurchaseDetails(Builder builder) {
        this.orderId = builder.orderId;
        this.packageName = builder.packageName;
        this.productId = builder.productId;
        this.purchaseTime = builder.purchaseTime;
        this.purchaseToken = builder.purchaseToken;
        this.purchaseState = builder.purchaseState;
        this.developerPayload = builder.developerPayload;
        this.isAcknowledged = builder.isAcknowledged;
        this.isAutoRenewing = builder.isAutoRenewing;
        this.originPurchase = builder.originPurchase;
    }


    public static class Builder {
        private String orderId;
        private String packageName;
        private String productId;
        private long purchaseTime;
        private String purchaseToken;
        private int purchaseState;
        private String developerPayload;
        private boolean isAcknowledged;
        private boolean isAutoRenewing;
        private Purchase originPurchase;

        public Builder(Purchase purchaseHistoryRecord) {
            orderId = purchaseHistoryRecord.getOrderId();
            packageName = purchaseHistoryRecord.getPackageName();
            // Assumes at least one product id. If getProducts is empty, get(0) throws
            // IndexOutOfBoundsException.
            productId = purchaseHistoryRecord.getProducts().get(0);
            purchaseTime = purchaseHistoryRecord.getPurchaseTime();
            purchaseToken = purchaseHistoryRecord.getPurchaseToken();
            purchaseState = purchaseHistoryRecord.getPurchaseState();
            developerPayload = purchaseHistoryRecord.getDeveloperPayload();
            isAcknowledged = purchaseHistoryRecord.isAcknowledged();
            isAutoRenewing = purchaseHistoryRecord.isAutoRenewing();
            originPurchase = purchaseHistoryRecord;
        }

        public PurchaseDetails build() {
            return new PurchaseDetails(this);
        }
    }


}
