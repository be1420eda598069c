/*
 * Carries the two values that TDSGlobalAccountComponent sends on a Google login, as id_token and
 * client_id.
 */
package com.tds.xdg.architecture.entity;

/**
 * A Google sign-in: the account's ID token and the client id it was issued for.
 */
public class GoogleToken {
    public final String idToken;
    public final String clientId;

    public GoogleToken(String idToken, String clientId) {
        this.idToken = idToken;
        this.clientId = clientId;
    }
}
