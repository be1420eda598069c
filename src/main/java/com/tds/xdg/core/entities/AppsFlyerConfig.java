/*
 * Gson fills devKey from dev_key; it is null when the key is absent.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

/**
 * TDSGlobal_info.json's "appsflyer" section.
 */
public class AppsFlyerConfig {
    @SerializedName("dev_key")
    public String devKey;
}
