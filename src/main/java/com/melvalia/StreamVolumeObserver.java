/*
 * Registers itself for changes under the system settings and, on the main thread, reports the
 * music volume to the callback when it differs from the last value reported. reportVolume can also
 * be called directly to report the volume unconditionally.
 */
package com.melvalia;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * 监听系统音量变化，把音乐音量（0 到 1）告诉回调
 */
public class StreamVolumeObserver extends ContentObserver {

    private final Context context;
    private StreamVolumeObserverCallback callback;
    private float lastVolume;

    public StreamVolumeObserver(Context context) {
        // The main-looper handler makes onChange, and so the callback, run on the main thread.
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
        // Starting from the current volume means the first unrelated settings change reports
        // nothing.
        lastVolume = FunActivity.getVolume();
        // Passing true also delivers changes to URIs below the settings root.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void setCallback(StreamVolumeObserverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Any system setting may change; only a new music volume is reported.
        if (FunActivity.getVolume() != lastVolume) {
            reportVolume();
        }
    }

    /** Tells the callback the current music volume, computed as FunActivity.getVolume does. */
    public void reportVolume() {
        lastVolume = FunActivity.getVolume();
        if (callback != null) {
            callback.onVolumeChanged(lastVolume);
        }
    }
}
