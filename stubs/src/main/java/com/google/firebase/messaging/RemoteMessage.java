/*
 * Stand-in for Firebase Messaging's received push (Firebase can't be had here), built from the
 * push's bundle: "gcm.n.title" and "gcm.n.body" are its notification, every other key its data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            // Only "gcm." keys are left out here; Firebase also drops "google." keys and from,
            // message_type and collapse_key.
            if (!key.startsWith("gcm.")) {
                data.put(key, bundle.getString(key));
            }
        }
        notification = bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body")
                ? new Notification(bundle.getString("gcm.n.title"), bundle.getString("gcm.n.body")) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
