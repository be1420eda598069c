/*
 * Stand-in for Google sign-in (Google sign-in can't be had here). The sign-in activity's result
 * (see GoogleAccountStandIn) carries the account, or the status code of the failure; no result
 * data is a cancel (status 12501).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_ID_TOKEN = "id_token";
    static final String EXTRA_STATUS = "status";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Failures are plain Exceptions with the status code in the message, where Google sign-in
     * gives an ApiException that carries the code.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return new Task<>(null, new Exception("12501: sign in cancelled"));
        }
        if (data.hasExtra(EXTRA_STATUS)) {
            return new Task<>(null, new Exception(data.getIntExtra(EXTRA_STATUS, 8) + ": sign in failed"));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_ID_TOKEN)), null);
    }
}
