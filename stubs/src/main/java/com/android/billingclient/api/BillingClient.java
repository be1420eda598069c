/*
 * Google Play Billing stand-in (the Play Store can't be had here): a client over the store state
 * in BillingStandIn. Calls answer at once; a launched purchase's outcome reaches the
 * PurchasesUpdatedListener afterwards on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    private static final String TAG = "BillingStandIn";

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        Log.i(TAG, "connected");
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"),
                    new QueryProductDetailsResult(Collections.emptyList(), Collections.emptyList()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = BillingStandIn.PRODUCTS.get(product.productId);
            if (details != null && ProductType.INAPP.equals(product.productType)) {
                found.add(details);
            } else {
                unfetched.add(new UnfetchedProduct(product.productId, product.productType, UnfetchedProduct.PRODUCT_NOT_FOUND));
            }
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found, unfetched));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!ready) {
            responseListener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"),
                    Collections.emptyList());
            return;
        }
        // Only one-time products are sold here: a subscription query finds nothing.
        List<Purchase> purchases = ProductType.INAPP.equals(params.productType)
                ? BillingStandIn.owned() : new ArrayList<>();
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
    }

    /** Opens the purchase sheet; the outcome reaches the listener afterwards. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        if (params.productDetailsParamsList == null || params.productDetailsParamsList.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "no product");
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!BillingStandIn.PRODUCTS.containsKey(productId)) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "no such product");
        }
        Log.i(TAG, "purchase sheet for " + productId + ", account " + params.obfuscatedAccountId
                + ", profile " + params.obfuscatedProfileId);
        final BillingResult outcome;
        final List<Purchase> purchases;
        if (owns(productId)) {
            outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            purchases = null;
        } else if (BillingStandIn.paying) {
            Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), context.getPackageName(), productId,
                    System.currentTimeMillis(), UUID.randomUUID().toString());
            BillingStandIn.OWNED.add(purchase);
            outcome = result(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(purchase);
        } else {
            outcome = result(BillingResponseCode.USER_CANCELED, "User canceled.");
            purchases = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(outcome, purchases));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(params.getPurchaseToken());
        if (purchase == null) {
            responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"));
            return;
        }
        purchase.acknowledged = true;
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(params.getPurchaseToken());
        if (purchase == null) {
            responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.getPurchaseToken());
            return;
        }
        BillingStandIn.OWNED.remove(purchase);
        Log.i(TAG, "consumed " + purchase.getProducts().get(0));
        responseListener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.getPurchaseToken());
    }

    private static boolean owns(String productId) {
        for (Purchase purchase : BillingStandIn.OWNED) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private static Purchase find(String token) {
        for (Purchase purchase : BillingStandIn.OWNED) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }
}
