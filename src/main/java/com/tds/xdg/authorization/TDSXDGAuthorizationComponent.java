/*
 * Runs third-party sign-in as an enum singleton. init stores the config and opens the shared
 * preferences, signIn starts one sign-in task at a time, and onActivityResult forwards the host
 * fragment's results to that task. A successful sign-in stores the token as JSON under
 * "tds_third_token" before the caller hears of it; clearToken deletes it.
 */
package com.tds.xdg.authorization;

import android.app.Fragment;
import android.content.Intent;

import com.google.gson.Gson;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.utils.SP;
import com.tds.xdg.authorization.signin.AbstractSignInTask;
import com.tds.xdg.authorization.signin.GoogleSignImpl;
import com.tds.xdg.authorization.utils.AuthorizationLogger;

/**
 * Third-party sign-in. Google (login type 3) is the only one there is; the third-party token of
 * the last sign-in is kept until clearToken.
 */
public enum TDSXDGAuthorizationComponent {
    INSTANCE;

    public static final int LOGIN_TYPE_GOOGLE = 3;
    private static final String SP_THIRD_TOKEN = "tds_third_token";

    private ComponentConfig componentConfig;
    private int language;
    private AbstractSignInTask signInTask;

    public void init(ComponentConfig config) {
        componentConfig = config;
        // The preferences are opened only if no one has opened them yet, so a repeated init does
        // not reopen them.
        if (!SP.inited()) {
            SP.initialize(config.context());
        }
    }

    public ComponentConfig getComponentConfig() {
        return componentConfig;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void clearToken() {
        // Without init the preferences were never opened, so there is nothing to remove.
        if (SP.inited()) {
            SP.remove(SP_THIRD_TOKEN);
        }
    }

    /** Starts the sign-in of the login type from the fragment, which hands its results on. */
    public void signIn(Fragment fragment, int loginType, final AuthorizationSaveThirdTokenStub callback) {
        // A new sign-in replaces the old one: the previous task lets go of its fragment, and
        // activity results go only to the new task from then on.
        if (signInTask != null) {
            signInTask.release();
            signInTask = null;
        }
        // An unsupported type, such as -1 for an unknown entry name, fails at once through the
        // callback and leaves no task behind, so onActivityResult then does nothing.
        if (loginType != LOGIN_TYPE_GOOGLE) {
            AuthorizationLogger.i("[AuthorizationLogger] unsupported login type: " + loginType);
            callback.signInFailed(loginType, "unsupported login type: " + loginType);
            return;
        }
        signInTask = new GoogleSignImpl(fragment, new AuthorizationSaveThirdTokenStub() {
            @Override
            public void signInSuccess(int type, Object thirdToken) {
                // The token is saved before forwarding, so the listener can already find it
                // stored. Gson writes it by reflection; without init, the token is not saved at
                // all.
                if (SP.inited()) {
                    SP.putString(SP_THIRD_TOKEN, new Gson().toJson(thirdToken));
                }
                callback.signInSuccess(type, thirdToken);
            }

            @Override
            public void signInFailed(int type, String message) {
                callback.signInFailed(type, message);
            }

            @Override
            public void signInCancel(int type) {
                callback.signInCancel(type);
            }
        });
        signInTask.login();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive when no task exists are dropped.
        if (signInTask != null) {
            signInTask.onActivityResult(requestCode, resultCode, data);
        }
    }
}
