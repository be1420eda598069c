/*
 * An immutable pair of an order and its purchase. The fields are final references to the objects
 * that were passed in, and the constructor does not copy them.
 */
package com.tds.xdg.pay.entities;

import com.tds.xdg.pay.wallet.entities.OrderInfo;
import com.tds.xdg.pay.wallet.entities.PurchaseDetails;

/**
 * A purchase whose receipt the backend has not taken yet, with the order it belongs to.
 */
public class LegacyOrder {
    public final OrderInfo orderInfo;
    public final PurchaseDetails purchaseDetails;

    public LegacyOrder(OrderInfo orderInfo, PurchaseDetails purchaseDetails) {
        this.orderInfo = orderInfo;
        this.purchaseDetails = purchaseDetails;
    }
}
