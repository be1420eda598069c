/*
 * Singleton that runs Google Play in-app payments against a game payment server. payWithProduct
 * claims a single payment slot, connects the wallet, asks the server (checkPay) whether the
 * product may be bought, and launches the billing flow. The purchase result comes back later
 * through purchaseUpdatePublishSubject, which is handed to WalletManager in init.
 * listenToPurchaseUpdate sends that result to submitOrder, which uploads the receipt through
 * PaymentService and consumes the purchase once the server accepts it. A failed upload is queued
 * on dealLegacyOrderPublishSubject and retried every five seconds by submitOrderInternal. The
 * payment flows share paymentInProgress, paymentCallback, processingPurchaseMap and
 * promotionTokenSet, and most entry points require init to have run first.
 */
package com.tds.xdg.pay;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.taptap.reactor.Observable;
import com.taptap.reactor.functions.Action0;
import com.taptap.reactor.functions.Func1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.reactor.subjects.PublishSubject;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.pay.constants.Constants;
import com.tds.xdg.pay.entities.CheckPayResult;
import com.tds.xdg.pay.entities.InlineWebPayOrderResult;
import com.tds.xdg.pay.entities.InlineWebPayResultInfo;
import com.tds.xdg.pay.entities.LegacyOrder;
import com.tds.xdg.pay.entities.SubmitOrderResult;
import com.tds.xdg.pay.entities.XDGPurchaseEventParametersBean;
import com.tds.xdg.pay.models.PaymentService;
import com.tds.xdg.pay.models.TDSInternalOrderUpdateAction;
import com.tds.xdg.pay.models.TDSOrderUpdateAction;
import com.tds.xdg.pay.models.TDSPurchasePrepareAction;
import com.tds.xdg.pay.models.TDSPurchaseUpdateAction;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.WalletManager;
import com.tds.xdg.pay.wallet.entities.GoogleProductDetails;
import com.tds.xdg.pay.wallet.entities.IGoogleProductWrapper;
import com.tds.xdg.pay.wallet.entities.OrderInfo;
import com.tds.xdg.pay.wallet.entities.PayResult;
import com.tds.xdg.pay.wallet.entities.ProductDetailsWrapper;
import com.tds.xdg.pay.wallet.entities.PurchaseDetails;
import com.tds.xdg.pay.wallet.entities.PurchaseResultWrapper;
import com.tds.xdg.pay.wallet.entities.RefundDetails;
import com.tds.xdg.pay.wallet.entities.RefundDetailsWrapper;
import com.tds.xdg.pay.wallet.exceptions.NoPaymentCallbackException;
import com.tds.xdg.pay.wallet.google.models.DealLegacyOrderAction;
import com.tds.xdg.pay.wallet.google.models.GooglePurchaseUpdateAction;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Payment entrance
 */
public class TDSGlobalPaymentComponent {
    /**
     * lostOrderSupply throws a RuntimeException with this exact message when it finds no purchase
     * to claim. Its error handler matches on the message to report PURCHASE_PROCESSING instead of
     * a generic ERROR.
     */
    private static final String NO_PURCHASE = "no purchase";

    /**
     * Initialization-on-demand holder. The JVM creates INSTANCE during class initialization on the
     * first getInstance call, so exactly one instance exists and no explicit locking is needed.
     */
    private static class Holder {
        private static final TDSGlobalPaymentComponent INSTANCE = new TDSGlobalPaymentComponent();
    }

    public static TDSGlobalPaymentComponent getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Set by the first init call. Every later init returns early, so the wallet, service and
     * config are never replaced. Most public entry points check this flag and fail fast when it is
     * false.
     */
    public boolean initialized = false;
    private ComponentConfig componentConfig;
    /**
     * Optional outbound channel for prepare, order and internal-update actions. Only the
     * two-argument init sets it; while it is null, publishUpdate drops every action.
     */
    private PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject = null;
    private WalletManager walletManager;
    private PaymentService paymentService;
    /**
     * Holds the purchase tokens of submissions whose Google order id was empty. checkPromotion
     * refuses a purchase whose token is in this set, and the error path of submitOrder removes the
     * token again.
     */
    private final Set<String> promotionTokenSet = new HashSet<>();
    /**
     * Maps purchase token to an order id string. lostOrderSupply stores orderInfo.orderId here,
     * and submitOrder stores an empty string. A token present here counts as being submitted right
     * now. A ConcurrentHashMap is used because lostOrderSupply writes it on a worker thread while
     * the main thread reads it.
     */
    private final Map<String, String> processingPurchaseMap = new ConcurrentHashMap<>();
    /**
     * True from a successful acquirePayment until finishPayment. While it is true, further
     * payWithProduct calls are refused.
     */
    private final AtomicBoolean paymentInProgress = new AtomicBoolean(false);
    /**
     * Activity of the latest payWithProduct, held weakly so the component does not keep it alive.
     * It is passed along in every published update action.
     */
    private WeakReference<Activity> currentPayActivityReference;
    /**
     * Callback of the payment in flight. The purchase-update listener routes Google results to it,
     * and submitOrder sets it before uploading.
     */
    private TDSGlobalPaymentCallback<Object> paymentCallback;
    /**
     * Price of the product in the latest submitOrder, in whole currency units with two decimals.
     * Together with skuDetailsCurrency it is reset to 0 and "USD" at the start of each submitOrder
     * and reported in the success event.
     */
    private double skuDetailsPrice = 0;
    private String skuDetailsCurrency = "USD";

    /**
     * Given to WalletManager in init. It carries each Google purchase result (a billing result
     * plus a purchase) to listenToPurchaseUpdate.
     */
    private PublishSubject<GooglePurchaseUpdateAction> purchaseUpdatePublishSubject = PublishSubject.create();
    /**
     * Queue of receipts whose upload failed. listenToLegacyOrder resubmits each one five seconds
     * after it is queued, and submitOrderInternal queues it again on failure. As a result, retries
     * continue until the server answers with status 0.
     */
    private PublishSubject<DealLegacyOrderAction> dealLegacyOrderPublishSubject = PublishSubject.create();

    public ComponentConfig getComponentConfig() {
        return componentConfig;
    }

    /**
     * Codes passed to callbacks inside TDSGlobalPaymentResult. Zero is success, negative values
     * are failures, and positive values report a cancel or a payment that is already being
     * handled.
     */
    public static class PaymentResponseCode {

        public static final int OK = 0;
        public static final int ERROR = -1;
        public static final int NETWORK_ERROR = -2;
        public static final int ORDER_ERROR = -3;
        public static final int PURCHASE_FATAL_ERROR = -4;
        public static final int USER_CANCEL = 1;
        public static final int PURCHASE_PROCESSING = 2;
        public static final int PURCHASE_LOST = 3;
    }

    /**
     * Order type values sent to the server. payWithProduct always uses TYPE_NORMAL for checkPay,
     * while submitOrder forwards whatever type the caller's OrderInfo carries.
     */
    public static class OrderType {
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_REFUND = 1;
        public static final int SUB_TYPE_NORMAL = 0;
        public static final int SUB_TYPE_LOST = 1;
    }

    /**
     * These strings match the Google Play Billing product types and are passed directly to
     * walletManager.queryPurchases.
     */
    public static class SkuType {
        public static final String TYPE_INAPP = "inapp";
        public static final String TYPE_SUBS = "subs";
    }

    public static class RepaymentStatus {
        public static final String SUPPLYING = "supplying";
        public static final String REFUND = "refund";
    }

    /**
     * Atomically claims the single payment slot; compareAndSet succeeds only when no payment is
     * running. A second caller gets PURCHASE_PROCESSING on its callback and false in return, so it
     * must stop. The slot stays with the first caller until finishPayment.
     */
    private boolean acquirePayment(TDSGlobalPaymentCallback<Object> callback) {
        if (paymentInProgress.compareAndSet(false, true)) {
            return true;
        }
        if (callback != null) {
            callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.PURCHASE_PROCESSING, "Payment is already in progress, please do not call repeatedly."), null);
        }
        return false;
    }

    /**
     * Hands an update to the SDK. After the single-argument init there is no subject, and nothing
     * is sent.
     */
    private void publishUpdate(TDSPurchaseUpdateAction action) {
        if (tdsPurchaseUpdatePublishSubject != null) {
            tdsPurchaseUpdatePublishSubject.onNext(action);
        }
    }

    /**
     * Always releases the slot. paymentCallback is cleared only when it is still the callback
     * passed in, so a finish from an older flow does not drop a newer payment's callback.
     */
    private void finishPayment(TDSGlobalPaymentCallback<Object> callback) {
        paymentInProgress.set(false);
        if (paymentCallback == callback) {
            paymentCallback = null;
        }
    }

    /**
     * A null or empty token is ignored. ConcurrentHashMap.remove would throw on a null key.
     */
    private void clearProcessingPurchase(String purchaseToken) {
        if (!TextUtils.isEmpty(purchaseToken)) {
            processingPurchaseMap.remove(purchaseToken);
        }
    }

    /**
     * Returns false for a null purchase. Otherwise it returns true only when the purchase's
     * product list includes productId.
     */
    private boolean containsProduct(Purchase purchase, String productId) {
        return purchase != null && purchase.getProducts().contains(productId);
    }

    /**
     * Builds an ERROR result whose message contains the numeric billing code and, when present,
     * the debug text. For example, code 6 with debug text "x" produces a message ending in
     * "BillingResponseCode=6, x".
     */
    private TDSGlobalPaymentResult createBillingOtherErrorResult(BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String msg = "其它错误: " + "BillingResponseCode=" + code;
        if (!TextUtils.isEmpty(debugMessage)) {
            msg += ", " + debugMessage;
        }
        return new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, msg);
    }

    /**
     * Builds the "serverId_roleId" string passed to the billing flow. It returns "" when orderInfo
     * is null or both parts are empty. If only one part is present, the other side stays empty:
     * serverId "s1" with a null roleId gives "s1_".
     */
    private String getObfuscatedProfileId(OrderInfo orderInfo) {
        if (orderInfo == null) {
            return "";
        }
        String zoneId = TextUtils.isEmpty(orderInfo.serverId) ? "" : orderInfo.serverId;
        String roleId = TextUtils.isEmpty(orderInfo.roleId) ? "" : orderInfo.roleId;
        if (TextUtils.isEmpty(zoneId) && TextUtils.isEmpty(roleId)) {
            return "";
        }
        return zoneId + "_" + roleId;
    }

    /**
     * config.context() must be an Application, because it is cast directly. The purchase subject
     * is handed to the wallet first, then config and service are stored, and finally both
     * listeners subscribe.
     */
    public void init(ComponentConfig config) {
        if (initialized) {
            return;
        }
        // The flag is set before any setup, so a repeated call returns early even while this one
        // is still running.
        initialized = true;
        /**
         * Initialize wallet
         */
        walletManager = WalletManager.getInstance((Application) config.context());
        // From here on, the wallet pushes every Google purchase result into
        // purchaseUpdatePublishSubject.
        walletManager.init(purchaseUpdatePublishSubject);
        this.componentConfig = config;
        /**
         * Initialize paymentService
         */
        paymentService = new PaymentService(config.host());
        listenToPurchaseUpdate();
        listenToLegacyOrder();
    }

    /**
     * The subject is assigned before init(config) runs. If the component was already initialized,
     * init returns early but the new subject still replaces the old one.
     */
    public void init(ComponentConfig config, PublishSubject<TDSPurchaseUpdateAction> actionPublishSubject) {
        this.tdsPurchaseUpdatePublishSubject = actionPublishSubject;
        init(config);
    }

    /**
     * Handles Google purchase results on the main thread. When no paymentCallback is set, it only
     * logs. OK submits the purchase, ITEM_ALREADY_OWNED looks for the owned purchase via
     * lostOrderSupply, and every other code is reported and the slot released.
     */
    private void listenToPurchaseUpdate() {
        purchaseUpdatePublishSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(action -> {
                    Purchase purchase = action.purchase;
                    TDSLogger.i("---- listenToPurchaseUpdate ----");
                    if (null != paymentCallback) {
                        if (action.billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            TDSLogger.i("listenToPurchaseUpdate BillingResponseCode.OK");
                            // The purchase must contain the product in the callback's
                            // originOrderInfo. A purchase for another product, or a callback
                            // without order info, is reported as ERROR instead of submitted.
                            if (paymentCallback.originOrderInfo != null && containsProduct(purchase, paymentCallback.originOrderInfo.productId)) {
                                submitOrder(new PurchaseDetails.Builder(purchase).build(), paymentCallback, false);
                            } else {
                                paymentCallback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, "其它错误"), null);
                                finishPayment(paymentCallback);
                            }
                        } else if (action.billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            TDSLogger.i("listenToPurchaseUpdate BillingResponseCode.USER_CANCELED");
                            paymentCallback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.USER_CANCEL, "用户取消"), null);
                            finishPayment(paymentCallback);
                        } else if (action.billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            TDSLogger.i("listenToPurchaseUpdate BillingResponseCode.ITEM_ALREADY_OWNED");
                            // The slot stays held here. lostOrderSupply, or the submitOrder it
                            // calls, releases it on each outcome.
                            lostOrderSupply(paymentCallback);
                        } else {
                            int responseCode = action.billingResult.getResponseCode();
                            paymentCallback.onPaymentCallbackReal(createBillingOtherErrorResult(action.billingResult), null);
                            TDSLogger.i("listenToPurchaseUpdate BillingResponseCode Other Error:" + responseCode);
                            finishPayment(paymentCallback);
                        }
                    } else {
                        TDSLogger.i("不该出现的异常");
                    }
                }, throwable -> {
                    if (throwable instanceof NoPaymentCallbackException) {
                        // do nothing
                    }
                    // The failed update ends this subscription: release the payment and listen again.
                    TDSLogger.e("listenToPurchaseUpdate error: " + throwable);
                    finishPayment(paymentCallback);
                    listenToPurchaseUpdate();
                });
    }

    /**
     * Each queued legacy order is delayed five seconds, then resubmitted on the main thread. An
     * error on the subject itself is rethrown wrapped in a RuntimeException.
     */
    private void listenToLegacyOrder() {
        dealLegacyOrderPublishSubject
                .delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action -> submitOrderInternal(action.legacyOrder), throwable -> {
                    throw new RuntimeException(throwable);
                });
    }

    /**
     * Resubmits a stored receipt without any callback, and it does not touch the payment slot or
     * processingPurchaseMap. It looks up the product's currency, which stays "" when there is no
     * one-time offer, and uploads the receipt with the stored order values. On status 0 it
     * publishes an internal update and consumes the purchase. On any other status, or an error, it
     * requeues the order, which gives another attempt five seconds later.
     */
    private void submitOrderInternal(LegacyOrder legacyOrder) {
        final PurchaseDetails purchaseDetails = legacyOrder.purchaseDetails;
        final OrderInfo orderInfo = legacyOrder.orderInfo;
        TDSLogger.i("-------begin submitOrderInternal---------");
        walletManager.queryWithProduct(purchaseDetails.productId)
                .flatMap(new Func1<GoogleProductDetails, Observable<SubmitOrderResult>>() {
                    @Override
                    public Observable<SubmitOrderResult> call(GoogleProductDetails googleProductDetails) {
                        String currencyCode = "";
                        if (googleProductDetails != null) {
                            GoogleProductDetails.GoogleOneTimePurchaseOfferDetails googleOneTimePurchaseOfferDetails = googleProductDetails.getGoogleOneTimePurchaseOfferDetails();
                            if (googleOneTimePurchaseOfferDetails != null) {
                                currencyCode = googleOneTimePurchaseOfferDetails.getPriceCurrencyCode();
                            }
                        }
                        return submitOrder(
                                purchaseDetails.orderId,
                                purchaseDetails.purchaseToken,
                                orderInfo.orderType,
                                orderInfo.subOrderType,
                                orderInfo.orderId,
                                purchaseDetails.productId,
                                currencyCode,
                                orderInfo.gameOrderId,
                                orderInfo.serverId,
                                orderInfo.ext,
                                orderInfo.roleId
                        );
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.status == 0) {
                        publishUpdate(new TDSInternalOrderUpdateAction(currentPayActivityReference, legacyOrder.orderInfo));
                        // Consumption happens only after the server accepted the receipt. Until
                        // then, the purchase stays owned and can be found and submitted again.
                        walletManager.consumePurchaseInBackground(purchaseDetails.originPurchase);
                    } else {
                        dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, purchaseDetails)));
                    }
                }, throwable -> {
                    dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, purchaseDetails)));
                });
    }

    /**
     * Solve the problem of missing single supply
     *
     * @param callback The callback function triggered after item consumption and billing is completed
     */
    public void lostOrderSupply(TDSGlobalPaymentCallback<Object> callback) {
        if (!initialized) {
            TDSLogger.i("------paycomponent not inited------");
            callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, "支付模块未初始化"), null);
            finishPayment(callback);
            return;
        }
        publishUpdate(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.START));
        final OrderInfo orderInfo = callback.originOrderInfo;
        walletManager.queryPurchases(SkuType.TYPE_INAPP)
                .map(new Func1<PurchaseResultWrapper, PurchaseDetails>() {
                    @Override
                    public PurchaseDetails call(PurchaseResultWrapper purchasesResult) {
                        PurchaseDetails purchaseDetails = null;
                        if (null != purchasesResult) {
                            List<Purchase> purchaseList = purchasesResult.purchasesList;
                            if (null != purchaseList) {
                                // Each qualifying purchase (right product, PURCHASED, token not
                                // yet claimed) has its token recorded in the map. Because
                                // purchaseDetails is overwritten on every match, the last match
                                // becomes the result.
                                for (int i = 0; i < purchaseList.size(); i++) {
                                    Purchase purchase = purchaseList.get(i);
                                    TDSLogger.i("checkPromotion productId:" + orderInfo.productId + ",state:" + purchase.getPurchaseState() + ",orderId:" + purchase.getOrderId()
                                            + ", purchaseToken:" + purchase.getPurchaseToken());
                                    if (containsProduct(purchase, orderInfo.productId)
                                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        // A token already in the map is being handled by another
                                        // submission, so it is skipped. A new entry stores the
                                        // order id as its value.
                                        if (!processingPurchaseMap.containsKey(purchase.getPurchaseToken())) {
                                            processingPurchaseMap.put(purchase.getPurchaseToken(), String.valueOf(orderInfo.orderId));
                                            purchaseDetails = new PurchaseDetails.Builder(purchase).build();
                                        }
                                    }
                                }
                            }
                        }
                        // END is published here because the success handler will not run. The
                        // NO_PURCHASE exception routes control to the error handler below.
                        if (purchaseDetails == null) {
                            publishUpdate(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.END));
                            throw new RuntimeException(NO_PURCHASE);
                        }
                        return purchaseDetails;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(purchaseDetails -> {
                    publishUpdate(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.END));
                    // isSupplyOrder is true, so submitOrder skips its duplicate-token check. That
                    // check would otherwise reject the token just claimed above.
                    TDSGlobalPaymentComponent.this.submitOrder(purchaseDetails, callback, true);
                }, throwable -> {
                    // The message match separates "no unclaimed purchase" (PURCHASE_PROCESSING)
                    // from a failed purchase query (ERROR).
                    if (throwable instanceof RuntimeException && NO_PURCHASE.equals(throwable.getMessage())) {
                        callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.PURCHASE_PROCESSING, "票据已经使用"), null);
                    } else {
                        callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, "提交订单失败"), null);
                    }
                    finishPayment(callback);
                });
    }

    /**
     * Submit purchase information to brand service
     *
     * @param purchaseDetails Google callback full ticket information
     * @param callback        The callback function triggered after item consumption and billing is completed
     */
    public void submitOrder(PurchaseDetails purchaseDetails, TDSGlobalPaymentCallback<Object> callback, boolean isSupplyOrder) {
        TDSLogger.i("------start submitOrder------");
        TDSLogger.i("isSupplyOrder:" + isSupplyOrder);
        if (!initialized) {
            TDSLogger.i("------paycomponent not inited------");
            callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, "支付模块未初始化"), null);
            finishPayment(callback);
            return;
        }
        if (purchaseDetails == null) {
            callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, "购买凭证为空"), null);
            finishPayment(callback);
            return;
        }
        TDSLogger.i("------paycomponent inited------");
        final OrderInfo orderInfo = callback.originOrderInfo;

        // Reset so that a lookup without a one-time offer reports 0 USD rather than the previous
        // product's price.
        skuDetailsPrice = 0;
        skuDetailsCurrency = "USD";
        TDSLogger.i("------ tdsPurchaseUpdatePublishSubject pre ------");
        // A purchase with an empty Google order id is recorded, so checkPromotion no longer
        // returns it.
        if (TextUtils.isEmpty(purchaseDetails.orderId)) {
            promotionTokenSet.add(purchaseDetails.purchaseToken);
        }
        // A normal submission whose token is already being processed is refused with ORDER_ERROR
        // and releases the slot. Supply orders bypass this check because lostOrderSupply claimed
        // the token itself.
        if (!isSupplyOrder && processingPurchaseMap.containsKey(purchaseDetails.purchaseToken)) {
            publishUpdate(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.END));
            callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.ORDER_ERROR, "订单处理中"), null);
            finishPayment(callback);
        } else {
            // Overwrites any order id stored by lostOrderSupply with an empty string. Only the
            // presence of the key matters for the checks.
            processingPurchaseMap.put(purchaseDetails.purchaseToken, "");
            publishUpdate(new TDSOrderUpdateAction(currentPayActivityReference, purchaseDetails, Constants.OrderStatus.PROCESSING));
            TDSLogger.i("------start submitOrder internal ------");
            // Makes this callback current, so a later finishPayment(callback) clears it.
            paymentCallback = callback;
            walletManager.connect()
                    .flatMap(new Func1<Object, Observable<GoogleProductDetails>>() {
                        @Override
                        public Observable<GoogleProductDetails> call(Object obj) {
                            return walletManager.queryWithProduct(purchaseDetails.productId);
                        }
                    })
                    .flatMap(new Func1<GoogleProductDetails, Observable<SubmitOrderResult>>() {
                        @Override
                        public Observable<SubmitOrderResult> call(GoogleProductDetails googleProductDetails) {
                            if (googleProductDetails != null) {
                                GoogleProductDetails.GoogleOneTimePurchaseOfferDetails googleOneTimePurchaseOfferDetails = googleProductDetails.getGoogleOneTimePurchaseOfferDetails();
                                if (googleOneTimePurchaseOfferDetails != null) {
                                    // Converts micros to units with two decimals, rounding half
                                    // up. For example, 4990000 micros gives 4.99, and 1234567
                                    // gives 1.234567, which rounds to 1.23.
                                    skuDetailsPrice = new BigDecimal(googleOneTimePurchaseOfferDetails.getPriceAmountMicros()).divide(BigDecimal.valueOf(1000000L), 2, RoundingMode.HALF_UP).doubleValue();
                                    skuDetailsCurrency = googleOneTimePurchaseOfferDetails.getPriceCurrencyCode();
                                }
                            }
                            return submitOrder(
                                    purchaseDetails.orderId,
                                    purchaseDetails.purchaseToken,
                                    orderInfo.orderType,
                                    orderInfo.subOrderType,
                                    orderInfo.orderId,
                                    purchaseDetails.productId,
                                    skuDetailsCurrency,
                                    orderInfo.gameOrderId,
                                    orderInfo.serverId,
                                    orderInfo.ext,
                                    orderInfo.roleId
                            );
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // Status 0 means the server accepted the receipt. The callback gets OK
                        // plus a purchase event carrying the price and currency, and the purchase
                        // is then consumed. Any other status yields ORDER_ERROR and queues the
                        // receipt for the five-second retry loop.
                        if (result.status == 0) {
                            callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.OK, "上传凭证成功"), new XDGPurchaseEventParametersBean(orderInfo.gameOrderId, orderInfo.productId, skuDetailsPrice, skuDetailsCurrency, "1"));
                            walletManager.consumePurchaseInBackground(purchaseDetails.originPurchase);
                        } else {
                            callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.ORDER_ERROR, "上传凭证失败"), null);
                            dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, purchaseDetails)));
                        }
                        // The token is released on both outcomes, so a later submission of the
                        // same purchase is not refused as still processing.
                        clearProcessingPurchase(purchaseDetails.purchaseToken);
                        finishPayment(callback);
                    }, throwable -> {
                        callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.ORDER_ERROR, "上传凭证失败"), null);
                        dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, purchaseDetails)));
                        clearProcessingPurchase(purchaseDetails.purchaseToken);
                        finishPayment(callback);
                        // Only this error path removes the token from promotionTokenSet. After a
                        // non-zero status, the token stays in the set.
                        promotionTokenSet.remove(purchaseDetails.purchaseToken);
                    });
        }
    }

    /**
     * Check whether there are any product transactions for user id
     *
     * @param productId Google skuId
     * @return PurchaseDetails details of the transaction
     */
    public Observable<PurchaseDetails> checkPromotion(String productId) {
        return walletManager.queryPurchases(SkuType.TYPE_INAPP)
                .map(new Func1<PurchaseResultWrapper, PurchaseDetails>() {
                    @Override
                    public PurchaseDetails call(PurchaseResultWrapper purchasesResult) {
                        if (null != purchasesResult) {
                            List<Purchase> purchaseList = purchasesResult.purchasesList;
                            if (null != purchaseList) {
                                for (int i = 0; i < purchaseList.size(); i++) {
                                    Purchase purchase = purchaseList.get(i);
                                    TDSLogger.i("checkPromotion productId:" + productId + ",state:" + purchase.getPurchaseState() + ",orderId:" + purchase.getOrderId());
                                    if (containsProduct(purchase, productId)
                                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                            && "".equals(purchase.getOrderId())) {
                                        if (promotionTokenSet.contains(purchase.getPurchaseToken())) {
                                            throw new RuntimeException("no result");
                                        } else {
                                            return new PurchaseDetails.Builder(purchase)
                                                    .build();
                                        }
                                    }
                                }
                            }
                        }
                        throw new RuntimeException("no result");
                    }
                });
    }

    /**
     * Trigger purchase dialog
     *
     * @param activity Calling the Activity context of the purchase
     * @param sku      skuId
     * @param callback The callback function triggered after payment is completed,
     *                 return payment result,发货订单等
     */
    public void payWithProduct(Activity activity, String sku, TDSGlobalPaymentCallback<Object> callback) {
        // Same flow with an empty profileId.
        payWithProduct(activity, sku, "", callback);
    }

    /**
     * On success, the subscriber below only handles a failed launch. The actual purchase result
     * arrives later through listenToPurchaseUpdate, so after an OK launch the slot and
     * paymentCallback stay held. The uninitialized case returns before acquirePayment, so no slot
     * is taken.
     */
    public void payWithProduct(Activity activity, String sku, String profileId, TDSGlobalPaymentCallback<Object> finalCallback) {
        if (!initialized) {
            finalCallback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, "支付模块未初始化"), null);
            return;
        }
        if (!acquirePayment(finalCallback)) {
            return;
        }
        // The old weak reference is cleared before being replaced by the new activity.
        if (currentPayActivityReference != null) {
            currentPayActivityReference.clear();
        }
        currentPayActivityReference = new WeakReference<>(activity);
        paymentCallback = finalCallback;

        walletManager.connect()
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        publishUpdate(new TDSPurchasePrepareAction(new WeakReference<>(activity), Constants.PurchasePrepareStage.START));
                    }
                })
                .flatMap(new Func1<Object, Observable<GoogleProductDetails>>() {
                    @Override
                    public Observable<GoogleProductDetails> call(Object obj) {
                        return walletManager.queryWithProduct(sku);
                    }
                })
                .flatMap(new Func1<GoogleProductDetails, Observable<CheckPayResult>>() {
                    @Override
                    public Observable<CheckPayResult> call(GoogleProductDetails googleProductDetails) {
                        String currencyCode = "USD";
                        if (googleProductDetails != null) {
                            GoogleProductDetails.GoogleOneTimePurchaseOfferDetails googleOneTimePurchaseOfferDetails = googleProductDetails.getGoogleOneTimePurchaseOfferDetails();
                            if (googleOneTimePurchaseOfferDetails != null) {
                                currencyCode = googleOneTimePurchaseOfferDetails.getPriceCurrencyCode();
                            }
                        }
                        // Uses order id 0 and type NORMAL. The product's currency is used when a
                        // one-time offer exists, otherwise "USD". A non-zero server status throws
                        // in checkPay, so the billing flow is never launched.
                        return checkPay(currencyCode, OrderType.TYPE_NORMAL, 0, sku);
                    }
                })
                .flatMap(new Func1<CheckPayResult, Observable<PayResult>>() {
                    @Override
                    public Observable<PayResult> call(CheckPayResult checkPayResult) {
                        // The profileId from the caller and the server-and-role string built from
                        // originOrderInfo are both passed to the billing launch.
                        return walletManager.startPayWithProduct(activity, sku, profileId, getObfuscatedProfileId(finalCallback.originOrderInfo));
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    TDSLogger.i("pay with product start");
                    // SERVICE_UNAVAILABLE and NETWORK_ERROR map to NETWORK_ERROR,
                    // ITEM_ALREADY_OWNED maps to PURCHASE_PROCESSING, and any other non-OK code
                    // maps to ERROR. The initial value is always overwritten.
                    if (result.billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        TDSLogger.i("pay with product error");
                        int code = PaymentResponseCode.NETWORK_ERROR;
                        if (result.billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                            TDSLogger.i("pay with product SERVICE_UNAVAILABLE");
                            code = PaymentResponseCode.NETWORK_ERROR;
                        } else if (result.billingResult.getResponseCode() == BillingClient.BillingResponseCode.NETWORK_ERROR) {
                            code = PaymentResponseCode.NETWORK_ERROR;
                        } else if (result.billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            code = PaymentResponseCode.PURCHASE_PROCESSING;
                        } else {
                            code = PaymentResponseCode.ERROR;
                        }
                        finalCallback.onPaymentCallbackReal(new TDSGlobalPaymentResult(code, "启动购买失败:未知错误"), null);
                        finishPayment(finalCallback);
                    }
                }, throwable -> {
                    int code = PaymentResponseCode.ERROR;
                    // Only ConnectException and UnknownHostException count as network errors. A
                    // checkPay rejection carries the server's message, which ends up in the
                    // callback text.
                    if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
                        code = PaymentResponseCode.NETWORK_ERROR;
                    } else {
                        code = PaymentResponseCode.ERROR;
                    }
                    finalCallback.onPaymentCallbackReal(new TDSGlobalPaymentResult(code, "启动购买失败:" + throwable.getMessage()), null);
                    finishPayment(finalCallback);
                });
    }

    /**
     * Check and seal
     */
    public Observable<CheckPayResult> checkPay(String currencyCode, int orderType, long orderId, String productId) {
        return paymentService.checkPay(currencyCode, orderType, orderId, productId)
                .map(new Func1<CheckPayResult, CheckPayResult>() {
                    @Override
                    public CheckPayResult call(CheckPayResult checkPayResult) {
                        if (checkPayResult.status != 0) {
                            TDSLogger.e("checkPay failed: " + checkPayResult.msg + ", productId: " + productId);
                            throw new RuntimeException(checkPayResult.msg);
                        }
                        return checkPayResult;
                    }
                });
    }

    /**
     * Submit voucher abstraction upload
     */
    private Observable<SubmitOrderResult> submitOrder(String orderId,
                                                      String receiptData,
                                                      int orderType,
                                                      int subOrderType,
                                                      long realOrderId,
                                                      String productId,
                                                      String currencyCode,
                                                      String gameOrderId,
                                                      String zoneId,
                                                      String ext,
                                                      String roleId) {
        return paymentService.submitOrder(orderId,
                receiptData,
                orderType,
                subOrderType,
                realOrderId,
                productId,
                currencyCode,
                gameOrderId,
                zoneId,
                ext,
                roleId);
    }

    /**
     * Pass in a list of commodity ids, in order to ensure the consistency of price and currency,
     * go to the store to check the price
     */
    public Observable<List<GoogleProductDetails>> queryWithProducts(List<String> products) {
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }
        return walletManager.queryWithProducts(products)
                .filter(new Func1<IGoogleProductWrapper, Boolean>() {
                    @Override
                    public Boolean call(IGoogleProductWrapper googleProductWrapper) {
                        return googleProductWrapper != null;
                    }
                })
                .flatMap(new Func1<IGoogleProductWrapper, Observable<List<GoogleProductDetails>>>() {
                    @Override
                    public Observable<List<GoogleProductDetails>> call(IGoogleProductWrapper googleProductWrapper) {
                        if (googleProductWrapper instanceof ProductDetailsWrapper) {
                            return Observable
                                    .from(((ProductDetailsWrapper) googleProductWrapper).list)
                                    .map(new Func1<ProductDetails, GoogleProductDetails>() {
                                        @Override
                                        public GoogleProductDetails call(ProductDetails productDetails) {
                                            return GoogleProductDetails.newBuilder(productDetails).build();
                                        }
                                    })
                                    .toList();
                        }
                        return Observable.error(new TDSGlobalError(-1, "queryWithProducts error, return unknown type: " + googleProductWrapper.toString()));
                    }
                });
    }

    /**
     * Get the game refund list
     *
     * @return RefundDetailsWrapper refund details
     */
    public Observable<RefundDetailsWrapper> fetchRefundList() {
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }
        return paymentService.fetchRefundList()
                .flatMap(new Func1<RefundDetailsWrapper, Observable<RefundDetailsWrapper>>() {
                    @Override
                    public Observable<RefundDetailsWrapper> call(RefundDetailsWrapper refundDetailsWrapper) {
                        final String userId = refundDetailsWrapper.userId;
                        final List<RefundDetails> refundDetailsList = refundDetailsWrapper.refundDetailsList;
                        List<String> skuList = new ArrayList<>();
                        for (int i = 0; i < refundDetailsList.size(); i++) {
                            if (refundDetailsList.get(i).platform.equals("Android")) {
                                skuList.add(refundDetailsList.get(i).productId);
                            }
                        }
                        return walletManager.queryWithProducts(skuList)
                                .map(new Func1<IGoogleProductWrapper, RefundDetailsWrapper>() {
                                    @Override
                                    public RefundDetailsWrapper call(IGoogleProductWrapper googleProductWrapper) {
                                        Map<String, String> skuPriceMap = new HashMap<>();
                                        if (googleProductWrapper instanceof ProductDetailsWrapper) {
                                            List<com.android.billingclient.api.ProductDetails> productDetailsList = ((ProductDetailsWrapper) googleProductWrapper).list;
                                            for (com.android.billingclient.api.ProductDetails singleProductDetails : productDetailsList) {
                                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseDetails = singleProductDetails.getOneTimePurchaseOfferDetails();
                                                if (oneTimePurchaseDetails != null) {
                                                    skuPriceMap.put(singleProductDetails.getProductId(), oneTimePurchaseDetails.getFormattedPrice());
                                                } else {
                                                    // A product without a one-time offer gets the price
                                                    // "0".
                                                    skuPriceMap.put(singleProductDetails.getProductId(), "0");
                                                }
                                            }
                                        }
                                        return new RefundDetailsWrapper(userId, refundDetailsList, skuPriceMap);
                                    }
                                })
                                .onErrorResumeNext(new Func1<Throwable, Observable<? extends RefundDetailsWrapper>>() {
                                    @Override
                                    public Observable<? extends RefundDetailsWrapper> call(Throwable throwable) {
                                        return Observable.just(new RefundDetailsWrapper(userId, refundDetailsList, new HashMap<String, String>()));
                                    }
                                });
                    }
                })
                .map(new Func1<RefundDetailsWrapper, RefundDetailsWrapper>() {
                    @Override
                    public RefundDetailsWrapper call(RefundDetailsWrapper refundDetailsWrapper) {
                        final String userId = refundDetailsWrapper.userId;
                        final List<RefundDetails> refundDetailsList = refundDetailsWrapper.refundDetailsList;
                        Map<String, String> skuPriceMap = refundDetailsWrapper.skuPriceMap;
                        for (int i = 0; i < refundDetailsList.size(); i++) {
                            RefundDetails refundDetail = refundDetailsList.get(i);
                            if (skuPriceMap.containsKey(refundDetail.productId)) {
                                refundDetail.price = skuPriceMap.get(refundDetail.productId);
                            } else {
                                refundDetail.price = refundDetail.currency + "$" + refundDetail.amount;
                            }
                        }
                        return new RefundDetailsWrapper(userId, refundDetailsList, skuPriceMap);
                    }
                });
    }

    public Observable<List<PurchaseDetails>> queryAllPurchase() {
        return queryAllPurchase(SkuType.TYPE_INAPP);
    }

    /**
     * skuType must be non-null. "inapp" queries in-app purchases, and any other value queries
     * subscriptions.
     */
    public Observable<List<PurchaseDetails>> queryAllPurchase(String skuType) {
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }
        String toQuerySkuType;
        if (skuType.equals(SkuType.TYPE_INAPP)) {
            toQuerySkuType = SkuType.TYPE_INAPP;
        } else {
            toQuerySkuType = SkuType.TYPE_SUBS;
        }
        return walletManager.queryPurchases(toQuerySkuType)
                .map(new Func1<PurchaseResultWrapper, List<PurchaseDetails>>() {
                    @Override
                    public List<PurchaseDetails> call(PurchaseResultWrapper purchasesResult) {
                        // A non-OK billing result becomes an error carrying the debug message. A
                        // null purchase list yields an empty list.
                        if (purchasesResult.billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            throw new RuntimeException(purchasesResult.billingResult.getDebugMessage());
                        }
                        List<PurchaseDetails> transactionRecords = new ArrayList<>();
                        if (purchasesResult.purchasesList != null) {
                            for (Purchase purchase : purchasesResult.purchasesList) {
                                transactionRecords.add(new PurchaseDetails.Builder(purchase).build());
                            }
                        }
                        return transactionRecords;
                    }
                });
    }

    /**
     * Create an inline web payment order
     */
    public Observable<InlineWebPayOrderResult> createInlinePayOrder(String gameId,
                                                                    String serverId,
                                                                    String roleId,
                                                                    String productId,
                                                                    String currency,
                                                                    String amount,
                                                                    String prices,
                                                                    String gameOrderId,
                                                                    String ext) {
        return paymentService.createInlinePayOrder(
                gameId,
                serverId,
                roleId,
                productId,
                currency,
                amount,
                prices,
                gameOrderId,
                ext);
    }

    /**
     * Inquiry order information(inline pay)
     */
    public Observable<InlineWebPayResultInfo> queryOrderInfo(String gameId, String gameOrderId) {
        return paymentService.queryOrderInfo(gameId, gameOrderId);
    }
}
