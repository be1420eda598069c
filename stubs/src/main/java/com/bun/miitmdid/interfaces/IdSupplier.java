/*
 * Stand-in for the OAID SDK's identifier supplier (the device's identifier service can't be had here).
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
