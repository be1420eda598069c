/*
 * Copies, through Builder, the fields needed to restore a store purchase out of a PurchaseDetails,
 * and keeps the source object for later use.
 */
package com.tds.xdg.core.component.payment.repay.entities;

import com.tds.xdg.pay.wallet.entities.PurchaseDetails;

/**
 * A store purchase as the game sees it: enough to restore it later.
 */
public class TDSGlobalTransactionInfo {
    public String orderId;
    public String productId;
    public String purchaseToken;
    public long purchaseTime;
    /** The purchase it was built from; not handed to the game. */
    private transient PurchaseDetails originPurchaseDetails;

    /**
     * Returns the source purchase, which transient keeps out of serialized copies. It is null on
     * any instance not made by Builder.
     */
    public PurchaseDetails getOriginPurchaseDetails() {
        return originPurchaseDetails;
    }

    public static class Builder {
        private final PurchaseDetails purchaseDetails;

        public Builder(PurchaseDetails purchaseDetails) {
            this.purchaseDetails = purchaseDetails;
        }

        /**
         * Copies orderId, productId, purchaseToken and purchaseTime as they are; each call makes a
         * new instance over the same PurchaseDetails.
         */
        public TDSGlobalTransactionInfo build() {
            TDSGlobalTransactionInfo info = new TDSGlobalTransactionInfo();
            info.orderId = purchaseDetails.orderId;
            info.productId = purchaseDetails.productId;
            info.purchaseToken = purchaseDetails.purchaseToken;
            info.purchaseTime = purchaseDetails.purchaseTime;
            info.originPurchaseDetails = purchaseDetails;
            return info;
        }
    }
}
