/*
 * Looks up Google Play product details for a list of product ids and passes them to a
 * PayFlowCallback. enqueue turns each id into an in-app product entry and sends one
 * queryProductDetailsAsync request. The listener then runs its result handling through an
 * Observable on the scheduler inherited from PayFlowBaseCall. A successful response is packed into
 * a ProductDetailsWrapper together with the ids the library could not fetch, while a failed one
 * goes to onFail with the library's code and debug message. clone and cancel reuse the same
 * BillingClient.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.UnfetchedProduct;
import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.functions.Action1;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.pay.wallet.entities.ProductDetailsWrapper;

import java.util.ArrayList;
import java.util.List;

public class PayClientFetchProducts<T> extends PayFlowBaseCall<T> implements PayFlowCall<T> {

  /**
   * Ids to query; must be non-null, since enqueue calls size() on it before any request is built.
   */
  private final List<String> productIds;
  final BillingClient billingClient;

  public PayClientFetchProducts(BillingClient billingClient, List<String> productIds) {
    this.billingClient = billingClient;
    this.productIds = productIds;
  }

  @Override
  public void enqueue(final PayFlowCallback<T> callback) {
    TDSLogger.i("enqueue query products begin");
    List<QueryProductDetailsParams.Product> productList = new ArrayList<>(productIds.size());
    // Every id is queried as ProductType.INAPP, so a subscription id is not looked up as a
    // subscription. For ids ["a","b"], two entries are built in that order.
    for (String productId : productIds) {
      QueryProductDetailsParams.Product product =
              QueryProductDetailsParams.Product.newBuilder()
                      .setProductId(productId)
                      .setProductType(BillingClient.ProductType.INAPP)
                      .build();
      productList.add(product);
    }
    QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

    // There is no null check on billingClient here, so a null client throws NullPointerException
    // synchronously from enqueue instead of reaching the callback.
    billingClient.queryProductDetailsAsync(
            queryProductDetailsParams,
            new ProductDetailsResponseListener() {
              @Override
              public void onProductDetailsResponse(final BillingResult billingResult, final QueryProductDetailsResult queryProductDetailsResult) {
                Observable.create(new Observable.OnSubscribe<Object>() {
                          @Override
                          public void call(Subscriber<? super Object> subscriber) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                              List<ProductDetails> resultList = queryProductDetailsResult.getProductDetailsList();
                              // Ids the library returned no details for come back in this list;
                              // for ids ["a","b"] where only "a" exists, resultList has one entry
                              // and this list holds "b".
                              List<UnfetchedProduct> unfetchedProductList = queryProductDetailsResult.getUnfetchedProductList();
                              TDSLogger.i("fetch ProductDetailsResponse success, size: " + resultList.size() + ", unfetched size: " + unfetchedProductList.size());
                              for (UnfetchedProduct unfetchedProduct : unfetchedProductList) {
                                TDSLogger.i("unfetched product, productId: " + unfetchedProduct.getProductId() + ", productType: " + unfetchedProduct.getProductType() + ", statusCode: " + unfetchedProduct.getStatusCode());
                              }
                              ProductDetailsWrapper wrapper = new ProductDetailsWrapper(resultList, unfetchedProductList);
                              // The wrapper is cast unchecked to T, so callers of this call must
                              // use T = ProductDetailsWrapper.
                              PayFlowArbiter.PayFlowResult<T> payFlowResult = new PayFlowArbiter.PayFlowResult<T>(billingResult, (T) wrapper);
                              callback.onSuccess(payFlowResult);
                            } else {
                              TDSLogger.i("fetch ProductDetailsResponse error, errorCode: " + billingResult.getResponseCode() + ", debugMessage: " + billingResult.getDebugMessage());
                              callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                            // Emitting and completing only ends the stream; the result was already
                            // delivered through the callback above.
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
                                    // Errors signalled by the Observable become onFail with code
                                    // 9999 and a fixed message, losing the billing result.
                                    callback.onFail(9999, "未知错误");
                                  }
                                }
                        );
              }
            }
    );
  }

  @Override
  public PayFlowCall<T> clone() {
    // Copies share both the client and the same productIds list reference.
    return new PayClientFetchProducts<>(billingClient, productIds);
  }

  @Override
  public void cancel() {
    // Closes the connection of the client that clones share.
    billingClient.endConnection();
  }
}
