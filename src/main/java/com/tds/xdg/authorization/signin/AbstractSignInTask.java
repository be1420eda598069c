/*
 * Base for one sign-in attempt. It holds the fragment that starts the sign-in and the callback for
 * its outcome, and it receives that fragment's activity results through the authorization
 * component.
 */
package com.tds.xdg.authorization.signin;

import android.app.Fragment;
import android.content.Intent;

import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;
import com.tds.xdg.authorization.utils.AuthorizationLogger;

/**
 * A third-party sign-in started from a fragment, whose activity result comes back through it.
 */
public abstract class AbstractSignInTask {
    protected Fragment mFragment;
    protected final AuthorizationSaveThirdTokenStub mCallback;

    protected AbstractSignInTask(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        mFragment = fragment;
        mCallback = callback;
    }

    public void login() {
        // The base login only logs the concrete class name.
        AuthorizationLogger.i("[AuthorizationLogger] login: " + getClass().getSimpleName());
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void release() {
        // Only the fragment is dropped; the callback is final and stays.
        mFragment = null;
    }
}
