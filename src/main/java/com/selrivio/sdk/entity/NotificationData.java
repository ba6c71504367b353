package com.selrivio.sdk.entity;

/**
 * The invited player of an invitation room, for the invitation push.
 */
public class NotificationData {
    private String uid;
    private String playerName;
    private String fcmToken;

    public NotificationData() {
    }

    public NotificationData(String uid, String playerName, String fcmToken) {
        this.uid = uid;
        this.playerName = playerName;
        this.fcmToken = fcmToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}
