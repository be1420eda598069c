/*
 * Gson maps the snake_case keys onto these fields. A missing enable_tapdb leaves enableTapDB
 * false, and missing string keys leave null.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

/**
 * TDSGlobal_info.json's "tapsdk" section.
 */
public class TapSdkConfig {
    @SerializedName("client_id")
    public String clientId;
    @SerializedName("client_secret")
    public String clientSecret;
    @SerializedName("enable_tapdb")
    public boolean enableTapDB;
    @SerializedName("tapdb_channel")
    public String tapDBChannel;
}
