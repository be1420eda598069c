/*
 * Gson fills orderId from order_id and payUrl from pay_url, leaving null for any key that is
 * missing.
 */
package com.tds.xdg.pay.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A created web pay order: its id and the page that pays it.
 */
public class InlineWebPayOrderResult {
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("pay_url")
    public String payUrl;
}
