package com.selrivio.sdk.entity;

import android.os.Bundle;

public class PushNotification {
    private final String path;
    private final String body;
    private final Bundle extras;
    private final int notificationId;

    public PushNotification(String path, String body, Bundle extras, int notificationId) {
        this.path = path;
        this.body = body;
        this.extras = extras;
        this.notificationId = notificationId;
    }

    public String getPath() {
        return path;
    }

    public String getBody() {
        return body;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
