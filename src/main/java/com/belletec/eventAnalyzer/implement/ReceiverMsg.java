/*
 * Tracks the active network type. The constructor reads the type once and registers for
 * connectivity broadcasts on the application context; each broadcast rereads the type and then
 * calls the listener, if one is set. Any thread can read the latest value through getNetworkType
 * or isConnected, because the field is volatile.
 */
package com.belletec.eventAnalyzer.implement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belletec.eventAnalyzer.callBack.ConnectivityListener;

import f.Logger;

/**
 * 监听网络连接变化，记录当前网络类型
 */
public class ReceiverMsg extends BroadcastReceiver {
    public static final String NETWORK_NONE = "none";
    public static final String NETWORK_WIFI = "wifi";
    public static final String NETWORK_MOBILE = "mobile";
    public static final String NETWORK_OTHER = "other";

    private final Context mContext;
    private ConnectivityListener mListener;
    private volatile String mNetworkType;

    public ReceiverMsg(Context context) {
        // Using the application context keeps the receiver from holding on to an activity.
        mContext = context.getApplicationContext();
        // The type is read before registering, so getNetworkType has a value before the first
        // broadcast arrives.
        mNetworkType = readNetworkType();
        // A registration failure is only logged, and the type then stays as it was read here.
        try {
            mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            Logger.e("ReceiverMsg register error: " + e.getMessage());
        }
    }

    public void setListener(ConnectivityListener listener) {
        mListener = listener;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public boolean isConnected() {
        return !NETWORK_NONE.equals(mNetworkType);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mNetworkType = readNetworkType();
        Logger.d("network changed: " + mNetworkType);
        if (mListener != null) {
            // The listener is called after mNetworkType has been updated, so it sees the new type.
            mListener.onChange();
        }
    }

    private String readNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as "none".
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            switch (info.getType()) {
                // Only wifi and mobile are named; ethernet, VPN and every other type map to
                // "other".
                case ConnectivityManager.TYPE_WIFI:
                    return NETWORK_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return NETWORK_MOBILE;
                default:
                    return NETWORK_OTHER;
            }
        } catch (Exception e) {
            // Any failure while reading the state, such as a missing network-state permission,
            // counts as no network.
            return NETWORK_NONE;
        }
    }
}
