/*
 * Gson fills these fields from the backend's receipt answer; the order_id key reaches orderId
 * through @SerializedName.
 */
package com.tds.xdg.pay.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The backend's answer to a receipt: status 0 when it is credited (now or before).
 */
public class SubmitOrderResult {
    public int status;
    public String msg;
    @SerializedName("order_id")
    public String orderId;
}
