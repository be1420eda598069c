/*
 * An immutable pair of a result code and a debug message, both fixed at construction.
 */
package com.tds.xdg.pay.wallet;

/**
 * A payment's result: TDSGlobalPaymentComponent.PaymentResponseCode and a message.
 */
public class TDSGlobalPaymentResult {
    public final int code;
    public final String debugMessage;

    public TDSGlobalPaymentResult(int code, String debugMessage) {
        this.code = code;
        this.debugMessage = debugMessage;
    }
}
