/*
 * Stand-in for the OAID SDK (the device's identifier service can't be had here). A certificate
 * is taken when it has text; the lookup answers on another thread that this device has no OAID.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static boolean InitCert(Context context, String cert) {
        Log.i("OAID", "InitCert: " + (cert == null ? 0 : cert.length()) + " characters");
        return cert != null && !cert.trim().isEmpty();
    }

    /**
     * Always returns INIT_ERROR_DEVICE_NOSUPPORT and reports isSupported false with an empty OAID
     * from a new thread, whatever the device.
     */
    public static int InitSdk(Context context, boolean isGetOAID, final IIdentifierListener listener) {
        Log.i("OAID", "InitSdk: no identifier service on this device");
        new Thread(() -> listener.onSupport(new IdSupplier() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String getOAID() {
                return "";
            }
        })).start();
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
