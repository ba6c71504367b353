/*
 * Carries one online-game message: move positions, captured-piece position, opponent identity and
 * image, score, online points, draw and leave flags, game state and turn, filled in through the
 * nested Builder. Turn and state are kept as int ids, -1 when unset, and converted back to enums
 * in their getters. fromPosition, toPosition and positionOfTakenPiece pass the stored raw
 * positions through PositionTables.lookupOneBased, while the plain getters return the raw values,
 * so callers must choose which form they need.
 */
package com.dalnovia.selrivio.model;

import selrivio.search.PositionTables;

public class GameRequestResponse {

    private int appVersion;
    private boolean drawGame;
    private String imageUrl;
    private boolean isDrawAllowed;
    private boolean isLeave;
    private String message;
    private long onlinePoints;
    private String opponentGoogleTokenId;
    private int opponentPosition;
    private int positionFirst;
    private int positionSecond;
    private int positionThird;
    private int prePosition;
    private int score;
    private boolean success;
    private int state;
    private int turn;
    private String userName;

    /**
     * Copies every builder field as it is. Fields never set on the builder keep Java defaults: 0
     * for positions and score, false for flags, null for strings.
     */
    public GameRequestResponse(Builder builder) {
        this.success = builder.success;
        this.isLeave = builder.isLeave;
        this.appVersion = builder.appVersion;
        this.userName = builder.userName;
        // When turn or state is unset, -1 is stored and later handed to the matching valueOf by
        // the getter.
        this.turn = builder.turn != null ? builder.turn.getId() : -1;
        this.state = builder.state != null ? builder.state.getId() : -1;
        this.opponentGoogleTokenId = builder.opponentGoogleTokenId;
        this.imageUrl = builder.imageUrl;
        this.score = builder.score;
        this.onlinePoints = builder.onlinePoints;
        this.positionFirst = builder.positionFirst;
        this.positionSecond = builder.positionSecond;
        this.positionThird = builder.positionThird;
        this.opponentPosition = builder.opponentPosition;
        this.prePosition = builder.prePosition;
        this.message = builder.message;
        this.drawGame = builder.drawGame;
        this.isDrawAllowed = builder.isDrawAllowed;
    }

    /**
     * Translates prePosition, the square a piece moved from; getPrePosition returns the same field
     * untranslated.
     */
    public int fromPosition() {
        return PositionTables.lookupOneBased(this.prePosition);
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public long getOnlinePoints() {
        return onlinePoints;
    }

    public String getOpponentGoogleTokenId() {
        return opponentGoogleTokenId;
    }

    public int getOpponentPosition() {
        return opponentPosition;
    }

    public int getPositionFirst() {
        return positionFirst;
    }

    public int getPositionSecond() {
        return positionSecond;
    }

    public int getPositionThird() {
        return positionThird;
    }

    public int getPrePosition() {
        return prePosition;
    }

    public int getScore() {
        return score;
    }

    /**
     * Rebuilds the enum from the stored id on every call.
     */
    public OnlineModeGameState getState() {
        return OnlineModeGameState.valueOf(state);
    }

    public Turn getTurn() {
        return Turn.valueOf(turn);
    }

    public String getUserName() {
        return userName;
    }

    public boolean isDrawAllowed() {
        return isDrawAllowed;
    }

    public boolean isDrawGame() {
        return drawGame;
    }

    public boolean isLeave() {
        return isLeave;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Translates opponentPosition; getOpponentPosition returns the raw value.
     */
    public int positionOfTakenPiece() {
        return PositionTables.lookupOneBased(this.opponentPosition);
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setDrawAllowed(boolean drawAllowed) {
        isDrawAllowed = drawAllowed;
    }

    public void setDrawGame(boolean drawGame) {
        this.drawGame = drawGame;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLeave(boolean leave) {
        isLeave = leave;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOpponentGoogleTokenId(String opponentGoogleTokenId) {
        this.opponentGoogleTokenId = opponentGoogleTokenId;
    }

    public void setOpponentPosition(int opponentPosition) {
        this.opponentPosition = opponentPosition;
    }

    public void setPositionFirst(int positionFirst) {
        this.positionFirst = positionFirst;
    }

    public void setPositionSecond(int positionSecond) {
        this.positionSecond = positionSecond;
    }

    public void setPositionThird(int positionThird) {
        this.positionThird = positionThird;
    }

    public void setPrePosition(int prePosition) {
        this.prePosition = prePosition;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Calls getId on the argument, so a null state throws NullPointerException. The builder, by
     * contrast, accepts null and stores -1.
     */
    public void setState(OnlineModeGameState state) {
        this.state = state.getId();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTurn(Turn turn) {
        this.turn = turn.getId();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Only positionFirst has a translated accessor; positionSecond and positionThird are available
     * only raw.
     */
    public int toPosition() {
        return PositionTables.lookupOneBased(this.positionFirst);
    }

    /**
     * Mirrors the outer fields but keeps state and turn as enums until build converts them.
     * onlinePoints can be set only here, since the outer class offers no setter for it.
     */
    public static class Builder {

        private int appVersion;
        private boolean drawGame;
        private String imageUrl;
        private boolean isDrawAllowed;
        private boolean isLeave;
        private String message;
        private long onlinePoints;
        private String opponentGoogleTokenId;
        private int opponentPosition;
        private int positionFirst;
        private int positionSecond;
        private int positionThird;
        private int prePosition;
        private int score;
        private boolean success;
        private OnlineModeGameState state;
        private Turn turn;
        private String userName;

        public Builder appVersion(final int appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * Each call makes a new response from the builder's current values, so one builder can
         * produce several responses.
         */
        public GameRequestResponse build() {
            return new GameRequestResponse(this);
        }

        public Builder drawGame(boolean drawGame) {
            this.drawGame = drawGame;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder isDrawAllowed(boolean drawAllowed) {
            isDrawAllowed = drawAllowed;
            return this;
        }

        public Builder isLeave(final boolean isLeave) {
            this.isLeave = isLeave;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder onlinePoints(long onlinePoints) {
            this.onlinePoints = onlinePoints;
            return this;
        }

        public Builder opponentGoogleTokenId(String opponentGoogleTokenId) {
            this.opponentGoogleTokenId = opponentGoogleTokenId;
            return this;
        }

        public Builder opponentPosition(int opponentPosition) {
            this.opponentPosition = opponentPosition;
            return this;
        }

        public Builder positionFirst(final int positionFirst) {
            this.positionFirst = positionFirst;
            return this;
        }

        public Builder positionSecond(final int positionSecond) {
            this.positionSecond = positionSecond;
            return this;
        }

        public Builder positionThird(final int positionThird) {
            this.positionThird = positionThird;
            return this;
        }

        public Builder prePosition(final int prePosition) {
            this.prePosition = prePosition;
            return this;
        }

        public Builder score(int score) {
            this.score = score;
            return this;
        }

        public Builder state(OnlineModeGameState state) {
            this.state = state;
            return this;
        }

        public Builder success(final boolean success) {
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
