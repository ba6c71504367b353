package com.selrivio.sdk.entity;

/**
 * A game friend: a document of the player's friends list.
 */
public class Friend {
    private String id;
    private long lastModificationTime;

    public Friend() {
    }

    public Friend(String id, long lastModificationTime) {
        this.id = id;
        this.lastModificationTime = lastModificationTime;
    }

    public String getId() {
        return id;
    }

    public long getLastModificationTime() {
        return lastModificationTime;
    }
}
