/*
 * A single shared instance reads availability through NetworkStatusHelper using HostManager.app,
 * logs it and returns it.
 */
package com.tds.xdg.core.net;

import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.core.utils.NetworkStatusHelper;

/**
 * Checks the network after a failed request and logs what it finds.
 */
public class CheckNetworkManager {
    private static final CheckNetworkManager INSTANCE = new CheckNetworkManager();

    public static CheckNetworkManager getInstance() {
        return INSTANCE;
    }

    public boolean checkNetwork() {
        // If HostManager.app is still null, NetworkStatusHelper returns false, and the check logs
        // "network available: false".
        boolean available = NetworkStatusHelper.isNetworkAvailable(HostManager.app);
        TDSLogger.i("network available: " + available);
        return available;
    }
}
