/*
 * Gson serializes the body using snake_case names for the annotated fields and the field names for
 * currency, amount, prices and ext.
 */
package com.tds.xdg.pay.entities;

import com.google.gson.annotations.SerializedName;

/**
 * An order to pay on the web pay page. The values are those that
 * TDSGlobalPaymentComponent.createInlinePayOrder hands PaymentService.createInlinePayOrder, in its
 * order.
 */
public class InlineWebPayOrderParams {
    @SerializedName("game_id")
    public final String gameId;
    @SerializedName("server_id")
    public final String serverId;
    @SerializedName("role_id")
    public final String roleId;
    @SerializedName("product_id")
    public final String productId;
    public final String currency;
    /**
     * Amount and prices are sent as text, just as given.
     */
    public final String amount;
    public final String prices;
    @SerializedName("game_order_id")
    public final String gameOrderId;
    public final String ext;

    /**
     * Nine arguments, all of them strings, so passing two in the wrong order still compiles and
     * sends the wrong value. The order must match TDSGlobalPaymentComponent's call.
     */
    public InlineWebPayOrderParams(String gameId, String serverId, String roleId, String productId, String currency,
                                   String amount, String prices, String gameOrderId, String ext) {
        this.gameId = gameId;
        this.serverId = serverId;
        this.roleId = roleId;
        this.productId = productId;
        this.currency = currency;
        this.amount = amount;
        this.prices = prices;
        this.gameOrderId = gameOrderId;
        this.ext = ext;
    }
}
