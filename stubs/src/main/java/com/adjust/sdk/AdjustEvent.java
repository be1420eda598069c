/*
 * Stand-in for an Adjust event (Adjust can't be had here).
 */
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;
    String orderId;
    Double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "AdjustEvent{token=" + eventToken + ", orderId=" + orderId + ", revenue=" + revenue + " " + currency + "}";
    }
}
