/*
 * Defines the contract for a payment channel. The caller first calls init with an update emitter
 * and connects until isReady. It can then query products, start a purchase from an Activity, query
 * owned or restored purchases, and consume a purchase. Every asynchronous step returns an
 * Observable, and purchase updates are pushed through the emitter given to init.
 */
package com.tds.xdg.pay.wallet;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.taptap.reactor.Observable;
import com.taptap.reactor.subjects.PublishSubject;
import com.tds.xdg.pay.wallet.entities.GoogleProductDetails;
import com.tds.xdg.pay.wallet.entities.IGoogleProductWrapper;
import com.tds.xdg.pay.wallet.entities.PayResult;
import com.tds.xdg.pay.wallet.entities.PurchaseDetails;
import com.tds.xdg.pay.wallet.entities.PurchaseResultWrapper;
import com.tds.xdg.pay.wallet.google.models.GooglePurchaseUpdateAction;

import java.util.List;

public interface IPay {

    Context getAppContext();

    /**
     * 初始化支付依赖！
     *
     * @param payUpdateEmitter 支付更新发射器 请使用不带缓存的PublishSubject
     */
    void init(PublishSubject<GooglePurchaseUpdateAction> payUpdateEmitter);

    boolean isReady();

    /**
     * Emits an untyped Object on connection, so callers should only rely on whether it succeeds or
     * fails.
     */
    Observable<Object> connect();

    Observable<IGoogleProductWrapper> queryWithProducts(List<String> productIds);

    Observable<GoogleProductDetails> queryWithProduct(String productId);

    /**
     * The last three arguments are plain Strings that are passed on in this order, and
     * implementations may name them differently.
     */
    Observable<PayResult> startPayWithProduct(Activity activity,
                                              String productId,
                                              String description,
                                              String productToken);

    Observable<PurchaseResultWrapper> queryPurchases(String productType);

    Observable<List<PurchaseDetails>> queryRestoredPurchases();

    /**
     * Returns nothing, so the caller gets no result or error back from the consume.
     */
    void consumePurchaseInBackground(Purchase purchase);
}
