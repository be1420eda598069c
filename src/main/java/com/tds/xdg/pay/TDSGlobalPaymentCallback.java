/*
 * The base class a payment caller extends. The payment component calls onPaymentCallbackReal,
 * which first hands the result to the optional inner callback and then to the subclass's
 * onPaymentCallback, both with the same data cast to T. fillOrderInfo and setInnerCallBack must
 * come before the result is reported for either to take part.
 */
package com.tds.xdg.pay;

import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.entities.OrderInfo;

/**
 * A payment's caller. The payment component reports through onPaymentCallbackReal, which tells the
 * SDK's inner callback (its toasts and tracking) and then the caller.
 */
public abstract class TDSGlobalPaymentCallback<T> {

    /** The SDK's own handling of a result, before the caller's. */
    public interface InnerCallback<T> {
        void onPaymentCallback(TDSGlobalPaymentResult result, T eventParamsInfo);
    }

    /** The game's order this payment is for; set by fillOrderInfo. */
    public OrderInfo originOrderInfo;
    private InnerCallback<T> innerCallback;

    public abstract void onPaymentCallback(TDSGlobalPaymentResult result, T data);

    public void fillOrderInfo(OrderInfo orderInfo) {
        originOrderInfo = orderInfo;
    }

    public void setInnerCallBack(InnerCallback<T> innerCallback) {
        this.innerCallback = innerCallback;
    }

    /**
     * The cast is unchecked, so a data object of the wrong type fails only where the receiving
     * code uses it as T.
     */
    @SuppressWarnings("unchecked")
    public void onPaymentCallbackReal(TDSGlobalPaymentResult result, Object data) {
        // If the inner callback throws, the caller's callback is not reached.
        if (innerCallback != null) {
            innerCallback.onPaymentCallback(result, (T) data);
        }
        onPaymentCallback(result, (T) data);
    }
}
