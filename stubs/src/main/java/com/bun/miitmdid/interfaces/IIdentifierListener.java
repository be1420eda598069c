/*
 * Stand-in for the OAID SDK's listener (the device's identifier service can't be had here).
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
