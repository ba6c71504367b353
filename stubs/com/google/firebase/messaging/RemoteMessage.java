// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging, see FirebaseMessaging
// for why it is not served): a push message, made from the extras that carry it.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    /** The message's data is every string extra; gcm.notification.title/body make its notification. */
    public RemoteMessage(Bundle bundle) {
        String title = null, body = null;
        for (String key : bundle.keySet()) {
            Object v = bundle.get(key);
            if (key.equals("gcm.notification.title")) title = String.valueOf(v);
            else if (key.equals("gcm.notification.body")) body = String.valueOf(v);
            else if (v instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")) data.put(key, (String) v);
        }
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title, body;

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
