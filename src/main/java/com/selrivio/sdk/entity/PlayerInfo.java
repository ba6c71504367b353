package com.selrivio.sdk.entity;

public class PlayerInfo {
    private String uid;
    private String imgUri;
    private String playerName;
    private String fcmToken;
    private int sdkVersion;
    private int playerType;
    private String fbId;
    private String fbName;
    private String fbImgUrl;
    private long score;
    private int wCnt;
    private int lCnt;
    private int dCnt;
    private long elo;
    private long gElo;
    private String avatarId;

    public PlayerInfo() {
    }

    private PlayerInfo(Builder builder) {
        uid = builder.uid;
        imgUri = builder.imgUri;
        playerName = builder.playerName;
        fcmToken = builder.fcmToken;
        sdkVersion = builder.sdkVersion;
        playerType = builder.playerType;
        fbId = builder.fbId;
        fbName = builder.fbName;
        fbImgUrl = builder.fbImgUrl;
        score = builder.score;
        wCnt = builder.wCnt;
        lCnt = builder.lCnt;
        dCnt = builder.dCnt;
        elo = builder.elo;
        gElo = builder.gElo;
    }

    public static class Builder {
        private String uid;
        private String imgUri;
        private String playerName;
        private String fcmToken;
        private int sdkVersion;
        private int playerType;
        private String fbId;
        private String fbName;
        private String fbImgUrl;
        private long score;
        private int wCnt;
        private int lCnt;
        private int dCnt;
        private long elo;
        private long gElo;

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder imgUri(String imgUri) {
            this.imgUri = imgUri;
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

        public Builder sdkVersion(int sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder playerType(int playerType) {
            this.playerType = playerType;
            return this;
        }

        public Builder fbId(String fbId) {
            this.fbId = fbId;
            return this;
        }

        public Builder fbName(String fbName) {
            this.fbName = fbName;
            return this;
        }

        public Builder fbImgUrl(String fbImgUrl) {
            this.fbImgUrl = fbImgUrl;
            return this;
        }

        public Builder score(long score) {
            this.score = score;
            return this;
        }

        public Builder wCnt(int wCnt) {
            this.wCnt = wCnt;
            return this;
        }

        public Builder lCnt(int lCnt) {
            this.lCnt = lCnt;
            return this;
        }

        public Builder dCnt(int dCnt) {
            this.dCnt = dCnt;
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

        public PlayerInfo build() {
            return new PlayerInfo(this);
        }
    }

    public String getUid() {
        return uid;
    }

    public String getImgUri() {
        return imgUri;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public int getPlayerType() {
        return playerType;
    }

    public String getFbId() {
        return fbId;
    }

    public String getFbName() {
        return fbName;
    }

    public String getFbImgUrl() {
        return fbImgUrl;
    }

    public long getScore() {
        return score;
    }

    public int getwCnt() {
        return wCnt;
    }

    public int getlCnt() {
        return lCnt;
    }

    public int getdCnt() {
        return dCnt;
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

    public RecentPlayerInfo buildRecentPlayerInfo() {
        return new RecentPlayerInfo.Builder()
                .uid(uid)
                .playerName(playerName)
                .fcmToken(fcmToken)
                .imgUri(imgUri)
                .score(score)
                .playTime(System.currentTimeMillis())
                .sdkVersion(sdkVersion)
                .playerType(playerType)
                .wCnt(wCnt)
                .lCnt(lCnt)
                .dCnt(dCnt)
                .elo(elo)
                .gElo(gElo)
                .build();
    }

    /**
     * Players are the same player when their uids are.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlayerInfo && uid != null && uid.equals(((PlayerInfo) obj).uid);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }
}
