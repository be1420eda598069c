/*
 * Reports the current volume through FunActivity's volume observer whenever a headset plug
 * broadcast arrives.
 */
package com.melvalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 耳机插拔时，报告当前音量
 */
public class EarPhonesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FunActivity activity = FunActivity.getInstance();
        // Nothing happens while there is no FunActivity or observer; otherwise the volume is
        // reported even if it has not changed.
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && activity != null
                && activity.streamVolumeObserver != null) {
            activity.streamVolumeObserver.reportVolume();
        }
    }
}
