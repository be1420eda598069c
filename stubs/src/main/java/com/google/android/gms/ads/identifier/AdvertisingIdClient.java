/*
 * Stand-in for Google Play services' advertising id (ad services can't be had here): it answers
 * as a device whose user limited ad tracking, with the all-zero id.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class AdvertisingIdClient {

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    /**
     * Never throws and works on any thread, while Play services throws IllegalStateException when
     * called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        Log.i("AdvertisingId", "getAdvertisingIdInfo: ad tracking limited");
        return new Info("00000000-0000-0000-0000-000000000000", true);
    }
}
