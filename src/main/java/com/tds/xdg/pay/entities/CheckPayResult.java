/*
 * A holder that Gson fills with status and msg under their own names.
 */
package com.tds.xdg.pay.entities;

/**
 * The backend's answer to a pay check: status 0 allows the purchase.
 */
public class CheckPayResult {
    public int status;
    public String msg;
}
