package com.selrivio.sdk.entity;

public class FBFriend {
    private final String fbId;
    private final String fbName;
    private final String fbProfileUrl;

    public FBFriend(String fbId, String fbName, String fbProfileUrl) {
        this.fbId = fbId;
        this.fbName = fbName;
        this.fbProfileUrl = fbProfileUrl;
    }

    public String getFbId() {
        return fbId;
    }

    public String getFbName() {
        return fbName;
    }

    public String getFbProfileUrl() {
        return fbProfileUrl;
    }
}
