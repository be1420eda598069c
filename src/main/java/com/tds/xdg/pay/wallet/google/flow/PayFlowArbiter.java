/*
 * Adapts PayFlowCallback to a reactor Subscriber. The done flag lets only the first outcome
 * through, so a success followed by a fail, or a second success, emits once. The arbiter is also
 * the Subscription added to the subscriber, so unsubscribing sets the flag that is checked before
 * every emission.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.android.billingclient.api.BillingResult;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.Subscription;
import com.tds.xdg.pay.wallet.google.exceptions.PayFlowException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands one call's outcome to its subscriber, once: the result then completion, or a
 * PayFlowException. Nothing reaches a subscriber that has unsubscribed.
 */
public class PayFlowArbiter<T> implements PayFlowCallback<T>, Subscription {

    /** A billing result with the call's data. */
    public static class PayFlowResult<T> {
        public final BillingResult billingResult;
        public final T data;

        public PayFlowResult(BillingResult billingResult, T data) {
            this.billingResult = billingResult;
            this.data = data;
        }
    }

    private final Subscriber<? super PayFlowResult<T>> subscriber;
    /**
     * compareAndSet lets only the first of concurrent onSuccess or onFail calls emit.
     */
    private final AtomicBoolean done = new AtomicBoolean(false);
    /**
     * volatile so an unsubscribe on another thread is seen by the emitting thread; it does not
     * cancel the billing call.
     */
    private volatile boolean unsubscribed = false;

    public PayFlowArbiter(Subscriber<? super PayFlowResult<T>> subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onSuccess(PayFlowResult<T> result) {
        // The unsubscribed check comes first, so an outcome arriving after unsubscribe neither
        // emits nor sets done.
        if (!unsubscribed && done.compareAndSet(false, true)) {
            subscriber.onNext(result);
            subscriber.onCompleted();
        }
    }

    @Override
    public void onFail(int code, String message) {
        if (!unsubscribed && done.compareAndSet(false, true)) {
            subscriber.onError(new PayFlowException(code, message));
        }
    }

    @Override
    public void unsubscribe() {
        unsubscribed = true;
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }
}
