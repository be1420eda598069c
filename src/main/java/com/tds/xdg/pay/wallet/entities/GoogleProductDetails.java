/*
 * Takes a snapshot of a billing library ProductDetails as plain, null-tolerant fields. Builder
 * reads everything from the source once in its constructor, keeps only the non-null one-time
 * offers, and makes them an unmodifiable list. build then copies the values into a new instance.
 * toString gives back the source's own text, and callers who want one price can use the first
 * offer.
 */
package com.tds.xdg.pay.wallet.entities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleProductDetails {

    @Nullable
    private String description;
    @Nullable
    private String name;
    @Nullable
    private String productId;
    @Nullable
    private String productType;
    @Nullable
    private String title;
    @NonNull
    private List<GoogleOneTimePurchaseOfferDetails> oneTimePurchaseOfferDetailsList = Collections.emptyList();

    /**
     * Holds the source ProductDetails' toString, which toString below returns.
     */
    private String originString;

    private GoogleProductDetails() {
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @NonNull
    public List<GoogleOneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        return oneTimePurchaseOfferDetailsList;
    }

    /**
     * Returns only the first offer. For example, with offers priced 1.99 USD and 2.99 USD it
     * returns the 1.99 one, and with no offers it returns null.
     */
    @Nullable
    public GoogleOneTimePurchaseOfferDetails getGoogleOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetailsList.isEmpty() ? null : oneTimePurchaseOfferDetailsList.get(0);
    }

    public static Builder newBuilder(ProductDetails productDetails) {
        return new Builder(productDetails);
    }

    @Override
    public String toString() {
        return originString;
    }

    public static class Builder {

        @Nullable
        private final String description;

        @Nullable
        private final String name;

        @Nullable
        private final String productId;

        @Nullable
        private final String productType;

        @Nullable
        private final String title;

        @NonNull
        private final List<GoogleOneTimePurchaseOfferDetails> oneTimePurchaseOfferDetailsList;

        private final String originString;

        /**
         * All reading of the source happens here, so later changes to the ProductDetails object do
         * not reach a GoogleProductDetails that was already built.
         */
        private Builder(ProductDetails productDetails) {
            description = productDetails.getDescription();
            name = productDetails.getName();
            productId = productDetails.getProductId();
            productType = productDetails.getProductType();
            title = productDetails.getTitle();
            List<OneTimePurchaseOfferDetails> offerDetailsLis = productDetails.getOneTimePurchaseOfferDetailsList();
            // A null offer list and an empty one are treated the same and both leave an empty
            // list.
            if (offerDetailsLis != null && !offerDetailsLis.isEmpty()) {
                List<GoogleOneTimePurchaseOfferDetails> tempList = new ArrayList<>(offerDetailsLis.size());
                for (OneTimePurchaseOfferDetails item : offerDetailsLis) {
                    // Null entries are dropped, so the result can be shorter than the source.
                    // Three offers with one null give a list of two.
                    if (item != null) {
                        tempList.add(new GoogleOneTimePurchaseOfferDetails(item));
                    }
                }
                // Wrapped as unmodifiable, so every instance built from this Builder can share it
                // without any of them changing it.
                oneTimePurchaseOfferDetailsList = Collections.unmodifiableList(tempList);
            } else {
                oneTimePurchaseOfferDetailsList = Collections.emptyList();
            }
            originString = productDetails.toString();
        }

        /**
         * Can be called more than once. Each call returns a new object with the same values and
         * the same shared offer list.
         */
        public GoogleProductDetails build() {
            GoogleProductDetails googleProductDetails = new GoogleProductDetails();
            googleProductDetails.description = description;
            googleProductDetails.name = name;
            googleProductDetails.productId = productId;
            googleProductDetails.productType = productType;
            googleProductDetails.title = title;
            googleProductDetails.oneTimePurchaseOfferDetailsList = oneTimePurchaseOfferDetailsList;
            googleProductDetails.originString = originString;
            return googleProductDetails;
        }
    }

    public static class GoogleOneTimePurchaseOfferDetails {

        @NonNull
        private final String formattedPrice; // 当前节点售价格，比如10.00USD,

        /**
         * For example, 1990000 micros is 1.99 in the offer's currency.
         */
        private final long priceAmountMicros; // 当前节点售价格= priceAmountMicros/1000000

        @NonNull
        private final String priceCurrencyCode; //货币种类 USD等，

        /**
         * Copies the three values straight from the billing offer, so their null safety depends on
         * what that offer returns.
         */
        public GoogleOneTimePurchaseOfferDetails(OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
            formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
            priceAmountMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
            priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
        }

        @NonNull
        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        @NonNull
        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
