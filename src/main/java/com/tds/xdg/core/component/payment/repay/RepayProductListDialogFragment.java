/*
 * Keeps a list of owed refund orders in step with the server: refresh fetches the list off the
 * main thread, and show redraws it or calls complete once it is empty. Repayment goes through
 * payWithProduct with a refund order attached to its callback, and a paid result triggers refresh;
 * bindUpdateRepaySubject adds refreshes from outside. complete stops those outside updates, closes
 * the dialog and runs the completion callback once.
 */
package com.tds.xdg.core.component.payment.repay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taptap.reactor.Subscription;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.reactor.subjects.PublishSubject;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.views.SafeDialogFragment;
import com.tds.xdg.core.R;
import com.tds.xdg.core.widget.TDSToastManager;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.TDSGlobalPaymentComponent;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.entities.OrderInfo;
import com.tds.xdg.pay.wallet.entities.RefundDetails;
import com.tds.xdg.pay.wallet.entities.RefundDetailsWrapper;

/**
 * Lists the refunded orders the user owes, each with a button that buys it again through the
 * payment component. The list is fetched again after each repayment and each update of the bound
 * subject; once nothing is owed the dialog closes and the repay-complete callback runs.
 */
public class RepayProductListDialogFragment extends SafeDialogFragment {
    public static final String TAG = "RepayProductListDialogFragment";

    public interface RepayCompleteCallback {
        void onRepayComplete();
    }

    private RepayCompleteCallback repayCompleteCallback;
    private Subscription updateSubscription;
    private LinearLayout listLayout;

    public static RepayProductListDialogFragment newInstance(String region) {
        RepayProductListDialogFragment fragment = new RepayProductListDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("region", region);
        fragment.setArguments(bundle);
        // Back presses and outside taps cannot close it; only complete does.
        fragment.setCancelable(false);
        return fragment;
    }

    public void bindUpdateRepaySubject(PublishSubject<OrderInfo> updateRepaySubject) {
        // Every emitted order, whatever it holds, just triggers a refetch on the main thread, and
        // errors from the subject are ignored. The subscription is kept so complete can end it.
        updateSubscription = updateRepaySubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderInfo -> refresh(), throwable -> { });
    }

    public void setRepayCompleteCallback(RepayCompleteCallback callback) {
        repayCompleteCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tds_view_repay_list, container, false);
        ((TextView) view.findViewById(R.id.titleTextView)).setText(Res.getStringValue(getActivity(), "tds_refund_login_restrict_title"));
        listLayout = view.findViewById(R.id.refundListRecyclerView);
        // The first fetch starts as soon as the view exists.
        refresh();
        return view;
    }

    private void refresh() {
        // The fetch runs on the io scheduler and is handled on the main thread. A failure only
        // shows a toast and leaves the current list as it is.
        TDSGlobalPaymentComponent.getInstance().fetchRefundList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, throwable -> TDSToastManager.instance()
                        .showShortMessage(getActivity(), Res.getStringValue(getActivity(), "tds_refund_net_fail")));
    }

    private void show(RefundDetailsWrapper wrapper) {
        // An empty or missing list means nothing is owed, so the dialog completes, even when this
        // is the first fetch.
        if (wrapper.refundDetailsList == null || wrapper.refundDetailsList.isEmpty()) {
            complete();
            return;
        }
        // If the view or the activity is gone, there is nothing to draw into.
        if (listLayout == null || getActivity() == null) {
            return;
        }
        // The list is rebuilt from scratch on each result, so repeated refreshes do not pile up
        // rows.
        listLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (final RefundDetails details : wrapper.refundDetailsList) {
            // Each row reads as the product name, then the order id, e.g. "name #1001", then the
            // price and a repay button.
            View item = inflater.inflate(R.layout.tds_itemview_refund_product, listLayout, false);
            ((TextView) item.findViewById(R.id.orderIdTextView)).setText(details.productName + " #" + details.orderId);
            ((TextView) item.findViewById(R.id.priceTextView)).setText(details.price);
            ((TextView) item.findViewById(R.id.repayTextView)).setText(Res.getStringValue(getActivity(), "tds_refund_action"));
            item.findViewById(R.id.repayTextView).setOnClickListener(v -> repay(details));
            listLayout.addView(item);
        }
    }

    private void repay(RefundDetails details) {
        TDSGlobalPaymentCallback<Object> callback = new TDSGlobalPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult result, Object data) {
                // Only the OK code counts as paid; any other code shows the failure toast and
                // keeps the list.
                boolean paid = result.code == TDSGlobalPaymentComponent.PaymentResponseCode.OK;
                TDSToastManager.instance().showShortMessage(getActivity(),
                        Res.getStringValue(getActivity(), paid ? "tds_refund_success" : "tds_refund_fail"));
                if (paid) {
                    refresh();
                }
            }
        };
        // The refund order travels on the callback. Its order id is parsed to a number and also
        // passed as text, with type TYPE_REFUND and sub-type SUB_TYPE_NORMAL.
        callback.fillOrderInfo(new OrderInfo(Long.parseLong(details.orderId), details.productId, "", "", "",
                TDSGlobalPaymentComponent.OrderType.TYPE_REFUND, TDSGlobalPaymentComponent.OrderType.SUB_TYPE_NORMAL,
                details.orderId, false));
        TDSGlobalPaymentComponent.getInstance().payWithProduct(getActivity(), details.productId, "", callback);
    }

    private void complete() {
        // Outside updates stop first, so they cannot trigger another fetch after the dialog
        // closes.
        if (updateSubscription != null) {
            updateSubscription.unsubscribe();
            updateSubscription = null;
        }
        dismissAllowingStateLoss();
        if (repayCompleteCallback != null) {
            // The callback is cleared before it runs, so a second complete, from a fetch still in
            // flight, does not run it again.
            RepayCompleteCallback callback = repayCompleteCallback;
            repayCompleteCallback = null;
            callback.onRepayComplete();
        }
    }
}
