/*
 * Google Play Billing stand-in (the Play Store can't be had here): the store's state, shared by
 * every BillingClient of the process. It starts with no products and nothing owned, and answers
 * unpaid: a launched purchase ends as cancelled by the user. Only a test's own call puts a product
 * or a purchase in it.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BillingStandIn {
    static final Map<String, ProductDetails> PRODUCTS = new ConcurrentHashMap<>();
    static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();
    static volatile boolean paying = false;

    private BillingStandIn() {
    }

    /** Puts a one-time product in the store. */
    public static void addProduct(String productId, String name, long priceAmountMicros, String currency) {
        PRODUCTS.put(productId, new ProductDetails(productId, name,
                new ProductDetails.OneTimePurchaseOfferDetails(priceAmountMicros, currency)));
    }

    /** From now on a launched purchase is paid (true) or cancelled (false, the start). */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** Puts an owned purchase in the store, as if bought before; "" is a promotion code's order id. */
    public static Purchase addOwnedPurchase(String productId, String orderId, String packageName) {
        Purchase purchase = new Purchase(orderId, packageName, productId, System.currentTimeMillis(),
                UUID.randomUUID().toString());
        OWNED.add(purchase);
        return purchase;
    }

    public static List<Purchase> owned() {
        return new ArrayList<>(OWNED);
    }

    /** Back to the start: no products, nothing owned, unpaid. */
    public static void reset() {
        PRODUCTS.clear();
        OWNED.clear();
        paying = false;
    }
}
