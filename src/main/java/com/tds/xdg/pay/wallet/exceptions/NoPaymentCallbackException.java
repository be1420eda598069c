/*
 * Unchecked, so it can be thrown from a billing listener without a throws clause.
 */
package com.tds.xdg.pay.wallet.exceptions;

/**
 * A purchase update arrived while no payment was waiting for it.
 */
public class NoPaymentCallbackException extends RuntimeException {
    public NoPaymentCallbackException(String message) {
        super(message);
    }
}
