/*
 * Gson fills these fields from the backend's JSON for owed orders. Snake_case keys map through
 * @SerializedName and the rest by field name.
 */
package com.tds.xdg.pay.wallet.entities;

import com.google.gson.annotations.SerializedName;

/**
 * An order the user owes: refunded by the store after the game credited it.
 */
public class RefundDetails {
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("product_id")
    public String productId;
    @SerializedName("product_name")
    public String productName;
    /** "Android" or another platform. */
    public String platform;
    public String currency;
    /**
     * amount is kept as text, like price; neither is parsed here.
     */
    public String amount;
    /** TDSGlobalPaymentComponent.RepaymentStatus. */
    public String status;
    /** The store's price text, filled in by fetchRefundList. */
    public String price;
}
