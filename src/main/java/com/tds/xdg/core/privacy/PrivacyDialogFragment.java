/*
 * A non-cancellable dialog that shows the agreement links and a confirm button. newInstance stores
 * the URLs in the arguments, and onCreateView wires each URL to its row through link. Pressing
 * confirm calls the registered AgreePrivacyClaimCallback, and closing the dialog is left to that
 * callback.
 */
package com.tds.xdg.core.privacy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.views.SafeDialogFragment;
import com.tds.xdg.core.R;

/**
 * Asks the user to agree to the terms of service and privacy policy (and, where given, the
 * California privacy notice); each opens in the browser. Only agreeing closes it.
 */
public class PrivacyDialogFragment extends SafeDialogFragment {
    /**
     * This tag is passed to ActivityUtils.startActivitySafely when a link opens.
     */
    public static final String TAG = "PrivacyDialogFragment";

    public interface AgreePrivacyClaimCallback {
        void onAgree();
    }

    private AgreePrivacyClaimCallback agreeCallback;

    /**
     * Any URL may be null or empty; its row is then hidden.
     */
    public static PrivacyDialogFragment newInstance(String region, String termsUrl, String agreementUrl, String ccpaUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("region", region);
        bundle.putString("terms", termsUrl);
        bundle.putString("agreement", agreementUrl);
        bundle.putString("ccpa", ccpaUrl);
        PrivacyDialogFragment fragment = new PrivacyDialogFragment();
        fragment.setArguments(bundle);
        // Back and outside taps don't close it.
        fragment.setCancelable(false);
        return fragment;
    }

    public void setAgreePrivacyClaimCallback(AgreePrivacyClaimCallback callback) {
        agreeCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tds_view_privacy, container, false);
        // The arguments are assumed non-null, which holds when the fragment is built through
        // newInstance.
        Bundle args = getArguments();
        link(view.findViewById(R.id.serviceTermAgreementTextView), args.getString("terms"), "tds_terms_agreement");
        link(view.findViewById(R.id.privacyPolicyArgreementTextView), args.getString("agreement"), "tds_service_terms_agreement");
        link(view.findViewById(R.id.californiaPolicyTextView), args.getString("ccpa"), "tds_california_agreement");
        ((TextView) view.findViewById(R.id.confirmAgreementTextView)).setText(Res.getStringValue(getActivity(), "tds_confirm_agreement"));
        view.findViewById(R.id.confirmAgreementTextView).setOnClickListener(v -> {
            // With no callback set, the confirm tap does nothing.
            if (agreeCallback != null) {
                agreeCallback.onAgree();
            }
        });
        return view;
    }

    /**
     * The label is set before the URL is checked, so even a hidden row has its text. An empty URL
     * hides the row and gives it no click listener.
     */
    private void link(TextView textView, String url, String textName) {
        textView.setText(Res.getStringValue(getActivity(), textName));
        if (TextUtils.isEmpty(url)) {
            textView.setVisibility(View.GONE);
            return;
        }
        // The URL is captured at bind time, so each tap opens the same page in the browser or
        // another ACTION_VIEW handler.
        textView.setOnClickListener(v -> ActivityUtils.startActivitySafely(getActivity(),
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)), TAG));
    }
}
