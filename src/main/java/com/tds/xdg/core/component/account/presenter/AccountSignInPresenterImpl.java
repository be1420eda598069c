/*
 * Drives one login from an entry name. It maps the name to a login type and has the authorization
 * component sign in through a host fragment. It then trades the third-party token for a user
 * through the account component and reports through the login callback. The loggingIn flag blocks
 * a second login until finish runs for the current one, on success, failure or cancel;
 * resetLoginStatus clears it by hand.
 */
package com.tds.xdg.core.component.account.presenter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.async.AbstractSubscriber;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.core.component.account.utils.LoginEntriesHelper;
import com.tds.xdg.core.constants.Constants;

import java.lang.ref.WeakReference;

/**
 * Signs in with a login entry through the authorization component, then logs in with the
 * third-party token through the account component. One sign-in at a time.
 */
public class AccountSignInPresenterImpl {
    /**
     * The activity is held weakly, so a presenter that outlives its activity does not keep it in
     * memory.
     */
    private final WeakReference<Activity> activityReference;
    private CallbackStub<TDSGlobalUser> loginCallback;
    private boolean loggingIn = false;

    public AccountSignInPresenterImpl(Activity activity) {
        activityReference = new WeakReference<>(activity);
    }

    public void resetLoginStatus() {
        loggingIn = false;
    }

    public void setLoginCallback(CallbackStub<TDSGlobalUser> callback) {
        loginCallback = callback;
    }

    public void login(String entryName) {
        Activity activity = activityReference.get();
        // Taps while a login is in progress, or after the activity is gone, are ignored without
        // any callback.
        if (activity == null || loggingIn) {
            return;
        }
        loggingIn = true;
        if (loginCallback != null) {
            loginCallback.onStart();
        }
        // An unknown name maps to -1, which the authorization component rejects through
        // signInFailed, so the flag is still cleared.
        final int loginType = LoginEntriesHelper.getLoginTypeByEntryName(entryName);
        TDSXDGAuthorizationComponent.INSTANCE.signIn(SignInHostFragment.attach(activity), loginType,
                new AuthorizationSaveThirdTokenStub() {
                    @Override
                    public void signInSuccess(int type, Object thirdToken) {
                        // The token login runs on the io scheduler and its result is observed on
                        // the main thread, where finish receives the user or the error.
                        TDSGlobalAccountComponent.INSTANCE.loginWithThirdToken(type, thirdToken)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new AbstractSubscriber<>(AccountSignInPresenterImpl.this::finish));
                    }

                    @Override
                    public void signInFailed(int type, String message) {
                        finish(null, new TDSGlobalError(Constants.USER_STATUS_RESULT.LOGIN_RESULT_FAILED_CODE, message));
                    }

                    @Override
                    public void signInCancel(int type) {
                        // A cancel becomes an error with the cancel code, so listeners that close
                        // only on a null error keep the dialog open.
                        finish(null, new TDSGlobalError(Constants.USER_STATUS_RESULT.LOGIN_RESULT_CANCEL_CODE, "login cancelled"));
                    }
                });
    }

    private void finish(TDSGlobalUser user, TDSGlobalError error) {
        // The flag is cleared before the callback, so a listener can start a new login from inside
        // it.
        loggingIn = false;
        if (loginCallback != null) {
            loginCallback.onCallback(user, error);
        }
    }

    /** Holds the sign-in's activity results for the authorization component. */
    public static class SignInHostFragment extends Fragment {
        static final String TAG = "TDSGlobalSignInHost";

        /**
         * Reuses the host already added under TAG, so repeated logins share one fragment.
         * commitNow adds it at once, so it is attached before the sign-in uses it. The state-loss
         * variant avoids an exception after the activity has saved its state.
         */
        static Fragment attach(Activity activity) {
            FragmentManager manager = activity.getFragmentManager();
            Fragment host = manager.findFragmentByTag(TAG);
            if (host == null) {
                host = new SignInHostFragment();
                manager.beginTransaction().add(host, TAG).commitNowAllowingStateLoss();
            }
            return host;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The fragment is added without a container; it exists to catch activity results and
            // pass them on.
            TDSXDGAuthorizationComponent.INSTANCE.onActivityResult(requestCode, resultCode, data);
        }
    }
}
