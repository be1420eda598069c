/*
 * Stand-in for AppsFlyer (AppsFlyer can't be had here): logs what it is given; with no
 * attribution service it answers the listener that there is no conversion data.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init devKey " + devKey);
        this.listener = listener;
        return this;
    }

    /**
     * Contacts no service, unlike AppsFlyer: each call reports onConversionDataFail straight away
     * on the calling thread.
     */
    public void start(Activity activity) {
        Log.i(TAG, "start");
        if (listener != null) {
            listener.onConversionDataFail("no attribution service");
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Log.i(TAG, "logEvent " + eventName + " " + values);
    }
}
