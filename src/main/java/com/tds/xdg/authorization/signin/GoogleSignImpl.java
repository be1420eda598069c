/*
 * Runs Google Sign-In for the authorization component. login builds a GoogleSignInClient from the
 * configured client id on first use, signs out any earlier session and starts the sign-in activity
 * from the owning fragment. The result must be passed into onActivityResult. It is mapped to at
 * most one cancel, failure or success call on the callback stub, and every call passes 3 as its
 * first argument. release drops the client so the next login rebuilds it from the current config.
 */
package com.tds.xdg.authorization.signin;

import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.entity.GoogleToken;
import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.authorization.utils.AuthorizationLogger;

import java.util.Objects;

public class GoogleSignImpl extends AbstractSignInTask {

    /**
     * The request code used to recognise this flow's result in onActivityResult.
     */
    private static final int SIGN_IN_GOOGLE_CODE = 9001;

    /**
     * Exception messages that begin with this string are reported as a cancel, not a failure.
     */
    private static final String SIGN_IN_CANCEL="12501";

    public GoogleSignImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        super(fragment, callback);
    }

    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public void login() {
        super.login();
        AuthorizationLogger.i("[AuthorizationLogger] Google SignIn");
        // With no fragment or a detached one, login returns without calling any callback.
        if (mFragment == null || mFragment.getActivity() == null) {
            return;
        }
        // The client is cached across logins until release clears it.
        if (mGoogleSignInClient == null) {
            ComponentConfig componentConfig = TDSXDGAuthorizationComponent.INSTANCE.getComponentConfig();
            String googleClientId;
            if (componentConfig != null && componentConfig.config() != null
                    && !TextUtils.isEmpty(componentConfig.config().googleClientId)) {
                googleClientId = componentConfig.config().googleClientId;
            } else {
                googleClientId = "";
            }
            // A missing config or an empty id ends the attempt with a failure callback and does
            // not start sign-in.
            if (TextUtils.isEmpty(googleClientId)) {
                AuthorizationLogger.i("[AuthorizationLogger] Google SignIn unexpected error");
                mCallback.signInFailed(3,
                        "no google client id");
                return;
            }
            // Requesting an ID token for the client id makes the returned account carry the token
            // that is passed on at success.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(googleClientId)
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(mFragment.getActivity(), gso);
        }

        //清空上一次的登录状态
        mGoogleSignInClient.signOut();
        //拉起登录弹窗
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result arrives in the fragment's onActivityResult with this code and must be
        // forwarded here.
        mFragment.startActivityForResult(signInIntent, SIGN_IN_GOOGLE_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Result:" + resultCode + "  " + requestCode);
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == SIGN_IN_GOOGLE_CODE) {
            // Checked in order: cancelled task, then exception, then success.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isCanceled()) {
                AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Cancel");
                mCallback.signInCancel(3);
            } else if (task.getException() != null) {
                AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Failed:" + task.getException().getMessage());
                // A message such as "12501: ..." is reported as a cancel. Any other message is
                // reported as a failure with that message.
                if (task.getException().getMessage().startsWith(SIGN_IN_CANCEL)) {
                    mCallback.signInCancel(3);
                } else {
                    mCallback.signInFailed(3, task.getException().getMessage());
                    task.getException().printStackTrace();
                }
            } else {
                if (task.isSuccessful()) {
                    AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Success");
                    // The ID token is paired with the client id read again from config.
                    // requireNonNull throws if the task result is null.
                    mCallback.signInSuccess(3, new GoogleToken(Objects.requireNonNull(task.getResult()).getIdToken(),
                            TDSXDGAuthorizationComponent.INSTANCE.getComponentConfig().config().googleClientId));
                }
            }
        }

    }

    @Override
    public void release() {
        super.release();
        AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Release");
        mGoogleSignInClient = null;
    }
}
