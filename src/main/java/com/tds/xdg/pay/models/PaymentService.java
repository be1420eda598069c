/*
 * Wraps the PaymentApi endpoints for callers that have plain values rather than request objects.
 * The constructor binds one API proxy to a host. Each method then packs its arguments into the
 * matching params object in a fixed order and returns the API's Observable unchanged, so
 * subscribing to it is what sends the request. No state is kept besides the proxy, and no response
 * is read, retried or cached here.
 */
package com.tds.xdg.pay.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taptap.reactor.Observable;
import com.taptap.skynet.Skynet;
import com.tds.xdg.pay.entities.CheckPayParams;
import com.tds.xdg.pay.entities.CheckPayResult;
import com.tds.xdg.pay.entities.InlineWebPayOrderParams;
import com.tds.xdg.pay.entities.InlineWebPayOrderResult;
import com.tds.xdg.pay.entities.InlineWebPayResultInfo;
import com.tds.xdg.pay.entities.SubmitOrderParams;
import com.tds.xdg.pay.entities.SubmitOrderResult;
import com.tds.xdg.pay.http.PaymentApi;
import com.tds.xdg.pay.wallet.entities.RefundDetailsWrapper;

public class PaymentService {

    /**
     * Bound once to the Skynet service named by the host given to the constructor. The arguments
     * of the methods only go into bodies or queries and never pick another service.
     */
    final PaymentApi api;

    /**
     * Resolves the proxy once. Every later call uses this same instance, so to reach a different
     * host you need a new PaymentService.
     */
    public PaymentService(@NonNull String host){
        api = Skynet.getService(host,PaymentApi.class);
    }

    @NonNull
    public Observable<CheckPayResult> checkPay(@NonNull String currencyCode, int orderType, long orderId, @NonNull String productId){
        // The arguments are passed positionally, so they must keep the order that the
        // CheckPayParams constructor declares: currency code, order type, order id, then product
        // id.
        CheckPayParams checkParams = new CheckPayParams(
                currencyCode,
                orderType,
                orderId,
                productId
        );
        // Returns the Observable without subscribing to it, so nothing is sent until the caller
        // subscribes.
        return api.checkPay(checkParams);
    }

    /**
     * currency, gameOrderId, serverId, ext and roleId may be null and are forwarded as they are.
     */
    @NonNull
    public Observable<SubmitOrderResult> submitOrder(@NonNull String googleOrderId,
                                                     @NonNull String purchaseToken,
                                                     int orderType,
                                                     int subOrderType,
                                                     long orderId,
                                                     @NonNull String productId,
                                                     @Nullable String currency,
                                                     @Nullable String gameOrderId,
                                                     @Nullable String serverId,
                                                     @Nullable String ext,
                                                     @Nullable String roleId){
        // The eleven values go positionally into SubmitOrderParams. If two String arguments next
        // to each other are swapped, such as gameOrderId and serverId, the code still compiles but
        // the wrong fields are sent.
        SubmitOrderParams params = new SubmitOrderParams(
                googleOrderId,
                purchaseToken,
                orderType,
                subOrderType,
                orderId,
                productId,
                currency,
                gameOrderId,
                serverId,
                ext,
                roleId
        );

        // The caller decides the threading and error handling by how it subscribes to the returned
        // Observable.
        return api.submitOrder(params);
    }

    @NonNull
    public Observable<RefundDetailsWrapper> fetchRefundList(){
        // Passes straight through, with no filtering or mapping of the refund list.
        return api.fetchRefundList();
    }

    /**
     * All nine strings are required. They are sent as given, with no encoding here.
     */
    @NonNull
    public Observable<InlineWebPayOrderResult> createInlinePayOrder(@NonNull String gameId,
                                                                    @NonNull String serverId,
                                                                    @NonNull String roleId,
                                                                    @NonNull String productId,
                                                                    @NonNull String currency,
                                                                    @NonNull String amount,
                                                                    @NonNull String prices,
                                                                    @NonNull String gameOrderId,
                                                                    @NonNull String ext
    ) {
        // All nine fields are Strings, so amount and prices must already be formatted text. Their
        // order has to follow the InlineWebPayOrderParams constructor.
        InlineWebPayOrderParams params = new InlineWebPayOrderParams(
                gameId,
                serverId,
                roleId,
                productId,
                currency,
                amount,
                prices,
                gameOrderId,
                ext
        );

        // Like the other methods, this builds the request lazily, so it only runs on subscription.
        return api.createInlinePayOrder(params);
    }

    @NonNull
    public Observable<InlineWebPayResultInfo> queryOrderInfo(@NonNull String clientId,
                                                             @NonNull String orderId) {
        // Here clientId goes into the query string, whatever service this was created with.
        return api.queryOrderInfo(clientId, orderId);
    }
}
