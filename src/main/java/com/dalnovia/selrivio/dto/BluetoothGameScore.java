/*
 * Holds the outcome of one game against an opponent as a mutable bean with an id, the opponent's
 * address and name, a numeric result and a text form of that result. It has only getters and
 * setters, and nothing here derives resultString from result, so the two can disagree.
 */
package com.dalnovia.selrivio.dto;

public class BluetoothGameScore {
    /**
     * Codes meant for result. setResult accepts any int, so values outside 1 to 3 are stored
     * without complaint.
     */
    public static final int USER_WON = 1;
    public static final int OPPONENT_WON = 2;
    public static final int GAME_TIED = 3;
    private int gameId;
    private String opponentMacAddress;
    private String opponentName;
    private int result;
    private String resultString;

    public int getGameId() {
        return gameId;
    }

    public String getOpponentMacAddress() {
        return opponentMacAddress;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public int getResult() {
        return result;
    }

    public String getResultString() {
        return resultString;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setOpponentMacAddress(String opponentMacAddress) {
        this.opponentMacAddress = opponentMacAddress;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }
}
