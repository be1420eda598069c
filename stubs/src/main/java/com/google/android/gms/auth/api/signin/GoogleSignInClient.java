/*
 * Stand-in for Google sign-in's client (Google sign-in can't be had here): its intent opens the
 * account picker, played by GoogleAccountStandIn.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_CLIENT_ID = "client_id";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_CLIENT_ID, options.serverClientId);
    }

    /**
     * Only logs and returns void, while Google sign-in's signOut returns a Task.
     */
    public void signOut() {
        Log.i("GoogleSignIn", "signOut");
    }
}
