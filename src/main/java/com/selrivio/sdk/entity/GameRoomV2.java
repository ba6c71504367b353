package com.selrivio.sdk.entity;

import com.google.firebase.database.ServerValue;

/**
 * The game channel between two players: both infos once both are ready, the last move and the
 * last chat message, and who quit when the game turned inactive.
 */
public class GameRoomV2 {
    private PlayerInfo ownerPlayerInfo;
    private PlayerInfo joinerPlayerInfo;
    private MoveData currentMove;
    private ChatData currentChat;
    private boolean active = true;
    private String quitterId;
    private Object creationDate;

    public GameRoomV2() {
    }

    public GameRoomV2(PlayerInfo ownerPlayerInfo, PlayerInfo joinerPlayerInfo) {
        this.ownerPlayerInfo = ownerPlayerInfo;
        this.joinerPlayerInfo = joinerPlayerInfo;
        this.creationDate = ServerValue.TIMESTAMP;
    }

    public void setActive(boolean active, String quitterId) {
        this.active = active;
        this.quitterId = quitterId;
    }

    public long getCreationDateLong() {
        return creationDate instanceof Number ? ((Number) creationDate).longValue() : 0;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getQuitterId() {
        return quitterId;
    }

    public void setQuitterId(String quitterId) {
        this.quitterId = quitterId;
    }

    public PlayerInfo getOwnerPlayerInfo() {
        return ownerPlayerInfo;
    }

    public void setOwnerPlayerInfo(PlayerInfo ownerPlayerInfo) {
        this.ownerPlayerInfo = ownerPlayerInfo;
    }

    public PlayerInfo getJoinerPlayerInfo() {
        return joinerPlayerInfo;
    }

    public void setJoinerPlayerInfo(PlayerInfo joinerPlayerInfo) {
        this.joinerPlayerInfo = joinerPlayerInfo;
    }

    public MoveData getCurrentMove() {
        return currentMove;
    }

    public void setCurrentMove(MoveData currentMove) {
        this.currentMove = currentMove;
    }

    public ChatData getCurrentChat() {
        return currentChat;
    }

    public void setCurrentChat(ChatData currentChat) {
        this.currentChat = currentChat;
    }

    public Object getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Object creationDate) {
        this.creationDate = creationDate;
    }
}
