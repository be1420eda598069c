/*
 * Gson-filled remote config. The annotations map the backend's snake_case keys onto these fields,
 * and a key missing from the answer leaves its field null, or false in the case of
 * enableFirebaseTrack.
 */
package com.tds.xdg.architecture.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The SDK's remote config, fetched from the backend at init.
 */
public class TDSConfig {
    @SerializedName("game_name")
    public String gameName;
    /**
     * region has no annotation, so its JSON key is simply "region".
     */
    public String region;
    @SerializedName("google_client_id")
    public String googleClientId;
    /** The sign-in entries to offer, e.g. "GOOGLE". */
    @SerializedName("login_entry_list")
    public List<String> loginEntryList;
    @SerializedName("service_terms_url")
    public String serviceTermsUrl;
    @SerializedName("service_agreement_url")
    public String serviceAgreementUrl;
    @SerializedName("california_privacy_url")
    public String californiaPrivacyUrl;
    @SerializedName("report_url")
    public String reportUrl;
    @SerializedName("enable_firebase_track")
    public boolean enableFirebaseTrack;
}
