/*
 * A base DialogFragment that shows a frameless, full-screen, transparent dialog matching the host
 * activity's system-bar visibility and display-cutout mode. onCreate records whether the host's
 * status and navigation bars are hidden. onStart sizes the window and applies the bar style once,
 * then registers a back callback on Android 13 and later and clears decor padding. onStop
 * unregisters that callback. The legacy back key and the new back callback both lead to
 * onDialogBackPressed, which dismisses with state loss allowed unless a subclass overrides it.
 * onResume tells the host activity it has focus again.
 */
package com.tds.xdg.architecture.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.architecture.utils.XDEdgeToEdgeUtil;

public class SafeDialogFragment extends DialogFragment {

    /**
     * Kept so the same instance can be unregistered in onStop. Null means nothing is registered.
     */
    private OnBackInvokedCallback backInvokedCallback;

    // 隐藏statusBar的标志，true 为隐藏
    private boolean isStatusBarHide = false;
    // 隐藏navigationBar的标志，true 为隐藏
    private boolean isNavigationBarHide = false;

    /**
     * Set only when setupWindowStyle finishes. This stops the style from being reapplied at each
     * onStart.
     */
    private boolean isSetupWindowStyle = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless style on an alert dialog theme. Host insets are read right after, while the
        // fragment is attached to its activity.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
        initSystemUi();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overriding onBackPressed sends the back key through onDialogBackPressed instead of the
        // dialog's default cancel.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                onDialogBackPressed();
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Any exception from the base onActivityCreated is logged and dropped instead of
        // propagating.
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
    }

    @Override
    public void onStart() {
        // Runs before super.onStart, which shows the dialog, so size and style are in place when
        // it first appears.
        setupDialogSize();
        super.onStart();
        // Registered after super.onStart, once the dialog exists. Unregistered in onStop, so each
        // start and stop pair adds and removes one callback.
        registerOnBackInvokedCallback();
        adapterPhoneCompatibility();
    }

    @Override
    public void onStop() {
        unregisterOnBackInvokedCallback();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapterBlackScreenOnUnity();
    }

    protected void setupDialogSize() {
        setupDialogSize(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Returns quietly if the activity is gone or there is no dialog or window. Otherwise it
     * applies the one-time window style, then the size, a transparent background and no cancel on
     * outside touch. Subclasses may pass fixed pixel sizes, for example a width from
     * getSafeDialogWidth.
     */
    protected void setupDialogSize(int width, int height) {
        if (ActivityUtils.isActivityNotAlive(getActivity())) {
            return;
        }
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        setupWindowStyle();
        // 设置宽高
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = height;

        window.setAttributes(lp);
        // A transparent background means only the content view's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 点击空白处不关闭dialog
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 设置是否隐藏statusbar和navigationbar，只执行一次
     */
    protected void setupWindowStyle() {
        // The flag is set only at the end, so an early return for a missing dialog, activity or
        // window lets a later call try again.
        if (isSetupWindowStyle) {
            return;
        }
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        WindowInsetsControllerCompat windowInsetsControllerCompat =
                WindowCompat.getInsetsController(window, window.getDecorView());
        if (windowInsetsControllerCompat != null) {
            if (isStatusBarHide) {
                windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.statusBars());
            }
            if (isNavigationBarHide) {
                windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.navigationBars());
            }
            // Hidden bars can still be swiped in temporarily.
            windowInsetsControllerCompat.setSystemBarsBehavior(
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        XDEdgeToEdgeUtil.enableEdgeToEdge(window);
        // Copies the host's cutout mode after the edge-to-edge setup so the dialog lays out around
        // a notch the same way as the activity.
        syncHostLayoutInDisplayCutoutMode(activity, window);
        isSetupWindowStyle = true;
    }

    /**
     * The default back action. Override it to intercept back from both the key and the callback
     * path.
     */
    protected void onDialogBackPressed() {
        dismissAllowingStateLoss();
    }

    /**
     * Caps a desired width to the screen width minus 16dp of margin on each side. At density 2.0
     * the margin is 32px per side, so 64px in all. On a 1080px screen, 1200 becomes 1016 and 800
     * stays 800. Non-positive inputs such as MATCH_PARENT are returned unchanged, as is the input
     * when no positive width remains.
     */
    protected int getSafeDialogWidth(int desiredPx) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity) || desiredPx <= 0) {
            return desiredPx;
        }

        // Adding 0.5f before the int cast rounds 16dp to the nearest pixel. The doubling happens
        // after rounding.
        int paddingPx = (int) (16 * activity.getResources().getDisplayMetrics().density + 0.5f) * 2;
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int safeScreenWidth = screenWidth - paddingPx;
        if (safeScreenWidth <= 0) {
            return desiredPx;
        }
        return Math.min(desiredPx, safeScreenWidth);
    }

    private void registerOnBackInvokedCallback() {
        // Only on Android 13 and later, and only if no callback is held, so a repeated onStart
        // cannot register twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backInvokedCallback == null) {
            Dialog dialog = getDialog();
            if (dialog == null) {
                return;
            }
            backInvokedCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    onDialogBackPressed();
                }
            };
            try {
                dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        backInvokedCallback
                );
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
                // Cleared on failure so that unregister does not try to remove a callback that was
                // never added.
                backInvokedCallback = null;
            }
        }
    }

    private void unregisterOnBackInvokedCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backInvokedCallback != null) {
            Dialog dialog = getDialog();
            if (dialog == null) {
                // With no dialog the callback cannot be reached, so it is only forgotten.
                backInvokedCallback = null;
                return;
            }
            try {
                dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(
                        backInvokedCallback
                );
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            } finally {
                // Cleared whether or not removal succeeded, so the next onStart registers a fresh
                // callback.
                backInvokedCallback = null;
            }
        }
    }

    private void syncHostLayoutInDisplayCutoutMode(Activity activity, Window dialogWindow) {
        // The cutout-mode field exists only from Android 9. The dialog falls back to the default
        // mode when the host window or its attributes are missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        if (params == null) {
            return;
        }
        Window hostWindow = activity.getWindow();
        int layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        if (hostWindow != null) {
            WindowManager.LayoutParams hostParams = hostWindow.getAttributes();
            if (hostParams != null) {
                layoutInDisplayCutoutMode = hostParams.layoutInDisplayCutoutMode;
            }
        }
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
        dialogWindow.setAttributes(params);
    }

    private void initSystemUi() {

        // Any missing activity, window, decor view or insets leaves both flags false, so no bar is
        // hidden later. Root insets are null until the decor view is attached.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }

        WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(decorView);
        if (rootWindowInsets == null) {
            return;
        }
        // 是否隐藏statusBar
        isStatusBarHide = !rootWindowInsets.isVisible(
                WindowInsetsCompat.Type.statusBars()
        );
        // True when the host's navigation bar is currently not visible. The status-bar flag above
        // works the same way.
        isNavigationBarHide = !rootWindowInsets.isVisible(WindowInsetsCompat.Type.navigationBars());
    }

    /**
     * 清除 decorView 的内边距
     */
    private void adapterPhoneCompatibility() {
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        final View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        // Runs on every onStart, after the dialog is shown, and removes any padding the theme put
        // on the decor view.
        decorView.setPadding(0, 0, 0, 0);
    }

    private void adapterBlackScreenOnUnity() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // 通知宿主 Activity 重新获得焦点
        if (ActivityUtils.isActivityAlive(activity)) {
            activity.onWindowFocusChanged(true);
        }
    }

}
