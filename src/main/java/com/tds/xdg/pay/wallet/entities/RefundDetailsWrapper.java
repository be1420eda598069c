/*
 * Gson reads user_id and list from the backend JSON. skuPriceMap is transient, so Gson neither
 * writes nor reads it, and it is set only through the constructor.
 */
package com.tds.xdg.pay.wallet.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The orders a user owes, with the store's price text per product.
 */
public class RefundDetailsWrapper {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("list")
    public List<RefundDetails> refundDetailsList;
    public transient Map<String, String> skuPriceMap;

    public RefundDetailsWrapper(String userId, List<RefundDetails> refundDetailsList, Map<String, String> skuPriceMap) {
        this.userId = userId;
        this.refundDetailsList = refundDetailsList;
        this.skuPriceMap = skuPriceMap;
    }
}
