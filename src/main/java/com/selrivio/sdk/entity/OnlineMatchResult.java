package com.selrivio.sdk.entity;


public class OnlineMatchResult {
    private final String opponentPlayerId;
    private final String opponentImg;
    private final String opponentAvatarId;
    private final int playerScore;
    private final int opponentScore;
    private final long opponentTotalScore;
    private final int pointsWon;
    private final SDKGameResult gameResult;
    private final SDKGameResultMethod gameResultMethod;
    private final int gameVariant;
    private final long matchTime;

    private OnlineMatchResult(Builder builder) {
        opponentPlayerId = builder.opponentPlayerId;
        opponentImg = builder.opponentImg;
        opponentAvatarId = builder.opponentAvatarId;
        playerScore = builder.playerScore;
        opponentScore = builder.opponentScore;
        opponentTotalScore = builder.opponentTotalScore;
        pointsWon = builder.pointsWon;
        gameResult = builder.gameResult;
        gameResultMethod = builder.gameResultMethod;
        gameVariant = builder.gameVariant;
        matchTime = builder.matchTime;
    }

    public static class Builder {
        private String opponentPlayerId;
        private String opponentImg;
        private String opponentAvatarId;
        private int playerScore;
        private int opponentScore;
        private long opponentTotalScore;
        private int pointsWon;
        private SDKGameResult gameResult;
        private SDKGameResultMethod gameResultMethod;
        private int gameVariant;
        private long matchTime;

        public Builder opponentPlayerId(String opponentPlayerId) {
            this.opponentPlayerId = opponentPlayerId;
            return this;
        }

        public Builder opponentImg(String opponentImg) {
            this.opponentImg = opponentImg;
            return this;
        }

        public Builder opponentAvatarId(String opponentAvatarId) {
            this.opponentAvatarId = opponentAvatarId;
            return this;
        }

        public Builder playerScore(int playerScore) {
            this.playerScore = playerScore;
            return this;
        }

        public Builder opponentScore(int opponentScore) {
            this.opponentScore = opponentScore;
            return this;
        }

        public Builder opponentTotalScore(long opponentTotalScore) {
            this.opponentTotalScore = opponentTotalScore;
            return this;
        }

        public Builder pointsWon(int pointsWon) {
            this.pointsWon = pointsWon;
            return this;
        }

        public Builder gameResult(SDKGameResult gameResult) {
            this.gameResult = gameResult;
            return this;
        }

        public Builder gameResultMethod(SDKGameResultMethod gameResultMethod) {
            this.gameResultMethod = gameResultMethod;
            return this;
        }

        public Builder gameVariant(int gameVariant) {
            this.gameVariant = gameVariant;
            return this;
        }

        public Builder matchTime(long matchTime) {
            this.matchTime = matchTime;
            return this;
        }

        public OnlineMatchResult build() {
            return new OnlineMatchResult(this);
        }
    }

    public String getOpponentPlayerId() {
        return opponentPlayerId;
    }

    public String getOpponentImg() {
        return opponentImg;
    }

    public String getOpponentAvatarId() {
        return opponentAvatarId;
    }

    public int getPlayerScore() {
        return playerScore;
    }

    public int getOpponentScore() {
        return opponentScore;
    }

    public long getOpponentTotalScore() {
        return opponentTotalScore;
    }

    public int getPointsWon() {
        return pointsWon;
    }

    public SDKGameResult getGameResult() {
        return gameResult;
    }

    public SDKGameResultMethod getGameResultMethod() {
        return gameResultMethod;
    }

    public int getGameVariant() {
        return gameVariant;
    }

    public long getMatchTime() {
        return matchTime;
    }

}
