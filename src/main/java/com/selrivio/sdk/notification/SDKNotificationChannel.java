package com.selrivio.sdk.notification;

/**
 * The notification channels the SDK posts to, each in a channel group.
 */
public enum SDKNotificationChannel {
    DEFAULT("default", "general");

    private final String id;
    private final String group;

    SDKNotificationChannel(String id, String group) {
        this.id = id;
        this.group = group;
    }

    public String id() {
        return id;
    }

    public String notificationGroup() {
        return group;
    }
}
