/*
 * Shows the pay page in the base web dialog and watches every URL the page reaches. When a URL's
 * status query parameter is exactly "paid" and a callback is set, it tells the callback and closes
 * the dialog.
 */
package com.tds.xdg.core.component.payment.web;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tds.xdg.core.widget.WebViewDialogFragment;

/**
 * The web pay centre. When the page reaches a URL whose status is "paid", the callback is told
 * and the dialog closes.
 */
public class WebPayDialogFragment extends WebViewDialogFragment {

    public interface WebPayCallback {
        void paySuccess();
    }

    private WebPayCallback webPayCallback;

    public static WebPayDialogFragment newInstance(String title, String url) {
        Bundle bundle = new Bundle();
        WebPayDialogFragment fragment = new WebPayDialogFragment();
        // The bundle is attached before it is filled. Empty title or url keys are left out, so the
        // base dialog finds them absent rather than empty.
        fragment.setArguments(bundle);
        if (!TextUtils.isEmpty(title)) {
            bundle.putString(ARGUMENT_TITLE, title);
        }
        if (!TextUtils.isEmpty(url)) {
            bundle.putString(ARGUMENT_URL, url);
        }
        return fragment;
    }

    public void setWebPayCallback(WebPayCallback callback) {
        webPayCallback = callback;
    }

    @Override
    public void onPageUrl(String url) {
        if ("paid".equals(Uri.parse(url).getQueryParameter("status")) && webPayCallback != null) {
            webPayCallback.paySuccess();
            // This close still works after the host's state has been saved, where a plain dismiss
            // would throw.
            dismissAllowingStateLoss();
        }
    }
}
