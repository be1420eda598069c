/*
 * An immutable holder of the values sent with a purchase event. The constructor sets every field
 * once, and the getters only read them back.
 */
package com.tds.xdg.pay.entities;

/**
 * What the trackers are told of a successful purchase.
 */
public class XDGPurchaseEventParametersBean {
    private final String orderID;
    private final String productID;
    /**
     * Revenue is a double, but quantity is kept as a String; callers pass and read each in that
     * form.
     */
    private final double revenue;
    private final String currency;
    private final String quantity;

    public XDGPurchaseEventParametersBean(String orderID, String productID, double revenue, String currency, String quantity) {
        this.orderID = orderID;
        this.productID = productID;
        this.revenue = revenue;
        this.currency = currency;
        this.quantity = quantity;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getProductID() {
        return productID;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public String getQuantity() {
        return quantity;
    }
}
