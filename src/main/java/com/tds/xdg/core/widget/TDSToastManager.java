/*
 * A single shared instance runs all its UI work on the main looper through one Handler, so callers
 * may be on any thread. The loading Dialog lives in one field, which showLoading replaces and
 * dismissNow clears. Timed dismissals check that the indicator is still the one they were
 * scheduled for.
 */
package com.tds.xdg.core.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.core.R;

/**
 * The SDK's loading indicator (one at a time) and short messages, always on the main thread.
 */
public class TDSToastManager {
    private static final TDSToastManager INSTANCE = new TDSToastManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This field holds the indicator now shown, or null. It is written only inside posted work, on
     * the main thread.
     */
    private Dialog loading;

    public static TDSToastManager instance() {
        return INSTANCE;
    }

    /** Shows the loading indicator until dismiss. */
    public void showLoading(Activity activity) {
        // A duration of 0 means the indicator has no timer.
        showLoading(activity, 0);
    }

    /** Shows the loading indicator until dismiss, or for durationMs when that is above 0. */
    public void showLoading(final Activity activity, final int durationMs) {
        handler.post(() -> {
            // The old indicator is closed before anything else, so at most one is ever shown, even
            // when the new activity is gone.
            dismissNow();
            // A dead activity gets no dialog, and the call ends with nothing shown.
            if (ActivityUtils.isActivityNotAlive(activity)) {
                return;
            }
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(R.layout.tds_toast);
            ((TextView) dialog.findViewById(R.id.tv_toast_message)).setText(Res.getStringValue(activity, "tds_loading"));
            dialog.findViewById(R.id.iv_toast_loading).setVisibility(View.VISIBLE);
            // The user can't close the indicator; only dismiss or the timer can.
            dialog.setCancelable(false);
            dialog.show();
            loading = dialog;
            if (durationMs > 0) {
                handler.postDelayed(() -> {
                    // A timer only closes its own indicator. If A is shown with a 3000 ms timer
                    // and B replaces it at 1000, the timer finds loading == B at 3000 and leaves B
                    // showing.
                    if (loading == dialog) {
                        dismissNow();
                    }
                }, durationMs);
            }
        });
    }

    public void dismiss() {
        // This is posted, so it runs after any showLoading posted earlier and closes that
        // indicator.
        handler.post(this::dismissNow);
    }

    /** Whether the loading indicator shows now. */
    public boolean isLoading() {
        // This reads the field directly and does not post to the main thread.
        return loading != null && loading.isShowing();
    }

    public void showShortMessage(final Activity activity, final String message) {
        handler.post(() -> {
            // Messages that are empty or meant for a dead activity are dropped without a toast.
            if (ActivityUtils.isActivityAlive(activity) && !TextUtils.isEmpty(message)) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void dismissNow() {
        if (loading != null) {
            try {
                // Errors from dismiss are swallowed, and the field is cleared either way, so the
                // next show starts fresh.
                loading.dismiss();
            } catch (Exception ignored) {
            }
            loading = null;
        }
    }
}
