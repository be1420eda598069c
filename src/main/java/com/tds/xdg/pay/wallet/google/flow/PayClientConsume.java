/*
 * Consumes one Google Play purchase token and reports the outcome to a PayFlowCallback. enqueue
 * hands the stored ConsumeParams to BillingClient.consumeAsync, and the library's listener runs
 * its result handling inside an Observable on the scheduler inherited from PayFlowBaseCall, so
 * onSuccess or onFail is invoked there. The billing client is held by reference and shared with
 * clones, and cancel closes its connection.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.functions.Action1;
import com.tds.xdg.architecture.utils.TDSLogger;

public class PayClientConsume<T> extends PayFlowBaseCall<T> implements PayFlowCall<T> {

  final private BillingClient billingClient;

  final private ConsumeParams consumeParams;

  private PayClientConsume() {
    this.billingClient = null;

    this.consumeParams = null;
  }

  public PayClientConsume(BillingClient billingClient, ConsumeParams consumeParams) {
    this.billingClient = billingClient;
    this.consumeParams = consumeParams;
  }

  @Override
  public void enqueue(PayFlowCallback<T> callback) {
    TDSLogger.i("consume process:" + Thread.currentThread().getId());
    // Both client and params must be non-null; otherwise enqueue returns without queuing anything
    // and never calls the callback.
    if (billingClient != null) {
      if (consumeParams != null) {
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
          /**
           * Called by the Billing Library when the purchase token is consumed successfully or not.
           *
           * @param billingResult The {@link BillingResult} result of the consumption operation.
           * @param s             The purchase token that was consumed.
           */
          @Override
          public void onConsumeResponse(final BillingResult billingResult, final String s) {
            Observable.create(new Observable.OnSubscribe<Object>() {
                      @Override
                      public void call(Subscriber<? super Object> subscriber) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                          TDSLogger.i("consume success token:[" + s + "]");
                          // Success passes the consumed token string as the result data through an
                          // unchecked cast, so callers reading it need T to be String.
                          callback.onSuccess(new PayFlowArbiter.PayFlowResult<T>(billingResult, (T) s));
                        } else {
                          TDSLogger.i("consume fail token:[" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage() + "]");
                          callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                        // The emitted Object only completes the stream; the subscriber's onNext
                        // action ignores it.
                        subscriber.onNext(new Object());
                        subscriber.onCompleted();
                      }
                    })
                    .subscribeOn(realCallsingleThreadScheduler)
                    .observeOn(realCallsingleThreadScheduler)
                    .subscribe(
                            new Action1<Object>() {
                              @Override
                              public void call(Object tasks) {

                              }
                            },
                            new Action1<Throwable>() {
                              @Override
                              public void call(Throwable throwable) {
                                TDSLogger.i("onBillingSetupFinished connect fail");
                                // Any error from the Observable reaches the caller as onFail with
                                // the fixed code 9999 and a fixed message, not the billing result.
                                callback.onFail(9999, "未知错误");
                              }
                            }
                    );
          }
        });
      }
    }
  }

  @Override
  public PayFlowCall<T> clone() {
    // Builds a fresh call with the same client and params, so enqueuing the clone consumes the
    // same token again.
    return new PayClientConsume<>(billingClient, consumeParams);
  }

  @Override
  public void cancel() {
    // Ends the BillingClient connection; clones hold the same client, so their later calls see it
    // closed too.
    billingClient.endConnection();
  }
}
