/*
 * Carries out bridged payment calls by forwarding to TDSGlobalSDK and turning each
 * TDSGlobalPaymentResult into a JSON string for the BridgeCallback. Replies take three shapes.
 * Order-style calls use handlerOrderInfoToBridge, which echoes the caller's order fields on OK and
 * otherwise sends an error object. Query calls send the data list and add an error object only
 * when the code is not OK. inlinePay sends code and message directly, and payWithWeb serializes
 * the whole result. The result's code and debugMessage fields drive every shape.
 */
package com.tds.xdg.core.bridge;

import android.util.Log;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.component.payment.repay.entities.TDSGlobalTransactionInfo;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.TDSGlobalPaymentComponent;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.entities.GoogleProductDetails;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TDSGlobalIAPServiceImpl implements TDSGlobalIAPService {

    /**
     * Log tag for all payment entry points.
     */
    private static final String TAG = "TDSGlobalIAPService";

    @Override
    public void payWithChannel(final String orderId, final String productId, final String roleId, final String serverId,
                               final String ext,final BridgeCallback callback) {
        Log.i(TAG, "payWithChannel:" + orderId + " productId:" + productId + " role:" + roleId
                + " serverId:" + serverId+" ext:"+ext);
        TDSGlobalSDK.payWithChannel(orderId, productId, roleId, serverId,ext, new TDSGlobalPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult result, Object data) {
                // The reply echoes the values captured from the call; the callback's data argument
                // is never read.
                callback.onResult(
                        handlerOrderInfoToBridge(orderId, productId, roleId, serverId,ext, result.code, result.debugMessage));
            }
        });
    }

    @Override
    public void inlinePay(final String orderId, final String productId, final String productName, final String region,
                          final String serverId, final String roleId, final String ext, final BridgeCallback callback) {


        // Unlike the other pay methods, this writes no log and always replies with both code and
        // message, whether or not the payment succeeded.
        TDSGlobalSDK.inlinePay(orderId, productId,productName,region, serverId, roleId,ext, new TDSGlobalPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult result, Object data) {
                // Capacity 2 matches the two keys stored below.
                Map<String, Object> results = new HashMap<>(2);
                results.put("code", result.code);
                results.put("message", result.debugMessage);
                callback.onResult(BridgeJsonHelper.object2JsonString(results));
            }
        });
    }

    @Override
    public void payWithProduct(final String orderId, final String productId, final String roleId, final String serverId,
                               final String ext,final BridgeCallback callback) {
        Log.i(TAG, "payWithProduct:" + orderId + " productId:" + productId + " role:" + roleId
                + " serverId:" + serverId+" ext:"+ext);
        TDSGlobalSDK.payWithProduct(orderId, productId, roleId, serverId,ext, new TDSGlobalPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult result, Object data) {
                callback.onResult(
                        handlerOrderInfoToBridge(orderId, productId, roleId, serverId,ext, result.code, result.debugMessage));
            }
        });
    }

    @Override
    public void queryWithProductIds(String[] productIds, final BridgeCallback bridgeCallback) {
        Log.i(TAG, "queryWithProductIds");
        // Arrays.asList wraps the array as a fixed-size list. A null array throws
        // NullPointerException here, before the SDK is called and without any bridge reply.
        TDSGlobalSDK.queryWithProductIds(
                Arrays.asList(productIds),
                new TDSGlobalPaymentCallback<List<GoogleProductDetails>>() {
                    @Override
                    public void onPaymentCallback(TDSGlobalPaymentResult result, List<GoogleProductDetails> data) {
                        Map<String, Object> results = new HashMap<>();
                        // products is stored even when the code is not OK, holding whatever list
                        // the SDK passed, possibly null.
                        results.put("products", data);

                        // The error object is added only on a non-OK code, so a successful reply
                        // holds just the products key.
                        if (result.code != TDSGlobalPaymentComponent.PaymentResponseCode.OK) {
                            Map<String, Object> errorMap = new HashMap<>();
                            errorMap.put("code", result.code);
                            errorMap.put("error_msg", result.debugMessage);
                            results.put("error", errorMap);
                        }
                        bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(results));
                    }
                }
        );
    }

    @Override
    public void queryRestoredPurchases(final BridgeCallback bridgeCallback) {
        Log.i(TAG, "queryRestoredPurchases");
        TDSGlobalSDK.queryRestoredPurchases(new TDSGlobalPaymentCallback<List<TDSGlobalTransactionInfo>>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult result, List<TDSGlobalTransactionInfo> data) {
                Map<String, Object> results = new HashMap<>();
                // Same pattern as the product query: transactions is always stored, and error is
                // added only on a non-OK code.
                results.put("transactions", data);
                if (result.code != TDSGlobalPaymentComponent.PaymentResponseCode.OK) {
                    Map<String, Object> errorMap = new HashMap<>();
                    errorMap.put("code", result.code);
                    errorMap.put("error_msg", result.debugMessage);
                    results.put("error", errorMap);
                }
                bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(results));
            }
        });
    }

    @Override
    public void restorePurchase(String idTransactionInfo,final String productId, final String orderId,
                                final  String roleId, final  String serverId, final String ext, final BridgeCallback callback) {
        Log.i(TAG, "restorePurchase productId:" + productId + " role:" + roleId + " serverId:" + serverId+" ext:"+ext);
        // Builds a transaction object from plain bridge strings: the transaction string becomes
        // purchaseToken, and only token, productId and orderId are set.
        TDSGlobalTransactionInfo purchase = new TDSGlobalTransactionInfo();
        purchase.purchaseToken = idTransactionInfo;
        purchase.productId = productId;
        purchase.orderId =orderId;
        // orderId goes both into the transaction and as the tdsOrderId argument, and the arguments
        // are put back into the facade's order.
        TDSGlobalSDK.restorePurchase(purchase,orderId,productId, roleId, serverId,ext, new TDSGlobalPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult result, Object data) {
                callback.onResult(
                        handlerOrderInfoToBridge(orderId, productId, roleId, serverId,ext, result.code, result.debugMessage));
            }
        });
    }

    @Override
    public void payWithWeb(String serverId, String roleId, final BridgeCallback callback) {
        Log.i(TAG, "payWithWeb:" + serverId + " role:" + roleId);
        TDSGlobalSDK.payWithWeb(serverId, roleId, new TDSGlobalPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult tdsPayResult, Object data) {
                // The entire result object is serialized, so the bridge sees whatever fields
                // BridgeJsonHelper emits for it, not the code and message keys used elsewhere.
                callback.onResult(BridgeJsonHelper.object2JsonString(tdsPayResult));
            }
        });
    }

    /**
     * Builds the reply for order-style calls. If code equals OK, the reply is
     * {"orderInfo":{orderId, productId, roleId, serverId, ext}}, built from the caller's own
     * values. Any other code gives {"error":{"code":code,"error_msg":msg}}. msg is used only on
     * failure, and the order fields only on success.
     */
    private String handlerOrderInfoToBridge(String orderId, String productId, String roleId, String serverId,
                                            String ext,int code,String msg) {
        Map<String, Object> orderInfo = new HashMap<>();
        if (code == TDSGlobalPaymentComponent.PaymentResponseCode.OK){
            Map<String, Object> productResult = new HashMap<>();
            productResult.put("orderId", orderId);
            productResult.put("productId", productId);
            productResult.put("roleId", roleId);
            productResult.put("serverId", serverId);
            productResult.put("ext", ext);
            orderInfo.put("orderInfo", productResult);
        }else {
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("code", code);
            errorMap.put("error_msg", msg);
            orderInfo.put("error", errorMap);
        }
        return BridgeJsonHelper.object2JsonString(orderInfo);
    }
}
