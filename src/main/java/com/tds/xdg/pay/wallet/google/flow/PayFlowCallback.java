/*
 * PayFlowArbiter implements this and keeps only the first outcome it receives.
 */
package com.tds.xdg.pay.wallet.google.flow;

/**
 * The outcome of a PayFlowCall: its result, or the billing code and message it failed with.
 */
public interface PayFlowCallback<T> {
    void onSuccess(PayFlowArbiter.PayFlowResult<T> result);

    void onFail(int code, String message);
}
