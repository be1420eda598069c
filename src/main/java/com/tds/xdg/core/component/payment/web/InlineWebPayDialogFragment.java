/*
 * Wraps a web pay page in a dialog and turns it into one payment result. createOrder makes the
 * order when the view is built and loads the page with its id. queryResult checks that order on
 * the server, whether the page or the close button started it, and finish delivers the result once
 * and closes. webOrderId links these steps and stays null until the order exists.
 */
package com.tds.xdg.core.component.payment.web;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.tds.xdg.architecture.utils.web.TDSWebView;
import com.tds.xdg.architecture.views.SafeDialogFragment;
import com.tds.xdg.core.R;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.TDSGlobalPaymentComponent;
import com.tds.xdg.pay.constants.Constants;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;

/**
 * The inline pay page. It creates the web order for the page's product (createInlinePayOrder),
 * loads the page for that order, and when the page reports it paid, or the user closes the
 * dialog, asks the order's state (queryOrderInfo): paid is success, otherwise the user cancelled.
 */
public class InlineWebPayDialogFragment extends SafeDialogFragment {
    public static final String TAG = "InlineWebPayDialogFragment";

    /**
     * Held only here, outside the arguments bundle.
     */
    private TDSGlobalPaymentCallback<Object> callback;
    private TDSWebView webView;
    private String webOrderId;
    /**
     * Set by the first finish; any later result is dropped.
     */
    private boolean finished = false;

    public static InlineWebPayDialogFragment newInstance(String url, String gameOrderId, String roleId, String serverId,
                                                         String clientId, String ext,
                                                         TDSGlobalPaymentCallback<Object> callback) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("gameOrderId", gameOrderId);
        bundle.putString("roleId", roleId);
        bundle.putString("serverId", serverId);
        bundle.putString("clientId", clientId);
        bundle.putString("ext", ext);
        InlineWebPayDialogFragment fragment = new InlineWebPayDialogFragment();
        fragment.setArguments(bundle);
        fragment.callback = callback;
        // Not cancelable, so the dialog ends only through finish.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_inline_web_pay, container, false);
        // The web view is built in code and added to the layout's container.
        webView = new TDSWebView(getActivity());
        ((FrameLayout) view.findViewById(R.id.web_container)).addView(webView);
        webView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void onReceivedTitle(String title) {
            }

            @Override
            public void onPageLoadingCompleted() {
            }

            @Override
            public void showErrorView() {
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Every URL the page goes to is checked for a paid status; returning false lets
                // the web view load it as usual.
                onPageUrl(url);
                return false;
            }
        });
        // Closing does not dismiss directly. It asks for the order's state first, so a payment
        // made just before closing is still reported as paid.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> queryResult());
        createOrder();
        return view;
    }

    private void createOrder() {
        Bundle args = getArguments();
        // The product id comes from the page URL's product_id query parameter; the three empty
        // strings are passed as empty values.
        Uri page = Uri.parse(args.getString("url"));
        // If creating the order fails, the payment ends with an ERROR result carrying the
        // throwable's message.
        TDSGlobalPaymentComponent.getInstance()
                .createInlinePayOrder(args.getString("clientId"), args.getString("serverId"), args.getString("roleId"),
                        page.getQueryParameter("product_id"), "", "", "", args.getString("gameOrderId"),
                        args.getString("ext"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(order -> {
                    webOrderId = order.orderId;
                    // The page is loaded with the new order id appended; e.g. a URL ending
                    // "?product_id=p1" becomes "?product_id=p1&order_id=123".
                    webView.loadUrl(page.buildUpon().appendQueryParameter("order_id", order.orderId).build().toString());
                }, throwable -> finish(new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.ERROR,
                        "create order failed: " + throwable.getMessage())));
    }

    /** Called with each URL the page goes to; a "paid" status ends the payment. */
    public void onPageUrl(String url) {
        // Only a status query parameter equal to "paid" counts; other URLs are ignored.
        if ("paid".equals(Uri.parse(url).getQueryParameter("status"))) {
            queryResult();
        }
    }

    private void queryResult() {
        // Without an order id, as when the dialog is closed before the order exists, there is
        // nothing to query and the result is a cancel.
        if (TextUtils.isEmpty(webOrderId)) {
            finish(new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.USER_CANCEL, "cancelled"));
            return;
        }
        // Any status but PAID counts as a user cancel, and a failed query gives ERROR.
        TDSGlobalPaymentComponent.getInstance().queryOrderInfo(getArguments().getString("clientId"), webOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> finish(Constants.OrderStatus.PAID.equals(info.status)
                                ? new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.OK, "paid")
                                : new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.USER_CANCEL, "not paid")),
                        throwable -> finish(new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.ERROR,
                                "query order failed: " + throwable.getMessage())));
    }

    private void finish(TDSGlobalPaymentResult result) {
        // A paid status and a close tap can both start queries; only the first answer reaches the
        // callback.
        if (finished) {
            return;
        }
        finished = true;
        // The dialog closes before the callback runs.
        dismissAllowingStateLoss();
        if (callback != null) {
            callback.onPaymentCallback(result, null);
        }
    }
}
