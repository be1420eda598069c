/*
 * Adapts an upstream that emits PayFlowResult items into a stream of plain data for the downstream
 * subscriber. call wraps the downstream in PayFlowOnSubscriber and subscribes it to the upstream.
 * The first null or non-OK result sends one PayFlowException and sets a flag that then swallows
 * the upstream's own onCompleted and onError.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.android.billingclient.api.BillingClient;
import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.pay.wallet.google.exceptions.PayFlowException;

/**
 * Unwraps {@link PayFlowArbiter.PayFlowResult} items from the upstream: successful results emit
 * their data, anything else is turned into a {@link PayFlowException}.
 */
public class PayFlowOnSubscribe<T> implements Observable.OnSubscribe<T> {


  private final Observable.OnSubscribe<PayFlowArbiter.PayFlowResult<T>> upstream;

  public PayFlowOnSubscribe(
          Observable.OnSubscribe<PayFlowArbiter.PayFlowResult<T>> upstream) {
    this.upstream = upstream;
  }

  @Override public void call(final Subscriber<? super T> subscriber) {
    upstream.call(new PayFlowOnSubscriber<T>(subscriber));
  }

  private static class PayFlowOnSubscriber<R> extends Subscriber<PayFlowArbiter.PayFlowResult<R>> {

    private final Subscriber<? super R> subscriber;
    /**
     * Set once an error has been sent from onNext, so the downstream does not receive a second
     * terminal event.
     */
    private boolean subscriberTerminated;

    PayFlowOnSubscriber(Subscriber<? super R> subscriber) {
      super(subscriber);
      this.subscriber = subscriber;
    }

    @Override public void onCompleted() {
      if (!subscriberTerminated) {
        subscriber.onCompleted();
      }
    }

    @Override public void onError(Throwable e) {
      TDSLogger.i("PayFlowOnSubscribe: onError:000");
      if (!subscriberTerminated) {
        TDSLogger.i("PayFlowOnSubscribe: onError:111:" + e.getMessage());
        subscriber.onError(e);
      }
    }

    @Override public void onNext(PayFlowArbiter.PayFlowResult<R> rPayFlowResult) {
      TDSLogger.i("PayFlowOnSubscribe: onNext 000");
      if (rPayFlowResult != null && rPayFlowResult.billingResult != null && rPayFlowResult.billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
        TDSLogger.i("PayFlowOnSubscribe: onNext 111");
        subscriber.onNext(rPayFlowResult.data);
      } else {
        TDSLogger.i("PayFlowOnSubscribe: onNext 222");
        subscriberTerminated = true;
        // Exceptions thrown while building or delivering the error are caught and dropped, so they
        // do not escape into the upstream's onNext.
        try {
          // Defaults apply when the result or its billingResult is null; otherwise a result with a
          // non-OK code such as 3 and message "m" becomes PayFlowException(3, "m").
          int errCode = 9999;
          String errMsg = "未知错误";
          if (rPayFlowResult != null && rPayFlowResult.billingResult != null) {
            errMsg = rPayFlowResult.billingResult.getDebugMessage();
            errCode = rPayFlowResult.billingResult.getResponseCode();
          }
          subscriber.onError(new PayFlowException(errCode, errMsg));
        } catch (Exception e) {
        }
      }
    }
  }
}
