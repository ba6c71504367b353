package com.selrivio.sdk.entity;

import com.google.firebase.database.ServerValue;

import java.util.Random;

/**
 * A room in which two players meet before a game: quick match, invitation or shared room.
 * firstTurn is -1 until the owner decides it, then 1 (owner starts) or 2 (joiner starts).
 */
public class MatchRoom {
    private PlayerInfo ownerPlayerInfo;
    private PlayerInfo joinerPlayerInfo;
    private PlayerInfo toBeJoiner;
    private PlayerInfo requester;
    private String roomId;
    private String gameId;
    private int gameVariant;
    private int firstTurn = -1;
    private NotificationData notificationData;
    private Object creationTime;

    public MatchRoom() {
    }

    public MatchRoom(PlayerInfo ownerPlayerInfo, String roomId, String gameId, int gameVariant,
                     NotificationData notificationData) {
        this.ownerPlayerInfo = ownerPlayerInfo;
        this.roomId = roomId;
        this.gameId = gameId;
        this.gameVariant = gameVariant;
        this.notificationData = notificationData;
        this.creationTime = ServerValue.TIMESTAMP;
    }

    public void decideTurn() {
        decideTurn(-1);
    }

    /**
     * @param firstTurn 1 owner starts, 2 joiner starts, -1 chosen at random
     */
    public void decideTurn(int firstTurn) {
        this.firstTurn = firstTurn == -1 ? new Random().nextInt(2) + 1 : firstTurn;
    }

    public void addRequester(PlayerInfo requester) {
        this.requester = requester;
    }

    public long getCreationTimeLong() {
        return creationTime instanceof Number ? ((Number) creationTime).longValue() : 0;
    }

    public int getOpponentGameVariant() {
        return gameVariant;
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

    public PlayerInfo getToBeJoiner() {
        return toBeJoiner;
    }

    public void setToBeJoiner(PlayerInfo toBeJoiner) {
        this.toBeJoiner = toBeJoiner;
    }

    public PlayerInfo getRequester() {
        return requester;
    }

    public void setRequester(PlayerInfo requester) {
        this.requester = requester;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getGameVariant() {
        return gameVariant;
    }

    public void setGameVariant(int gameVariant) {
        this.gameVariant = gameVariant;
    }

    public int getFirstTurn() {
        return firstTurn;
    }

    public void setFirstTurn(int firstTurn) {
        this.firstTurn = firstTurn;
    }

    public NotificationData getNotificationData() {
        return notificationData;
    }

    public void setNotificationData(NotificationData notificationData) {
        this.notificationData = notificationData;
    }

    public Object getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Object creationTime) {
        this.creationTime = creationTime;
    }
}
