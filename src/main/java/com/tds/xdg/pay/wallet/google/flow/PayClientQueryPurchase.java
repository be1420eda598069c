/*
 * Queries the purchases Google Play currently reports for one product type and returns them
 * through a PayFlowCallback. enqueue issues queryPurchasesAsync with querySkuType, and the
 * listener runs its handling in an Observable on the scheduler inherited from PayFlowBaseCall. An
 * OK response yields a PurchaseResultWrapper holding the billing result and the purchase list,
 * while any other code goes to onFail.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.functions.Action1;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.pay.wallet.entities.PurchaseResultWrapper;

import java.util.List;

public class PayClientQueryPurchase<T>  extends PayFlowBaseCall<T> implements PayFlowCall<T> {

  final private BillingClient mBillingClient;

  /**
   * Product type string passed to QueryPurchasesParams, for example
   * BillingClient.ProductType.INAPP or SUBS.
   */
  final private String querySkuType;

  public PayClientQueryPurchase(BillingClient billingClient, String querySkuType) {
    this.mBillingClient = billingClient;
    this.querySkuType = querySkuType;
  }

  @Override
  public void enqueue(final PayFlowCallback<T> callback) {
    TDSLogger.i("query purchase sync begin");
    // A null client makes enqueue return without ever calling the callback.
    if (mBillingClient != null) {
      mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
          .setProductType(querySkuType).build(), new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(final BillingResult tempBillingResult, final List<Purchase> tempResultList) {
          Observable.create(new Observable.OnSubscribe<Object>() {
                      @Override
                      public void call(Subscriber<? super Object> subscriber) {
                        if (tempBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                          TDSLogger.i("query purchase sync success, purchase size: " + tempResultList.size());
                          PurchaseResultWrapper wrapper = new PurchaseResultWrapper(tempBillingResult, tempResultList);
                          // Success data is the wrapper cast unchecked to T, so callers need T =
                          // PurchaseResultWrapper; an empty purchase list still counts as success.
                          callback.onSuccess(new PayFlowArbiter.PayFlowResult<T>(tempBillingResult, (T) wrapper));
                        } else {
                          TDSLogger.e("query purchase sync failed: " + tempBillingResult.getDebugMessage());
                          callback.onFail(tempBillingResult.getResponseCode(), tempBillingResult.getDebugMessage());
                        }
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
                                // Unlike the other flow calls, the error message keeps the
                                // throwable's text behind the same prefix as the failure log,
                                // while the code is the fixed 9999.
                                final String errMsg = "query purchase sync failed: " + throwable.getMessage();
                                TDSLogger.e(errMsg);
                                callback.onFail(9999, errMsg);
                              }
                            }
                    );
        }
      });
    }
  }

  @Override
  public PayFlowCall<T> clone() {
    // The clone shares the client and product type, so enqueuing it repeats the same query.
    return new PayClientQueryPurchase<>(mBillingClient, querySkuType);
  }

  @Override
  public void cancel() {
    // Ends the connection of the client that clones share.
    mBillingClient.endConnection();
  }
}
