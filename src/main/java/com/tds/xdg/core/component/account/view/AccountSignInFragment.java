/*
 * Builds the sign-in dialog from the entry names in its arguments: one tappable row per name, each
 * passing its name to a presenter created with the view. The presenter's result is relayed to the
 * caller's callback, and the dialog closes first when there is no error.
 */
package com.tds.xdg.core.component.account.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.views.SafeDialogFragment;
import com.tds.xdg.core.R;
import com.tds.xdg.core.component.account.presenter.AccountSignInPresenterImpl;

/**
 * The sign-in dialog: one button per login entry of the remote config. A successful login closes
 * it; every outcome goes to the callback.
 */
public class AccountSignInFragment extends SafeDialogFragment {
    public static final String TAG = "AccountSignInFragment";
    /**
     * Bundle key under which the entry names are stored.
     */
    private static final String ARG_ENTRIES = "entries";

    /**
     * Set only by newInstance and held only by this instance; it is not part of the arguments
     * bundle.
     */
    private CallbackStub<TDSGlobalUser> callback;
    private AccountSignInPresenterImpl presenter;

    public static AccountSignInFragment newInstance(CallbackStub<TDSGlobalUser> callback, String[] loginEntries) {
        AccountSignInFragment fragment = new AccountSignInFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray(ARG_ENTRIES, loginEntries);
        fragment.setArguments(bundle);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tds_account_sign_in_dialog, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(Res.getStringValue(getActivity(), "tds_login_button_title"));
        // A new presenter is made for each view and bound to the current activity.
        presenter = new AccountSignInPresenterImpl(getActivity());
        presenter.setLoginCallback(new CallbackStub<TDSGlobalUser>() {
            @Override
            public void onCallback(TDSGlobalUser user, TDSGlobalError error) {
                // Only success closes the dialog; failure and cancel leave it open for another
                // try, while the callback hears every outcome.
                if (error == null) {
                    dismissSignIn();
                }
                if (callback != null) {
                    callback.onCallback(user, error);
                }
            }
        });
        LinearLayout entries = view.findViewById(R.id.ll_login_entries_layout);
        String[] names = getArguments().getStringArray(ARG_ENTRIES);
        // Missing entries give an empty list instead of an error.
        for (final String name : names == null ? new String[0] : names) {
            View item = inflater.inflate(R.layout.tds_account_type_item, entries, false);
            ((TextView) item.findViewById(R.id.tv_account_item_value)).setText(name);
            // Each row passes its own name; the presenter drops repeated taps during a login.
            item.setOnClickListener(v -> presenter.login(name));
            entries.addView(item);
        }
        return view;
    }

    public void dismissSignIn() {
        dismissAllowingStateLoss();
    }
}
