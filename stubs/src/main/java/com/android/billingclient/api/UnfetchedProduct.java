/*
 * Google Play Billing stand-in (the Play Store can't be had here). See BillingStandIn.
 */
package com.android.billingclient.api;

public final class UnfetchedProduct {
    /** The store has no such product. */
    public static final int PRODUCT_NOT_FOUND = 3;

    private final String productId;
    private final String productType;
    private final int statusCode;

    UnfetchedProduct(String productId, String productType, int statusCode) {
        this.productId = productId;
        this.productType = productType;
        this.statusCode = statusCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
