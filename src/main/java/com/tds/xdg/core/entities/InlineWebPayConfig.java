/*
 * One shared instance holds the three inline pay choices. Every caller that goes through
 * getInstance reads the same values through the getters, and no copy is handed out.
 */
package com.tds.xdg.core.entities;

/**
 * What the game chose for the inline pay page: the region, payment channel and payment type; each
 * is null until chosen.
 */
public class InlineWebPayConfig {
    private static final InlineWebPayConfig INSTANCE = new InlineWebPayConfig();

    private String selectedRegion;
    private String paymentChannel;
    private String paymentType;

    public static InlineWebPayConfig getInstance() {
        return INSTANCE;
    }

    public String getSelectedRegion() {
        return selectedRegion;
    }

    public String getPaymentChannel() {
        return paymentChannel;
    }

    public String getPaymentType() {
        return paymentType;
    }
}
