/*
 * Gson serializes the request body under the snake_case names. The constructor sets every final
 * field once.
 */
package com.tds.xdg.pay.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Asks the backend whether a product may be bought now. The values are those that
 * TDSGlobalPaymentComponent.checkPay hands PaymentService.checkPay, in its order.
 */
public class CheckPayParams {
    @SerializedName("currency_code")
    public final String currencyCode;
    @SerializedName("order_type")
    public final int orderType;
    @SerializedName("order_id")
    public final long orderId;
    @SerializedName("product_id")
    public final String productId;

    /**
     * The argument order must match the field order: currency code, order type, order id, product
     * id.
     */
    public CheckPayParams(String currencyCode, int orderType, long orderId, String productId) {
        this.currencyCode = currencyCode;
        this.orderType = orderType;
        this.orderId = orderId;
        this.productId = productId;
    }
}
