/*
 * This static holder is null until assigned, and CheckNetworkManager and DeviceUtils read it
 * directly.
 */
package com.tds.xdg.core.net;

import android.app.Application;

/**
 * The application the SDK's network helpers work in; set by init.
 */
public class HostManager {
    public static Application app;
}
