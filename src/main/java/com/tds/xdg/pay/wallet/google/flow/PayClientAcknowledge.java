/*
 * Wraps one acknowledgePurchase call as a PayFlowCall. enqueue issues the call, and the billing
 * listener moves the outcome onto the shared PayFlow thread before calling the callback's
 * onSuccess or onFail. PayFlowEnQueueOnSubscribe enqueues a clone for each subscriber. The clone
 * reuses the same client and params, so a resubscription acknowledges the same token again.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.tds.xdg.architecture.utils.TDSLogger;

/**
 * Runs one acknowledgePurchase call. On success the acknowledged purchase token is the result
 * data, cast to T.
 */
public class PayClientAcknowledge<T> extends PayFlowBaseCall<T> implements PayFlowCall<T> {

  final private BillingClient billingClient;

  final private AcknowledgePurchaseParams acknowledgeParams;

  public PayClientAcknowledge(BillingClient billingClient, AcknowledgePurchaseParams acknowledgeParams) {
    this.billingClient = billingClient;
    this.acknowledgeParams = acknowledgeParams;
  }

  @Override
  public void enqueue(final PayFlowCallback<T> callback) {
    TDSLogger.i("acknowledge process:" + Thread.currentThread().getId());
    billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
      @Override
      public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
        // The billing listener may run on any thread; scheduling onto the single PayFlow worker
        // keeps callbacks ordered, one at a time.
        realCallsingleThreadScheduler.createWorker().schedule(() -> {
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            TDSLogger.i("acknowledge success token:[" + acknowledgeParams.getPurchaseToken() + "]");
            // The purchase token is a String, so T must be String for the cast to hold when the
            // data is read.
            callback.onSuccess(new PayFlowArbiter.PayFlowResult<T>(billingResult, (T) acknowledgeParams.getPurchaseToken()));
          } else {
            TDSLogger.i("acknowledge fail:[" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage() + "]");
            callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
          }
        });
      }
    });
  }

  @Override
  public PayFlowCall<T> clone() {
    return new PayClientAcknowledge<>(billingClient, acknowledgeParams);
  }

  @Override
  public void cancel() {
    // This ends the whole BillingClient connection, not just this request, so other calls on the
    // same client lose their connection too.
    billingClient.endConnection();
  }
}
