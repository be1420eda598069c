/*
 * Gson serializes the body using snake_case names for the annotated fields and the field names for
 * currency and ext.
 */
package com.tds.xdg.pay.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A Google Play receipt for the backend to credit. The values are those that
 * TDSGlobalPaymentComponent.submitOrder hands PaymentService.submitOrder, in its order.
 */
public class SubmitOrderParams {
    /**
     * googleOrderId is the store's order id, kept as text, and differs from the SDK's numeric
     * orderId.
     */
    @SerializedName("google_order_id")
    public final String googleOrderId;
    @SerializedName("purchase_token")
    public final String purchaseToken;
    /**
     * orderType and subOrderType are adjacent ints, so mixing them up in a call still compiles.
     */
    @SerializedName("order_type")
    public final int orderType;
    @SerializedName("sub_order_type")
    public final int subOrderType;
    @SerializedName("order_id")
    public final long orderId;
    @SerializedName("product_id")
    public final String productId;
    public final String currency;
    @SerializedName("game_order_id")
    public final String gameOrderId;
    @SerializedName("server_id")
    public final String serverId;
    public final String ext;
    @SerializedName("role_id")
    public final String roleId;

    /**
     * Eleven positional arguments, several of them adjacent strings, mean that a swapped pair
     * sends the wrong values with no error. The call must follow this order exactly.
     */
    public SubmitOrderParams(String googleOrderId, String purchaseToken, int orderType, int subOrderType,
                             long orderId, String productId, String currency, String gameOrderId,
                             String serverId, String ext, String roleId) {
        this.googleOrderId = googleOrderId;
        this.purchaseToken = purchaseToken;
        this.orderType = orderType;
        this.subOrderType = subOrderType;
        this.orderId = orderId;
        this.productId = productId;
        this.currency = currency;
        this.gameOrderId = gameOrderId;
        this.serverId = serverId;
        this.ext = ext;
        this.roleId = roleId;
    }
}
