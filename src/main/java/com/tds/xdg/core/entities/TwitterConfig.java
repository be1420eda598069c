/*
 * Gson fills both fields from their snake_case keys; each is null when its key is absent.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

/**
 * TDSGlobal_info.json's "twitter" section.
 */
public class TwitterConfig {
    @SerializedName("consumer_key")
    public String consumerKey;
    @SerializedName("consumer_secret")
    public String consumerSecret;
}
