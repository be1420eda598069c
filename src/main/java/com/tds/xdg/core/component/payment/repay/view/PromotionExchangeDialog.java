/*
 * Creates a two-button alert through the base class's arguments bundle, with the right button's
 * text falling back to a default.
 */
package com.tds.xdg.core.component.payment.repay.view;

import android.text.TextUtils;

import com.tds.xdg.core.widget.AbstractAlertDialog;

/**
 * Offers to exchange a promotion code the user redeemed in the store: right exchanges it.
 */
public class PromotionExchangeDialog extends AbstractAlertDialog {
    public static final String TAG = "PromotionExchangeDialog";

    /** defaultRight is the right button's text when right is empty. */
    public static PromotionExchangeDialog newInstance(String title, String content, String left, String right,
                                                      String defaultRight, AlertClickCallback callback) {
        PromotionExchangeDialog dialog = new PromotionExchangeDialog();
        // TextUtils.isEmpty treats both null and "" as empty, so either one gives defaultRight.
        dialog.setArguments(arguments(title, content, left, TextUtils.isEmpty(right) ? defaultRight : right));
        // The click callback is a field set here, not part of the arguments.
        dialog.alertClickCallback = callback;
        return dialog;
    }
}
