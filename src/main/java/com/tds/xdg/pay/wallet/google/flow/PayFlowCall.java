/*
 * PayFlowEnQueueOnSubscribe enqueues a fresh clone for each subscriber, so the original call is
 * never enqueued itself.
 */
package com.tds.xdg.pay.wallet.google.flow;

/**
 * One billing call. enqueue starts it and reports to the callback; a clone can be enqueued again.
 */
public interface PayFlowCall<T> {
    void enqueue(PayFlowCallback<T> callback);

    PayFlowCall<T> clone();

    void cancel();
}
