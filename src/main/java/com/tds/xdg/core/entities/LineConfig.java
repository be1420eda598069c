/*
 * Gson fills channelId from channel_id; it is null when the key is absent.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

/**
 * TDSGlobal_info.json's "line" section.
 */
public class LineConfig {
    @SerializedName("channel_id")
    public String channelId;
}
