/*
 * Builds a share intent from a request and hands it to a headless Fragment, which opens the
 * chooser and turns its result into a callback. share first rejects a missing or finishing
 * activity. It then picks an image, preferring an explicit Uri over a Bitmap saved to cache, or
 * else plain text, and fails when neither exists or no app resolves the intent. The fragment
 * clears its callback in finish, so only one outcome is reported.
 */
package com.tds.xdg.share;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.utils.TDSLogger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Sharing through Android's share sheet: a text with a link, or an image. The sheet's result is
 * the outcome: done is success, dismissed is cancel; no app to share with, or an image that can't
 * be written, is a failure.
 */
public enum TDSGlobalShareComponent {
    INSTANCE;

    private ComponentConfig componentConfig;

    public void init(ComponentConfig config) {
        componentConfig = config;
    }

    public ShareRequest share(Activity activity) {
        return new ShareRequest(activity);
    }

    /** What to share from one activity. */
    public static class ShareRequest {
        private final Activity activity;
        private String title;
        /**
         * Collects the link and description, joined by single spaces.
         */
        private final StringBuilder text = new StringBuilder();
        private Bitmap bitmap;
        private Uri imageUri;

        ShareRequest(Activity activity) {
            this.activity = activity;
        }

        /**
         * The link is only appended to the text; it is not parsed as a Uri.
         */
        public ShareRequest addUri(String uri) {
            return addText(uri);
        }

        /**
         * A second call replaces the title but appends its description after the first one.
         */
        public ShareRequest addDescription(String title, String description) {
            this.title = title;
            return addText(description);
        }

        public ShareRequest addBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /**
         * An explicit image Uri takes priority over any bitmap at share time.
         */
        public ShareRequest setImageUri(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        private ShareRequest addText(String more) {
            if (!TextUtils.isEmpty(more)) {
                // Null or empty pieces are skipped, so no stray spaces appear; for example,
                // addUri("a") then addDescription("t", "b") gives "a b".
                text.append(text.length() > 0 ? " " : "").append(more);
            }
            return this;
        }

        /**
         * platform is only logged; every share goes through the system chooser.
         */
        public void share(int platform, TDSGlobalShareCallback callback) {
            TDSLogger.i("share to platform " + platform);
            if (activity == null || activity.isFinishing()) {
                callback.shareFailed("no activity to share from");
                return;
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            try {
                // A Bitmap is written to disk only when no Uri was set; exceptions from saveBitmap
                // land in the catch below.
                Uri image = imageUri != null ? imageUri : bitmap != null ? saveBitmap(activity, bitmap) : null;
                if (image != null) {
                    // The read grant lets the receiving app open the FileProvider Uri.
                    send.setType("image/*").putExtra(Intent.EXTRA_STREAM, image)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else if (text.length() > 0) {
                    send.setType("text/plain");
                } else {
                    callback.shareFailed("nothing to share");
                    return;
                }
            } catch (Exception e) {
                callback.shareFailed("image not written: " + e.getMessage());
                return;
            }
            // Text goes with an image too, as EXTRA_TEXT beside EXTRA_STREAM.
            if (text.length() > 0) {
                send.putExtra(Intent.EXTRA_TEXT, text.toString());
            }
            if (!TextUtils.isEmpty(title)) {
                send.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            // Checks the bare SEND intent, so a share with no matching app fails before any
            // fragment is added.
            if (send.resolveActivity(activity.getPackageManager()) == null) {
                callback.shareFailed("no app to share with");
                return;
            }
            ShareFragment fragment = new ShareFragment();
            // A null title gives the chooser no heading.
            fragment.chooser = Intent.createChooser(send, title);
            fragment.callback = callback;
            // commitAllowingStateLoss avoids an exception when the activity has already saved its
            // state. The fragment then starts the chooser in onCreate.
            activity.getFragmentManager().beginTransaction().add(fragment, ShareFragment.TAG).commitAllowingStateLoss();
        }

        // The image goes to the app's cache and is shared through the app's FileProvider.
        private static Uri saveBitmap(Context context, Bitmap bitmap) throws Exception {
            File dir = new File(context.getCacheDir(), "tds_share");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("no cache folder");
            }
            File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The authority must match a FileProvider declared in the manifest as the package name
            // plus ".tds.fileprovider". Otherwise getUriForFile throws, and share reports a
            // failure.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".tds.fileprovider", file);
        }
    }

    /** Opens the share sheet and reports its result. */
    public static class ShareFragment extends Fragment {
        static final String TAG = "TDSGlobalShare";
        /**
         * Matched in onActivityResult so results for other requests are ignored.
         */
        static final int REQUEST_SHARE = 0x0005;

        /**
         * Set directly before the fragment is added. A fragment recreated by the system has both
         * fields null, so its onCreate does nothing.
         */
        Intent chooser;
        TDSGlobalShareCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (chooser == null) {
                return;
            }
            try {
                startActivityForResult(chooser, REQUEST_SHARE);
            } catch (Exception e) {
                // finish removes the fragment and returns the callback, so the failure is reported
                // once.
                finish().shareFailed(e.getMessage());
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A null callback means the outcome was already reported, so a repeated result is
            // dropped.
            if (requestCode != REQUEST_SHARE || callback == null) {
                return;
            }
            // Only RESULT_OK counts as success; any other code is reported as a cancel.
            if (resultCode == Activity.RESULT_OK) {
                finish().shareSuccess();
            } else {
                finish().shareCancel();
            }
        }

        private TDSGlobalShareCallback finish() {
            TDSGlobalShareCallback result = callback;
            // Cleared before removal so any later result or error finds no callback.
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return result;
        }
    }
}
