// Stand-in for Firebase Messaging's push message: the data pairs and the optional notification part.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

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

    private final Map<String, String> data = new HashMap<>();
    private Notification notification = null;

    /** Every extra becomes a data pair; the extras "title"/"body" also make the notification part. */
    RemoteMessage(Bundle extras) {
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            data.put(key, value == null ? null : String.valueOf(value));
        }
        if (data.get("title") != null || data.get("body") != null) {
            notification = new Notification(data.get("title"), data.get("body"));
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
