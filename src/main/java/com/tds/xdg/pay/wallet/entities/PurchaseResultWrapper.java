/*
 * Pairs the BillingResult of a purchases query with the purchases it returned, so one value
 * carries both the status and the list.
 */
package com.tds.xdg.pay.wallet.entities;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * 自定义的查询已经购买的订单的结果
 */
public class PurchaseResultWrapper {

    public BillingResult billingResult;
    public List<Purchase> purchasesList;

    public PurchaseResultWrapper(BillingResult billingResult, List<Purchase> purchasesList) {
        this.billingResult = billingResult;
        this.purchasesList = purchasesList;
    }
}
