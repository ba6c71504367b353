package com.selrivio.sdk.entity;

import com.google.firebase.database.ServerValue;

/**
 * The game node as a room's owner opens it; the players fill it in as a GameRoomV2.
 */
public class GameRoom {
    private boolean active = true;
    private Object creationDate = ServerValue.TIMESTAMP;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Object getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Object creationDate) {
        this.creationDate = creationDate;
    }
}
