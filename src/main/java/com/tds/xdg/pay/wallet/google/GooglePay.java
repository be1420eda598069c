/*
 * Wraps the Play Billing client behind IPay. init builds the client with this object as its
 * purchase listener and starts a single-threaded pipeline that acknowledges and then consumes
 * purchases. The query, acknowledge and consume calls each wrap a flow step in
 * PayFlowEnQueueOnSubscribe and PayFlowOnSubscribe, and when the client is not ready they chain
 * that step after connect(). Purchase results arrive in onPurchasesUpdated and are forwarded to
 * the subject passed to init, while consumePurchaseInBackground feeds purchased items into the
 * pipeline. init must run first, because the query methods call billingClient.isReady() without a
 * null check.
 */
package com.tds.xdg.pay.wallet.google;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.taptap.reactor.Observable;
import com.taptap.reactor.functions.Action1;
import com.taptap.reactor.functions.Func1;
import com.taptap.reactor.schedulers.Scheduler;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.reactor.subjects.PublishSubject;
import com.taptap.reactor.subjects.SerializedSubject;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.pay.wallet.IPay;
import com.tds.xdg.pay.wallet.entities.GoogleProductDetails;
import com.tds.xdg.pay.wallet.entities.IGoogleProductWrapper;
import com.tds.xdg.pay.wallet.entities.PayResult;
import com.tds.xdg.pay.wallet.entities.ProductDetailsWrapper;
import com.tds.xdg.pay.wallet.entities.PurchaseDetails;
import com.tds.xdg.pay.wallet.entities.PurchaseResultWrapper;
import com.tds.xdg.pay.wallet.google.exceptions.PayFlowException;
import com.tds.xdg.pay.wallet.google.flow.PayClientAcknowledge;
import com.tds.xdg.pay.wallet.google.flow.PayClientConnect;
import com.tds.xdg.pay.wallet.google.flow.PayClientConsume;
import com.tds.xdg.pay.wallet.google.flow.PayClientFetchProducts;
import com.tds.xdg.pay.wallet.google.flow.PayClientQueryPurchase;
import com.tds.xdg.pay.wallet.google.flow.PayFlowEnQueueOnSubscribe;
import com.tds.xdg.pay.wallet.google.flow.PayFlowOnSubscribe;
import com.tds.xdg.pay.wallet.google.models.ConsumePurchaseAction;
import com.tds.xdg.pay.wallet.google.models.GooglePurchaseUpdateAction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * {@link IPay 【Google支付】}
 */
public class GooglePay implements IPay, PurchasesUpdatedListener {
    /**
     * Stays null until init builds it; only isReady and connect check for null.
     */
    BillingClient billingClient = null;
    private final Application app;
    /**
     * Receives one GooglePurchaseUpdateAction per callback result from onPurchasesUpdated; it is
     * assigned only in init.
     */
    private PublishSubject<GooglePurchaseUpdateAction> purchaseUpdatePublishSubject;

    /**
     * The pipeline observes queued actions and their final results on this one worker thread, so
     * they are handled one after another, off the main thread.
     */
    private final Scheduler singleThreadScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    /**
     * Wrapped in SerializedSubject because onNext is called from two places:
     * consumePurchaseInBackground on the caller's thread and the retry handler on the worker
     * thread.
     */
    private final SerializedSubject<ConsumePurchaseAction, ConsumePurchaseAction> acknowledgeAndConsumeSubject = new SerializedSubject<>(PublishSubject.create());

    @SuppressWarnings("unused")
    private GooglePay() {
        this.app = null;
    }

    public GooglePay(Application application) {
        this.app = application;
    }

    @Override
    public void init(PublishSubject<GooglePurchaseUpdateAction> purchaseUpdatePublishSubject) {
        // Pending purchases are enabled for one-time products, so the listener can also report
        // purchases not yet in the PURCHASED state; consumePurchaseInBackground filters those out.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        // Lets the billing library re-establish a dropped service connection by itself.
        this.billingClient = BillingClient.newBuilder(getAppContext()).setListener(this).enablePendingPurchases(pendingPurchasesParams).enableAutoServiceReconnection().build();
        this.purchaseUpdatePublishSubject = purchaseUpdatePublishSubject;

        // Each action waits delay seconds, acknowledges if needed, consumes, and then waits delay
        // seconds again before logging. A first attempt from consumePurchaseInBackground has delay
        // 0 and runs at once. A retry carries 5, so it waits 5 s before the first request and
        // another 5 s before the success log.
        acknowledgeAndConsumeSubject.observeOn(singleThreadScheduler).subscribe(consume -> {
            TDSLogger.i("----ack & consume finished---- thread_id:" + Thread.currentThread().getId());
            Purchase purchase = consume.purchase;
            int delay = consume.delay;
            Observable<String> orderedObservable = Observable.just("wait").delay(delay, TimeUnit.SECONDS);
            Observable<String> observable;
            // An acknowledged purchase goes straight to consume; otherwise consume runs only after
            // acknowledge emits, and it receives the string emitted by the acknowledge step as its
            // token.
            if (purchase.isAcknowledged()) { // doesn't need acknowledge
                observable = orderedObservable
                        .flatMap(new Func1<String, Observable<? extends String>>() {
                            @Override
                            public Observable<? extends String> call(String s) {
                                return consumePurchase(purchase.getPurchaseToken());
                            }
                        });
            } else {
                observable = orderedObservable
                        .flatMap(new Func1<String, Observable<? extends String>>() {
                            @Override
                            public Observable<? extends String> call(String s) {
                                return acknowledgePurchase(purchase.getPurchaseToken());
                            }
                        })
                        .flatMap(this::consumePurchase);
            }
            // The same delay is applied a second time here, after acknowledge and consume have
            // finished.
            observable.delay(delay, TimeUnit.SECONDS)
                    .observeOn(singleThreadScheduler)
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            TDSLogger.i("----ack & consume success---- thread_id:" + Thread.currentThread().getId());
                            TDSLogger.i("is main thread:" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            TDSLogger.i("----ack & consume fail----");
                            // retry after 5 seconds unless the item is not owned or it is a developer error
                            if (throwable instanceof PayFlowException) {
                                PayFlowException ex = ((PayFlowException) throwable);
                                if (ex.getResultCode() != BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                                        && ex.getResultCode() != BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                                    acknowledgeAndConsumeSubject.onNext(new ConsumePurchaseAction(purchase, 5));
                                }
                            }
                        }
                    });
        }, throwable -> TDSLogger.i("----ack & consume finished---- fail:" + throwable.getMessage()));
    }

    @Override
    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    @Override
    public Observable<Object> connect() {
        TDSLogger.i("connect thread id:" + Thread.currentThread().getId());
        // When ready, it emits a new BillingResult only as a signal. The callers here flatMap on
        // it and ignore the value.
        if (billingClient != null && billingClient.isReady()) {
            return Observable.just(new BillingResult());
        } else {
            @SuppressWarnings("unchecked")
            PayFlowEnQueueOnSubscribe fs = new PayFlowEnQueueOnSubscribe<>(new PayClientConnect(billingClient));
            return Observable.create(new PayFlowOnSubscribe<>(fs));
        }
    }

    @Override
    public Context getAppContext() {
        return app;
    }

    /**
     * @param productIds id list
     */
    @Override
    public Observable<IGoogleProductWrapper> queryWithProducts(List<String> productIds) {
        // func is built once and used in both branches; when not ready, the fetch is subscribed
        // only after connect() emits.
        @SuppressWarnings("unchecked")
        PayFlowEnQueueOnSubscribe<IGoogleProductWrapper> fs = new PayFlowEnQueueOnSubscribe<>(new PayClientFetchProducts(billingClient, productIds));
        Observable.OnSubscribe<IGoogleProductWrapper> func = new PayFlowOnSubscribe<>(fs);
        // Readiness is checked when this method is called, not at subscription, so the branch is
        // fixed by the client's state at call time.
        if (billingClient.isReady()) {
            return Observable.create(func);
        } else {
            return connect().flatMap(new Func1<Object, Observable<IGoogleProductWrapper>>() {
                @Override
                public Observable<IGoogleProductWrapper> call(Object o) {
                    return Observable.create(func);
                }
            });
        }
    }

    @Override
    public Observable<PurchaseResultWrapper> queryPurchases(String skuType) {
        // A null or empty type falls back to INAPP.
        if (TextUtils.isEmpty(skuType)) {
            skuType = BillingClient.ProductType.INAPP;
        }

        @SuppressWarnings("unchecked")
        PayFlowEnQueueOnSubscribe<PurchaseResultWrapper> fs = new PayFlowEnQueueOnSubscribe<>(new PayClientQueryPurchase(billingClient, skuType));
        Observable.OnSubscribe<PurchaseResultWrapper> func = new PayFlowOnSubscribe<>(fs);
        if (billingClient.isReady()) {
            return Observable.create(func);
        } else {
            return connect().flatMap(new Func1<Object, Observable<? extends PurchaseResultWrapper>>() {
                @Override
                public Observable<? extends PurchaseResultWrapper> call(Object o) {
                    return Observable.create(func);
                }
            });
        }
    }

    /**
     * Public so the pipeline in init can use it as a method reference; it follows the same
     * ready-or-connect pattern as the queries.
     */
    public Observable<String> consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

        @SuppressWarnings("unchecked") PayFlowEnQueueOnSubscribe<String> fs = new PayFlowEnQueueOnSubscribe<>(new PayClientConsume(billingClient, consumeParams));
        Observable.OnSubscribe<String> func = new PayFlowOnSubscribe<>(fs);
        if (billingClient.isReady()) {
            return Observable.create(func);
        } else {
            return connect().flatMap(o -> Observable.create(func));
        }
    }


    public Observable<String> acknowledgePurchase(String purchaseToken) {
        // Despite the variable name, these are acknowledge parameters, passed to
        // PayClientAcknowledge.
        AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();

        @SuppressWarnings("unchecked") PayFlowEnQueueOnSubscribe<String> fs = new PayFlowEnQueueOnSubscribe<>(new PayClientAcknowledge(billingClient, consumeParams));
        Observable.OnSubscribe<String> func = new PayFlowOnSubscribe<>(fs);
        if (billingClient.isReady()) {
            return Observable.create(func);
        } else {
            return connect().flatMap(o -> Observable.create(func));
        }
    }

    @Override
    public Observable<GoogleProductDetails> queryWithProduct(final String productId) {
        // Only the first ProductDetails is used. A wrapper of another type, or a null or empty
        // list, becomes a TDSGlobalError with code -1.
        return queryWithProducts(java.util.Collections.singletonList(productId)).flatMap(new Func1<IGoogleProductWrapper, Observable<? extends GoogleProductDetails>>() {
            @Override
            public Observable<? extends GoogleProductDetails> call(IGoogleProductWrapper googleProductWrapper) {
                if (googleProductWrapper instanceof ProductDetailsWrapper) {
                    ProductDetailsWrapper wrapper = (ProductDetailsWrapper) googleProductWrapper;
                    if (wrapper.list != null && !wrapper.list.isEmpty()) {
                        return Observable.just(GoogleProductDetails.newBuilder(wrapper.list.get(0)).build());
                    }
                }

                String message = "query by product id: \"" + productId + "\" find empty ProductDetails, please check!";
                TDSLogger.e(message);
                return Observable.error(new TDSGlobalError(-1, message));
            }
        });
    }

    @Override
    public Observable<PayResult> startPayWithProduct(Activity activity, String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        return queryWithProducts(java.util.Collections.singletonList(productId)).flatMap(new Func1<IGoogleProductWrapper, Observable<? extends PayResult>>() {
            @Override
            public Observable<? extends PayResult> call(IGoogleProductWrapper googleProductWrapper) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                // The account id is set only when it is non-empty, and the profile id is
                // considered only then. For example, ("", "p1") sets neither value.
                if (obfuscatedAccountId != null && !TextUtils.isEmpty(obfuscatedAccountId)) {
                    TDSLogger.i("startPayWithProduct userId:" + obfuscatedAccountId);
                    builder.setObfuscatedAccountId(obfuscatedAccountId);
                    if (!TextUtils.isEmpty(obfuscatedProfileId)) {
                        TDSLogger.i("startPayWithProduct obfuscatedProfileId:" + obfuscatedProfileId);
                        builder.setObfuscatedProfileId(obfuscatedProfileId);
                    }
                }

                // Builds one ProductDetailsParams for each details object returned for the single
                // requested id.
                if (googleProductWrapper instanceof ProductDetailsWrapper) {
                    ProductDetailsWrapper wrapper = (ProductDetailsWrapper) googleProductWrapper;
                    if (wrapper.list != null && !wrapper.list.isEmpty()) {
                        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>(wrapper.list.size());
                        for (com.android.billingclient.api.ProductDetails productDetail : wrapper.list) {
                            list.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetail).build());
                        }

                        builder.setProductDetailsParamsList(list);
                        // This result only tells whether the purchase screen launched; the
                        // purchase outcome arrives later through onPurchasesUpdated.
                        com.android.billingclient.api.BillingResult result = billingClient.launchBillingFlow(activity, builder.build());
                        TDSLogger.i("billingResult:" + result.getDebugMessage() + " code:" + result.getResponseCode());
                        return Observable.just(new PayResult(result));
                    }
                } else {
                    // Reached only for wrapper types other than ProductDetailsWrapper. A
                    // ProductDetailsWrapper with a null or empty list falls through to the "empty"
                    // error below.
                    String message = "start pay with product id: \"" + productId + "\" return unknown product wrapper";
                    TDSLogger.e(message);
                    return Observable.error(new TDSGlobalError(-1, message));
                }

                String message = "start pay with product id: \"" + productId + "\" find empty ProductDetails, please check!";
                TDSLogger.e(message);
                return Observable.error(new TDSGlobalError(-1, message));
            }
        });
    }

    @Override
    public Observable<List<PurchaseDetails>> queryRestoredPurchases() {
        // Restores only INAPP purchases; a null purchasesList yields an empty list instead of an
        // error.
        return queryPurchases(BillingClient.ProductType.INAPP).map(new Func1<PurchaseResultWrapper, List<PurchaseDetails>>() {

            @Override
            public List<PurchaseDetails> call(PurchaseResultWrapper r) {
                List<PurchaseDetails> list = new ArrayList<>();
                if (r.purchasesList != null) {
                    for (com.android.billingclient.api.Purchase rc : r.purchasesList) {
                        list.add(new PurchaseDetails.Builder(rc).build());
                    }

                }
                return list;
            }
        });
    }

    /**
     * Google Play callback after user buy product.
     */

    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        // OK with a purchase list emits one action per purchase. OK with a null list skips to the
        // last branch and emits a single action with a null purchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            TDSLogger.i("------ purchase success ------");
            for (Purchase purchase : purchases) {
                TDSLogger.i("purchase success:[" + purchase.toString() + "]");
                purchaseUpdatePublishSubject.onNext(new GooglePurchaseUpdateAction(billingResult, purchase));
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            TDSLogger.i("------ purchase user canceled ------");
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    TDSLogger.i("purchase user other:[" + purchase.toString() + "]");
                }
            }
            purchaseUpdatePublishSubject.onNext(new GooglePurchaseUpdateAction(billingResult, null));
        } else {
            // Handle any other error codes.
            TDSLogger.i("------ handle any other error codes ------" + billingResult.getDebugMessage() + ", code:" + billingResult.getResponseCode());
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    TDSLogger.i("purchase user other:[" + purchase.toString() + "]");
                }
            }
            purchaseUpdatePublishSubject.onNext(new GooglePurchaseUpdateAction(billingResult, null));
        }
    }

    @Override
    public void consumePurchaseInBackground(com.android.billingclient.api.Purchase purchase) {
        TDSLogger.i("consumePurchaseInBackground:" + purchase.getPurchaseToken() + " purchase state:" + purchase.getPurchaseState());
        // Only PURCHASED purchases are queued; pending or unspecified ones are logged and ignored
        // here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            TDSLogger.i("consumePurchaseInBackground 111");
            // The first attempt uses delay 0; only the retry path in init queues a delay of 5.
            acknowledgeAndConsumeSubject.onNext(new ConsumePurchaseAction(purchase, 0));
        }
    }
}
