/*
 * Opened from a notification's tap, this activity hands the pushed link to whatever app handles it
 * and closes at once, so it never stays on screen.
 */
package com.tds.xdg.core.firebase.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tds.xdg.architecture.utils.ActivityUtils;

/**
 * Opened from a push notification: opens the pushed URL ("url") and closes.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // A missing or empty "url" extra opens nothing, and the activity still finishes.
        if (!TextUtils.isEmpty(url)) {
            // The tag names this caller for ActivityUtils.startActivitySafely.
            ActivityUtils.startActivitySafely(this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "NotificationActivity");
        }
        // finish runs on every path, so the activity shows nothing of its own.
        finish();
    }
}
