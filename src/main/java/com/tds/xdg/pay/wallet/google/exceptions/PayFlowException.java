/*
 * Unchecked. PayFlowArbiter.onFail builds one from the billing code and message and hands it to
 * the subscriber's onError.
 */
package com.tds.xdg.pay.wallet.google.exceptions;

/**
 * A billing call that failed, with its billing response code.
 */
public class PayFlowException extends RuntimeException {
    private final int resultCode;

    public PayFlowException(int resultCode, String message) {
        super(message);
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
