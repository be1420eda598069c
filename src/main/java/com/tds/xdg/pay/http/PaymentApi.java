/*
 * Declares the HTTP endpoints of the payment backend as a Skynet retrofit interface, with each
 * method returning an Observable of the parsed response. Three endpoints cover a Google order,
 * which is checked and then submitted, along with its refund list. Two more create an inline web
 * pay order and then look it up by client and order id.
 */
package com.tds.xdg.pay.http;

import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.Body;
import com.taptap.skynet.retrofit2.http.GET;
import com.taptap.skynet.retrofit2.http.POST;
import com.taptap.skynet.retrofit2.http.Query;
import com.tds.xdg.pay.entities.CheckPayParams;
import com.tds.xdg.pay.entities.CheckPayResult;
import com.tds.xdg.pay.entities.InlineWebPayOrderParams;
import com.tds.xdg.pay.entities.InlineWebPayOrderResult;
import com.tds.xdg.pay.entities.InlineWebPayResultInfo;
import com.tds.xdg.pay.entities.SubmitOrderParams;
import com.tds.xdg.pay.entities.SubmitOrderResult;
import com.tds.xdg.pay.wallet.entities.RefundDetailsWrapper;

public interface PaymentApi {

    /**
     * The body is sent as JSON for a Google order check, and the result comes back through the
     * Observable.
     */
    @POST("/api/v1/pay/google/check")
    Observable<CheckPayResult> checkPay(@Body CheckPayParams body);

    @POST("/api/v1/pay/google/order/create")
    Observable<SubmitOrderResult> submitOrder(@Body SubmitOrderParams body);

    /**
     * This endpoint takes no parameters, so which refunds come back is decided by the server.
     */
    @GET("/api/v1/pay/google/refund/list")
    Observable<RefundDetailsWrapper> fetchRefundList();

    /**
     * 创建订单
     *
     * @param body 参数
     * @return 返回订单信息
     */
    @POST("/api/v1/pay/app/web/create_order")
    Observable<InlineWebPayOrderResult> createInlinePayOrder(@Body InlineWebPayOrderParams body);

    /**
     * 查询订单
     *
     * @param clientId 客户端id
     * @param orderId  订单id
     * @return 返回结果
     */
    @GET("/api/v1/pay/order")
    Observable<InlineWebPayResultInfo> queryOrderInfo(@Query("client_id") String clientId, @Query("order_id") String orderId);

}
