/*
 * Gson fills these fields from the response. orderId, gameOrderId and productId come from their
 * snake_case keys, and status keeps its name.
 */
package com.tds.xdg.pay.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A web pay order's state: Constants.OrderStatus' strings.
 */
public class InlineWebPayResultInfo {
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("game_order_id")
    public String gameOrderId;
    @SerializedName("product_id")
    public String productId;
    public String status;
}
