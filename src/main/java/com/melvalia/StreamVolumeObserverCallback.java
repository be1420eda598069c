package com.melvalia;

/**
 * 音量变化回调，由游戏实现
 */
public interface StreamVolumeObserverCallback {
    /**
     * @param volume the music stream's volume, from 0 to 1
     */
    void onVolumeChanged(float volume);
}
