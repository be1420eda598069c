/*
 * Gson maps client_id onto clientId, and channel keeps its own name; missing keys leave null.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

/**
 * TDSGlobal_info.json's "tapdb" section.
 */
public class TapDBConfig {
    @SerializedName("client_id")
    public String clientId;
    public String channel;
}
