package com.selrivio.sdk.entity;

public class RecentPlayerInfo {
    private final String uid;
    private final String playerName;
    private final String fcmToken;
    private final String imgUri;
    private final long score;
    private final long playTime;
    private final int sdkVersion;
    private final int playerType;
    private final int wCnt;
    private final int dCnt;
    private final int lCnt;
    private final long elo;
    private final long gElo;
    private final String avatarId;
    private final String fbId;

    private RecentPlayerInfo(Builder builder) {
        uid = builder.uid;
        playerName = builder.playerName;
        fcmToken = builder.fcmToken;
        imgUri = builder.imgUri;
        score = builder.score;
        playTime = builder.playTime;
        sdkVersion = builder.sdkVersion;
        playerType = builder.playerType;
        wCnt = builder.wCnt;
        dCnt = builder.dCnt;
        lCnt = builder.lCnt;
        elo = builder.elo;
        gElo = builder.gElo;
        avatarId = null;
        fbId = null;
    }

    public static class Builder {
        private String uid;
        private String playerName;
        private String fcmToken;
        private String imgUri;
        private long score;
        private long playTime;
        private int sdkVersion;
        private int playerType;
        private int wCnt;
        private int dCnt;
        private int lCnt;
        private long elo;
        private long gElo;

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder playerName(String playerName) {
            this.playerName = playerName;
            return this;
        }

        public Builder fcmToken(String fcmToken) {
            this.fcmToken = fcmToken;
            return this;
        }

        public Builder imgUri(String imgUri) {
            this.imgUri = imgUri;
            return this;
        }

        public Builder score(long score) {
            this.score = score;
            return this;
        }

        public Builder playTime(long playTime) {
            this.playTime = playTime;
            return this;
        }

        public Builder sdkVersion(int sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder playerType(int playerType) {
            this.playerType = playerType;
            return this;
        }

        public Builder wCnt(int wCnt) {
            this.wCnt = wCnt;
            return this;
        }

        public Builder dCnt(int dCnt) {
            this.dCnt = dCnt;
            return this;
        }

        public Builder lCnt(int lCnt) {
            this.lCnt = lCnt;
            return this;
        }

        public Builder elo(long elo) {
            this.elo = elo;
            return this;
        }

        public Builder gElo(long gElo) {
            this.gElo = gElo;
            return this;
        }

        public RecentPlayerInfo build() {
            return new RecentPlayerInfo(this);
        }
    }

    public String getUid() {
        return uid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public String getImgUri() {
        return imgUri;
    }

    public long getScore() {
        return score;
    }

    public long getPlayTime() {
        return playTime;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public int getPlayerType() {
        return playerType;
    }

    public int getwCnt() {
        return wCnt;
    }

    public int getdCnt() {
        return dCnt;
    }

    public int getlCnt() {
        return lCnt;
    }

    public long getElo() {
        return elo;
    }

    public long getgElo() {
        return gElo;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public String getFbId() {
        return fbId;
    }

    public PlayerInfo buildPlayerInfo() {
        return new PlayerInfo.Builder()
                .uid(uid)
                .playerName(playerName)
                .fcmToken(fcmToken)
                .imgUri(imgUri)
                .score(score)
                .sdkVersion(sdkVersion)
                .playerType(playerType)
                .wCnt(wCnt)
                .lCnt(lCnt)
                .dCnt(dCnt)
                .elo(elo)
                .gElo(gElo)
                .build();
    }
}
