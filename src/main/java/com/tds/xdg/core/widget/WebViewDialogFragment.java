/*
 * Shows a URL full screen in a frameless dialog with a title bar, back and close buttons, and a
 * retry view for load errors. The title and URL come from fragment arguments set by newInstance.
 * onViewCreated binds the views and then calls initView, which subclasses extend. initView hides
 * the system bars, pads the title bar and web view by the window insets, wires the buttons and the
 * web view client delegate, and starts loading. A loading toast is shown during the load and is
 * dismissed when the page completes or an error occurs.
 */
package com.tds.xdg.core.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.web.TDSWebView;
import com.tds.xdg.architecture.views.SafeDialogFragment;
import com.tds.xdg.core.R;

public class WebViewDialogFragment extends SafeDialogFragment {

    /**
     * Argument keys also used by subclass factories; they are read only in initView and
     * loadWebView.
     */
    protected static final String ARGUMENT_TITLE = "argument_title";
    protected static final String ARGUMENT_URL = "argument_url";

    /**
     * Passed to showLoading as the loading toast's timeout.
     */
    protected static final int TIME_OUT = 30000;
    protected ImageView webBackImageView;
    protected ImageView webCloseImageView;
    protected TextView webTitleTextView;
    /**
     * Title bar used for inset padding; it is found as the title text's parent rather than by an
     * id.
     */
    protected View webTitleBarView;
    protected TDSWebView containerWebView;
    protected LinearLayout netErrorView;
    protected TextView netErrorTextView;

    public static final String TAG = WebViewDialogFragment.class.getSimpleName();


    /**
     * An empty or null title or URL leaves its key out of the bundle, so the later getString calls
     * fall back to "".
     */
    public static WebViewDialogFragment newInstance(String title,String url) {
        Bundle bundle = new Bundle();
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        fragment.setArguments(bundle);
        if (!TextUtils.isEmpty(title)) {
            bundle.putString(ARGUMENT_TITLE, title);
        }
        if (!TextUtils.isEmpty(url)) {
            bundle.putString(ARGUMENT_URL,url);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless, fullscreen, no-title style so the dialog covers the screen.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    public void onStart() {
        // setupDialogSize runs before super.onStart, which is where the dialog gets shown.
        setupDialogSize();
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tds_common_webview_fullscreen,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindView(view);
        // bindView must run first, because initView and its overrides use the bound fields.
        initView();
    }

    private void bindView(@NonNull View view){
        webBackImageView = view.findViewById(R.id.webBackImageView);
        webCloseImageView = view.findViewById(R.id.webCloseImageView);
        webTitleTextView = view.findViewById(R.id.webTitleTextView);
        // Relies on the title text being a direct child of the title bar in the layout.
        webTitleBarView = (View) webTitleTextView.getParent();
        netErrorView = view.findViewById(R.id.netErrorView);
        netErrorTextView = view.findViewById(R.id.netErrorTextView);
        containerWebView = view.findViewById(R.id.containerWebView);
    }

    /**
     * Subclasses override this and call super first. It returns early when the activity is gone,
     * leaving listeners unset and nothing loaded.
     */
    protected void initView() {

        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString(ARGUMENT_TITLE,"");
            if (!TextUtils.isEmpty(title)) {
                webTitleTextView.setText(title);
            }
        }

        fitsWindowStyle();

        // Back walks the web history first and closes the dialog only when there is nothing to go
        // back to.
        webBackImageView.setOnClickListener(v -> {
                  if (containerWebView.canGoBack()){
                      containerWebView.goBack();
                  }else{
                      dismiss();
                  }
              }
        );
        webCloseImageView.setOnClickListener(v->dismiss());

        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void showErrorView() {
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Returning false lets the web view load the URL itself; onPageUrl only observes
                // it.
                onPageUrl(url);
                return false;
            }

        });

        loadWebView();

        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        netErrorView.setVisibility(View.GONE);
        // Tapping the error view reloads the URL from the arguments and hides the view;
        // showErrorView shows it again if loading fails again.
        netErrorView.setOnClickListener(v -> {
            loadWebView();
            netErrorView.setVisibility(View.GONE);
        });

    }

    /**
     * Called with each URL the page goes to; the page loads it either way.
     */
    protected void onPageUrl(String url) {
    }

    /**
     * Needs a dialog with a window; if either is missing, the bars stay visible and no insets are
     * applied. The hidden bars can be shown briefly by swiping.
     */
    private void fitsWindowStyle(){
        Dialog dialog = getDialog();
        if (dialog == null){
            return;
        }

        Window window = dialog.getWindow();
        if (window == null){
            return;
        }

        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window,window.getDecorView());
        if (windowInsetsController != null){
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        applyTitleBarSafeInsets();
        applyWebViewSafeInsets();
    }

    /**
     * Pads the title bar by the safe insets on the left, top and right, keeping its bottom
     * padding. A fixed positive height grows by the top inset, so 48 px with a 24 px top inset
     * becomes 72 px with top padding raised by 24.
     */
    private void applyTitleBarSafeInsets(){
        if (webTitleBarView == null){
            return;
        }

        // Originals are captured once, so each insets pass adds to them instead of stacking on the
        // previous pass.
        final int initialLeft = webTitleBarView.getPaddingLeft();
        final int initialTop = webTitleBarView.getPaddingTop();
        final int initialRight = webTitleBarView.getPaddingRight();
        final int initialBottom = webTitleBarView.getPaddingBottom();
        final ViewGroup.LayoutParams lp = webTitleBarView.getLayoutParams();
        final int initialHeight = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;

        ViewCompat.setOnApplyWindowInsetsListener(webTitleBarView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets safeInsets = getSafeInsets(insets);

                // WRAP_CONTENT and MATCH_PARENT are negative constants, so only a fixed height is
                // adjusted.
                if (initialHeight >0){
                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    // Updates only on a change, to avoid a new layout request on every insets
                    // pass.
                    if (lp != null && lp.height != initialHeight + safeInsets.top){
                        lp.height = initialHeight + safeInsets.top;
                        v.setLayoutParams(lp);
                    }
                }

                v.setPadding(initialLeft + safeInsets.left,
                        initialTop + safeInsets.top,
                        initialRight + safeInsets.right,
                        initialBottom);

                return insets;
            }
        });

        ViewCompat.requestApplyInsets(webTitleBarView);
    }

    /**
     * The web view keeps its own top padding, since the title bar above takes the top inset. Its
     * bottom padding uses the larger of the safe bottom and the keyboard height. For example, a 48
     * px navigation bar with an 800 px keyboard adds 800, keeping the page above the keyboard.
     */
    private void applyWebViewSafeInsets(){
        if (containerWebView == null){
            return;
        }

        final int initialLeft = containerWebView.getPaddingLeft();
        final int initialTop = containerWebView.getPaddingTop();
        final int initialRight = containerWebView.getPaddingRight();
        final int initialBottom = containerWebView.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(containerWebView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets safeInsets = getSafeInsets(insets);
                Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
                int bottom = Math.max(safeInsets.bottom,imeInsets.bottom);

                v.setPadding(initialLeft+safeInsets.left,initialTop,initialRight+safeInsets.right,initialBottom+bottom);
                return insets;
            }
        });

        ViewCompat.requestApplyInsets(containerWebView);
    }

    /**
     * Takes the larger of the system bar and display cutout insets on each side; for example, a 24
     * px status bar and an 80 px cutout give a top of 80.
     */
    private Insets getSafeInsets(WindowInsetsCompat insets){
        Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
        return Insets.of(Math.max(systemBarsInsets.left,cutoutInsets.left),
                Math.max(systemBarsInsets.top,cutoutInsets.top),
                Math.max(systemBarsInsets.right,cutoutInsets.right),
                Math.max(systemBarsInsets.bottom,cutoutInsets.bottom));
    }

    /**
     * Reads the URL argument on every call, so a retry reloads the original URL rather than the
     * current page. The toast is shown only when a URL was actually loaded, so an empty URL gives
     * neither a load nor a toast.
     */
    private void loadWebView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            String url = bundle.getString(ARGUMENT_URL,"");
            if (!TextUtils.isEmpty(url)) {
                containerWebView.loadUrl(url);
                TDSToastManager.instance().showLoading(activity, TIME_OUT);
            }
        }
    }
}
