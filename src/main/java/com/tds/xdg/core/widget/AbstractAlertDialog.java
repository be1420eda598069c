/*
 * A base dialog fragment with a title, a message and up to two buttons. Subclasses build their
 * arguments with arguments() and set alertClickCallback. onCreateView inflates the shared layout
 * and fills it from those arguments. A tap on either button dismisses the dialog first and then
 * reports to the callback.
 */
package com.tds.xdg.core.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tds.xdg.architecture.views.SafeDialogFragment;
import com.tds.xdg.core.R;

/**
 * A dialog with a title, a text and two buttons: left (negative) and right (positive). Either
 * button closes it and tells the callback.
 */
public abstract class AbstractAlertDialog extends SafeDialogFragment {
    /**
     * These keys are shared with subclasses, so arguments() and onCreateView must keep using the
     * same names.
     */
    protected static final String ARG_TITLE = "title";
    protected static final String ARG_CONTENT = "content";
    protected static final String ARG_LEFT = "left";
    protected static final String ARG_RIGHT = "right";

    public interface AlertClickCallback {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * This field is set by subclasses and may stay null, in which case clicks only close the
     * dialog.
     */
    protected AlertClickCallback alertClickCallback;

    /**
     * Null values are stored as given, and onCreateView turns them into "".
     */
    protected static Bundle arguments(String title, String content, String left, String right) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_CONTENT, content);
        bundle.putString(ARG_LEFT, left);
        bundle.putString(ARG_RIGHT, right);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tds_alert, container, false);
        // Missing arguments fall back to an empty bundle, so every text becomes "".
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) view.findViewById(R.id.tv_alert_confirm_title)).setText(args.getString(ARG_TITLE, ""));
        ((TextView) view.findViewById(R.id.tv_alert_confirm_content)).setText(args.getString(ARG_CONTENT, ""));
        TextView left = view.findViewById(R.id.tv_alert_negative);
        TextView right = view.findViewById(R.id.tv_alert_positive);
        left.setText(args.getString(ARG_LEFT, ""));
        // The left button is hidden when its label is null or empty. The right button is always
        // shown, even with no label.
        left.setVisibility(TextUtils.isEmpty(args.getString(ARG_LEFT)) ? View.GONE : View.VISIBLE);
        right.setText(args.getString(ARG_RIGHT, ""));
        left.setOnClickListener(v -> {
            // Dismissing comes before the callback, so the callback runs with the dialog already
            // closing. dismissAllowingStateLoss still works after the host's state has been saved.
            dismissAllowingStateLoss();
            if (alertClickCallback != null) {
                alertClickCallback.onLeftClick();
            }
        });
        right.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (alertClickCallback != null) {
                alertClickCallback.onRightClick();
            }
        });
        return view;
    }
}
