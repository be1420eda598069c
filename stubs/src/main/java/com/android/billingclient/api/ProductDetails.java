/*
 * Google Play Billing stand-in (the Play Store can't be had here). See BillingStandIn.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String name;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String name, OneTimePurchaseOfferDetails offer) {
        this.productId = productId;
        this.name = name;
        this.offer = offer;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return BillingClient.ProductType.INAPP;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    /**
     * Title and description both return the name here, where Play Billing gives each its own text.
     */
    public String getDescription() {
        return name;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        return offer == null ? null : Collections.singletonList(offer);
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", name=" + name + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        /**
         * Gives two decimals and then the code, e.g. 1990000 micros with USD gives 1.99USD; Play
         * Billing gives a localized price string instead.
         */
        public String getFormattedPrice() {
            return String.format(java.util.Locale.US, "%.2f%s", priceAmountMicros / 1e6, priceCurrencyCode);
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
