/*
 * A mutable record of a game order's identifiers and type flags; every field is public and is set
 * by the one constructor.
 */
package com.tds.xdg.pay.wallet.entities;

/**
 * The game's order that a payment belongs to.
 */
public class OrderInfo {
    /**
     * orderId is a numeric long, while gameOrderId is a separate String identifier.
     */
    public long orderId;
    public String productId;
    public String roleId;
    public String serverId;
    public String ext;
    /** OrderType: normal or refund. */
    public int orderType;
    /** OrderType: normal, or the supply of a lost order. */
    public int subOrderType;
    public String gameOrderId;
    /** Paid with a promotion code. */
    public boolean isPromotion;

    /**
     * Takes the fields in declaration order; orderType and subOrderType are plain ints with no
     * check against their OrderType values.
     */
    public OrderInfo(long orderId, String productId, String roleId, String serverId, String ext,
                     int orderType, int subOrderType, String gameOrderId, boolean isPromotion) {
        this.orderId = orderId;
        this.productId = productId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.ext = ext;
        this.orderType = orderType;
        this.subOrderType = subOrderType;
        this.gameOrderId = gameOrderId;
        this.isPromotion = isPromotion;
    }
}
