package com.selrivio.sdk.entity;

/**
 * One move on the game channel; the receiver acknowledges it by setting acknowledged.
 */
public class MoveData {
    private String move;
    private String senderId;
    private boolean acknowledged;
    private int moveNum;

    public MoveData() {
    }

    public MoveData(String move, String senderId, boolean acknowledged, int moveNum) {
        this.move = move;
        this.senderId = senderId;
        this.acknowledged = acknowledged;
        this.moveNum = moveNum;
    }

    public String getMove() {
        return move;
    }

    public void setMove(String move) {
        this.move = move;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public int getMoveNum() {
        return moveNum;
    }

    public void setMoveNum(int moveNum) {
        this.moveNum = moveNum;
    }
}
