/*
 * Stand-in for Google's account picker (Google sign-in can't be had here): it answers a sign-in
 * intent as the user would. An id token is "payload.signature": the base64url JSON payload (iss,
 * aud = the client id the intent asked for, sub, email, exp) and its hex HMAC-SHA256 under the
 * signing key in backend.json, which the backend stand-in checks.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Base64;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

public final class GoogleAccountStandIn {
    private GoogleAccountStandIn() {
    }

    /** The result data of the user picking the account with this email. */
    public static Intent pick(Intent signInIntent, String email) throws Exception {
        JSONObject payload = new JSONObject()
                .put("iss", "accounts.google.stand-in")
                .put("aud", signInIntent.getStringExtra(GoogleSignInClient.EXTRA_CLIENT_ID))
                .put("sub", "google-" + Integer.toHexString(email.hashCode()))
                .put("email", email)
                .put("exp", System.currentTimeMillis() / 1000 + 3600);
        String body = Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, body + "." + sign(body));
    }

    /** The result data of a sign-in that failed with the status code. */
    public static Intent fail(int statusCode) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, statusCode);
    }

    static String sign(String body) throws Exception {
        String key;
        try (InputStream in = GoogleAccountStandIn.class.getResourceAsStream("/backend.json")) {
            key = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("google").getString("signing_key");
        }
        return BackendServer.hmacHex(key, body);
    }
}
