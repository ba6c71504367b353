/*
 * Holds the answer to a Bluetooth connection request: a success flag, app version, user name and
 * turn, filled in through the nested Builder. The turn is kept as an int id and turned back into a
 * Turn by getTurn.
 */
package com.dalnovia.selrivio.model;

public class BluetoothConnectionResponse {

    private int appVersion;
    private boolean success;
    private int turn;
    private String userName;

    public BluetoothConnectionResponse(Builder builder) {
        this.success = builder.success;
        this.appVersion = builder.appVersion;
        this.userName = builder.userName;
        // A builder with no turn stores -1, and getTurn later hands that -1 to Turn.valueOf.
        this.turn = builder.turn != null ? builder.turn.getId() : -1;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public Turn getTurn() {
        return Turn.valueOf(turn);
    }

    public String getUserName() {
        return userName;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTurn(Turn turn) {
        // Unlike the builder path, this calls getId on the argument, so a null turn throws
        // NullPointerException.
        this.turn = turn.getId();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    /**
     * Each setter returns this for chaining; build can be called repeatedly, and each call makes a
     * new response from the current values.
     */
    public static class Builder {

        private int appVersion;
        private boolean success;
        private Turn turn;
        private String userName;

        public Builder appVersion(int appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public BluetoothConnectionResponse build() {
            return new BluetoothConnectionResponse(this);
        }

        public Builder success(boolean success) {
            this.success = success;
            return this;
        }

        public Builder turn(Turn turn) {
            this.turn = turn;
            return this;
        }

        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }
    }

}
