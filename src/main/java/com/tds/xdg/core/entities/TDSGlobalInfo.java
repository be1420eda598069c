/*
 * Models a configuration object that Gson fills from JSON. Each @SerializedName maps a snake_case
 * or lowercase JSON key onto a public field, including the nested config objects for analytics and
 * third-party services.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TDSGlobalInfo {
    @SerializedName("tapdb")
    public TapDBConfig tapDBConfig;
    @SerializedName("tapsdk")
    public TapSdkConfig tapSdkConfig;
    @SerializedName("line")
    public LineConfig lineConfig;
    @SerializedName("twitter")
    public TwitterConfig twitterConfig;
    @SerializedName("adjust")
    public AdjustConfig adjustConfig;
    @SerializedName("appsflyer")
    public AppsFlyerConfig appsFlyerConfig;
    @SerializedName("client_id")
    public String clientId;
    @SerializedName("base_url")
    public String baseUrl;
    @SerializedName("game_logos")
    public List<String> gameLogos;
    @SerializedName("game_name")
    public String gameName;
    @SerializedName("web_pay_url")
    public String webPayUrl;
    @SerializedName("inline_web_pay_url")
    public String inlineWebPayUrl;
    public String channel;

}
