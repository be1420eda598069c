/*
 * Turns BillingClient.startConnection into a PayFlowCall. Setup success or failure reaches the
 * callback on the shared PayFlow thread, and a later service disconnect reports
 * SERVICE_DISCONNECTED. Cloning reuses the same client, so a resubscription starts the connection
 * again.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.tds.xdg.architecture.utils.TDSLogger;

/**
 * Connects the BillingClient. On success the setup's BillingResult is the result data, cast to T.
 */
public class PayClientConnect<T> extends PayFlowBaseCall<T> implements PayFlowCall<T> {

  final private BillingClient billingClient;

  public PayClientConnect(BillingClient billingClient) {
    this.billingClient = billingClient;
  }

  @Override
  public void enqueue(final PayFlowCallback<T> callback) {
    TDSLogger.i("connect billing client");
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(final BillingResult billingResult) {
        realCallsingleThreadScheduler.createWorker().schedule(() -> {
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The data is the BillingResult itself, so T must be BillingResult or a supertype for
            // the cast to hold when read.
            callback.onSuccess(new PayFlowArbiter.PayFlowResult<T>(billingResult, (T) billingResult));
          } else {
            TDSLogger.i("billing setup failed:[" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage() + "]");
            callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
          }
        });
      }

      @Override
      public void onBillingServiceDisconnected() {
        TDSLogger.i("billing service disconnected");
        // This runs on the billing thread, not through the PayFlow worker. If the call already
        // finished, the arbiter's done flag drops this failure.
        callback.onFail(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing service disconnected");
      }
    });
  }

  @Override
  public PayFlowCall<T> clone() {
    return new PayClientConnect<>(billingClient);
  }

  @Override
  public void cancel() {
    billingClient.endConnection();
  }
}
