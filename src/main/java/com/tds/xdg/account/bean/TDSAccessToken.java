/*
 * A Gson-filled access token and its type, which toAuthorization joins into an Authorization
 * header value.
 */
package com.tds.xdg.account.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The backend's access token of the signed-in user.
 */
public class TDSAccessToken {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("token_type")
    public String tokenType;

    public String getAccessToken() {
        return accessToken;
    }

    /** The Authorization header's value. */
    public String toAuthorization() {
        // For example, a null token type and the token "abc" give "Bearer abc".
        return (tokenType == null ? "Bearer" : tokenType) + " " + accessToken;
    }
}
