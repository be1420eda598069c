/*
 * Wraps the blocking advertising-id lookup in an Observable, so that the caller chooses the thread
 * it runs on.
 */
package com.tds.xdg.core.utils;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.taptap.reactor.Observable;
import com.tds.xdg.architecture.utils.TDSLogger;

/**
 * The Google advertising id, looked up off the main thread.
 */
public class GoogleAdsIdUtils {

    /** Emits the id, or "" when it can't be had. */
    public static Observable<String> fetchGoogleAdsIdAsync(final Activity activity) {
        // fromCallable defers the lookup until subscription, and each subscription repeats it.
        return Observable.fromCallable(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                // A null info or a null id both give "".
                return info == null || info.getId() == null ? "" : info.getId();
            } catch (Exception e) {
                TDSLogger.e("advertising id: " + e.getMessage());
                return "";
            }
        });
    }
}
