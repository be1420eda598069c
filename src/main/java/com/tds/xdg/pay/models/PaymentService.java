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

/**
 * Thin wrapper that builds request bodies from flat arguments and forwards them to PaymentApi. It
 * adds no validation, retry or caching.
 */
public class PaymentService {

    /**
     * Bound once to the client id given to the constructor. The clientId arguments of the methods
     * only go into bodies or queries and never pick another service.
     */
    final PaymentApi api;

    public PaymentService(@NonNull String clientId){
        api = Skynet.getService(clientId,PaymentApi.class);
    }

    @NonNull
    public Observable<CheckPayResult> checkPay(@NonNull String clientId, int payChannel, long PaymentTime, @NonNull String receipt){
        // Arguments are positional and must match the CheckPayParams constructor order.
        CheckPayParams checkParams = new CheckPayParams(
                clientId,
                payChannel,
                PaymentTime,
                receipt
        );
        return api.checkPay(checkParams);
    }

    /**
     * orderToken, paymentToken, packageName, paySequenceId and extra may be null and are forwarded
     * as they are.
     */
    @NonNull
    public Observable<SubmitOrderResult> submitOrder(@NonNull String clientId,
                                                     @NonNull String productId,
                                                     int productCount,
                                                     int payChannel,
                                                     long payTime,
                                                     @NonNull String orderId,
                                                     @Nullable String orderToken,
                                                     @Nullable String paymentToken,
                                                     @Nullable String packageName,
                                                     @Nullable String paySequenceId,
                                                     @Nullable String extra){
        // Eleven positional arguments, several of them String or numeric. A swap still compiles,
        // so keep the order of the SubmitOrderParams constructor.
        SubmitOrderParams params = new SubmitOrderParams(
                clientId,
                productId,
                productCount,
                payChannel,
                payTime,
                orderId,
                orderToken,
                paymentToken,
                packageName,
                paySequenceId,
                extra
        );

        return api.submitOrder(params);
    }

    @NonNull
    public Observable<RefundDetailsWrapper> fetchRefundList(){
        return api.fetchRefundList();
    }

    /**
     * All nine strings are required. callbackUrl and referUrl are sent as given, with no encoding
     * here.
     */
    @NonNull
    public Observable<InlineWebPayOrderResult> createInlinePayOrder(@NonNull String clientId,
                                                                    @NonNull String deviceId,
                                                                    @NonNull String productId,
                                                                    @NonNull String payerUserId,
                                                                    @NonNull String callbackUrl,
                                                                    @NonNull String referUrl,
                                                                    @NonNull String languageCode,
                                                                    @NonNull String countryCode,
                                                                    @NonNull String userAgent
    ) {
        InlineWebPayOrderParams params = new InlineWebPayOrderParams(
                clientId,
                deviceId,
                productId,
                payerUserId,
                callbackUrl,
                referUrl,
                languageCode,
                countryCode,
                userAgent
        );

        return api.createInlinePayOrder(params);
    }

    @NonNull
    public Observable<InlineWebPayResultInfo> queryOrderInfo(@NonNull String clientId,
                                                             @NonNull String orderId) {
        // Here clientId goes into the query string, whatever id this service was created with.
        return api.queryOrderInfo(clientId, orderId);
    }
}
