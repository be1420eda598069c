/*
 * Lets pages inside the web dialog pick images or video from the device. It installs a
 * chrome-client delegate that stores the page's file callback, opens a system chooser, and hands
 * the picked URIs back when the activity result arrives. One callback field serves the single-Uri
 * openFileChooser path and the other the Uri-array onShowFileChooser path. Each field is cleared
 * after it is answered once. If the chooser cannot start, the pending callback is answered with
 * null right away.
 */
package com.tds.xdg.core.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.web.TDSWebView;

public class ReportDialogFragment extends WebViewDialogFragment {

    /**
     * Pending callback from the single-Uri openFileChooser path; set before the chooser opens and
     * nulled once answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, which expects an array of Uris; onActivityResult
     * checks it before uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Request code given to the chooser and matched in onActivityResult to pick out its result.
     */
    private static int FILE_CHOOSER_REQUEST_CODE = 1;

    /**
     * An empty or null title or URL is not stored, so initView keeps the layout's own title text
     * and loadWebView loads nothing.
     */
    public static ReportDialogFragment newInstance(String title,String url) {
        Bundle bundle = new Bundle();
        ReportDialogFragment fragment = new ReportDialogFragment();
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
    protected void initView() {
        super.initView();

        // Each hook stores its callback before calling openImageChooserActivity, because that
        // method may answer the callback at once if the launch fails.
        containerWebView.setWebChromeClientDelegate(new TDSWebView.TDSWebChromeClientDelegate() {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = uploadMsg;
                openImageChooserActivity();
                // The stored callback is answered later, in onActivityResultAboveL or on a failed
                // launch.
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are passed only to the superclass.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            Uri result = null;
            // A cancelled pick or a missing Intent leaves result null, and that null is what the
            // single-Uri callback receives.
            if (null != data && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            // The array callback takes priority when both are set; it reads the Intent itself
            // instead of using result.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode,resultCode,data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }


    /**
     * With RESULT_OK and an Intent, it first builds one Uri per ClipData item for multi-select. If
     * getDataString is non-null, a one-element array parsed from it then replaces that. For
     * example, two clip items and no data string give two Uris, while a data string gives one. A
     * cancel gives null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && uploadMessageAboveL != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && null != intent) {
                String dataStr = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataStr != null) {
                    results = new Uri[]{Uri.parse(dataStr)};
                }
            }
            uploadMessageAboveL.onReceiveValue(results);
            // Cleared so a later result cannot answer the same callback twice.
            uploadMessageAboveL = null;
        }
    }

    private void openImageChooserActivity() {
        // Any openable type is requested, and EXTRA_MIME_TYPES narrows the choice to images and
        // video.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});

        boolean success = ActivityUtils.startActivityForResultSafely(getActivity(),Intent.createChooser(i, ""), FILE_CHOOSER_REQUEST_CODE, "ReportDialogFragment");
        // On a failed launch, each pending callback gets null and is cleared, so the page gets an
        // answer and the next chooser starts with empty fields.
        if (!success) {
            if (uploadMessageAboveL!=null){
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
            if(uploadMessage!=null){
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        }
    }
}
