/*
 * Shows the current account in a dialog. Each time its view is created, it reads the logged-in
 * user from the account component and fills the title, login line and id line from localized
 * strings.
 */
package com.tds.xdg.core.component.account.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.views.SafeDialogFragment;
import com.tds.xdg.core.R;

/**
 * The user centre: the account the user is logged in with, and its id.
 */
public class AccountSafeFragment extends SafeDialogFragment {
    public static final String TAG = "AccountSafeFragment";

    public static AccountSafeFragment newInstance() {
        return new AccountSafeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tds_account_safe_fragment, container, false);
        TDSGlobalUser user = TDSGlobalAccountComponent.INSTANCE.getTDSUser();
        TextView login = view.findViewById(R.id.tv_safe_current_login_info);
        TextView account = view.findViewById(R.id.tv_safe_account);
        ((TextView) view.findViewById(R.id.tv_safe_title)).setText(Res.getStringValue(getActivity(), "tds_account_safe_info"));
        // With no user, the login line shows the guest text and the id line is cleared.
        if (user == null) {
            login.setText(Res.getStringValue(getActivity(), "tds_guest"));
            account.setText("");
        } else {
            // The login line is the name followed by the numeric login type, so a type 3 user
            // shows "name (3)".
            login.setText(user.getName() + " (" + user.getLoginType() + ")");
            // The id is formatted into the "tds_current_id" string.
            account.setText(Res.getStringValue(getActivity(), "tds_current_id", String.valueOf(user.getId())));
        }
        // Allowing state loss means a close tap after the activity saved its state does not throw.
        view.findViewById(R.id.iv_safe_close).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
