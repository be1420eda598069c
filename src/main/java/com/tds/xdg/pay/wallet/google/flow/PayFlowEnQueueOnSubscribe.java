/*
 * Bridges a PayFlowCall into an Observable. Each subscription creates an arbiter, registers it for
 * unsubscription, then enqueues a clone of the call that reports to that arbiter.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;

/**
 * Runs a clone of the call for each subscriber and emits its outcome.
 */
public class PayFlowEnQueueOnSubscribe<T> implements Observable.OnSubscribe<PayFlowArbiter.PayFlowResult<T>> {
    private final PayFlowCall<T> originalCall;

    public PayFlowEnQueueOnSubscribe(PayFlowCall<T> originalCall) {
        this.originalCall = originalCall;
    }

    @Override
    public void call(Subscriber<? super PayFlowArbiter.PayFlowResult<T>> subscriber) {
        PayFlowArbiter<T> arbiter = new PayFlowArbiter<>(subscriber);
        // Added before enqueue, so an unsubscribe during the call already silences the arbiter.
        subscriber.add(arbiter);
        originalCall.clone().enqueue(arbiter);
    }
}
