/*
 * Gson fills this class: app_token goes into appToken and the events array into adjustEventList,
 * each left null when its key is missing.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * TDSGlobal_info.json's "adjust" section.
 */
public class AdjustConfig {
    @SerializedName("app_token")
    public String appToken;
    @SerializedName("events")
    public List<AdjustEvent> adjustEventList;
}
