/*
 * Holds a signed-in player's identity, tokens, display data and version numbers, and builds
 * PlayerInfo records from them. Values come in through the nested Builder, which the constructor
 * copies field by field, or through the no-arg constructor and setters. The three buildPlayer
 * methods each start a fresh PlayerInfo.Builder from this user's fields. They differ only in which
 * Facebook and statistics fields they add, and in whether playerType is passed on.
 */
package com.selrivio.sdk.entity;

public class User {
    /**
     * The first three key strings equal the names of the matching fields below: uid, searchKey and
     * fid.
     */
    public static final String UID_KEY = "uid";
    public static final String SEARCH_KEY="searchKey";
    public static final String FB_ID_KEY = "fid";
    public static final String PREFIX_GUEST="guest";
    /**
     * These player-type codes are stored in playerType. An int field defaults to 0, so a user
     * built without a playerType reads as GOOGLE_PLAYER.
     */
    public static final int GOOGLE_PLAYER = 0;
    public static final int GUEST_PLAYER_DEPRECATED = 1;
    public static final int GUEST_PLAYER = 2;
    public static final int FACEBOOK_PLAYER = 3;

    /**
     * Copies every builder value once, so changing the Builder afterwards does not alter this
     * User.
     */
    public User(Builder builder) {
        uid = builder.uid;
        gid = builder.gid;
        fid = builder.fid;
        fcmToken = builder.fcmToken;
        playerName = builder.playerName;
        searchKey = builder.searchKey;
        userName =builder.userName;
        fbName = builder.fbName;
        emailId = builder.emailId;
        userImageUrl = builder.userImageUrl;
        playerImg = builder.playerImg;
        avatarId = builder.avatarId;
        sdkVersion = builder.sdkVersion;
        appVersion = builder.appVersion;
        achVersion = builder.achVersion;
        playerType = builder.playerType;
    }

    /**
     * Each fluent setter stores one value and returns the same Builder, so calls can chain. Any
     * value left unset stays null or 0 in the built User.
     */
    public static class Builder {
        private String uid;
        private String gid;
        private String fid;
        private String fcmToken;
        private String playerName;
        private String searchKey;
        private String userName;
        private String fbName;
        private String emailId;
        private String userImageUrl;
        private String playerImg;
        private String avatarId;
        private int sdkVersion;
        private int appVersion;
        private int achVersion;
        private int playerType;

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder gid(String gid) {
            this.gid = gid;
            return this;
        }

        public Builder fid(String fid) {
            this.fid = fid;
            return this;
        }

        public Builder fcmToken(String fcmToken) {
            this.fcmToken = fcmToken;
            return this;
        }

        public Builder playerName(String playerName) {
            this.playerName = playerName;
            return this;
        }

        public Builder searchKey(String searchKey) {
            this.searchKey = searchKey;
            return this;
        }

        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder fbName(String fbName) {
            this.fbName = fbName;
            return this;
        }

        public Builder emailId(String emailId) {
            this.emailId = emailId;
            return this;
        }

        public Builder userImageUrl(String userImageUrl) {
            this.userImageUrl = userImageUrl;
            return this;
        }

        public Builder playerImg(String playerImg) {
            this.playerImg = playerImg;
            return this;
        }

        public Builder avatarId(String aid) {
            this.avatarId = aid;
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

        public Builder appVersion(int appVersion){
            this.appVersion = appVersion;
            return this;
        }

        public Builder achVersion(int achVersion){
            this.achVersion = achVersion;
            return this;
        }

        /**
         * Each call creates a new User from the Builder's current values, so one Builder can yield
         * several users.
         */
        public User build() {
            return new User(this);
        }
    }

    /**
     * Carries identity, image, token, SDK version and player type, with no Facebook or statistics
     * fields.
     */
    public PlayerInfo buildPlayer(){
       return new PlayerInfo.Builder()
               .uid(getUid())
               .imgUri(getPlayerImg())
               .playerName(getPlayerName())
               .fcmToken(getFcmToken())
               .sdkVersion(getSdkVersion())
               .playerType(getPlayerType())
               .build();
    }

    /**
     * Takes the Facebook name and image from the friend argument, not from this user's own fbName,
     * and adds this user's fid. playerType is not passed to the PlayerInfo builder. A null friend
     * throws NullPointerException.
     */
    public PlayerInfo buildPlayer(FBFriend friend){
        PlayerInfo player =  new PlayerInfo.Builder()
                .uid(getUid())
                .imgUri(getPlayerImg())
                .fbId(getFid())
                .playerName(getPlayerName())
                .fcmToken(getFcmToken())
                .sdkVersion(getSdkVersion())
                .fbName(friend.getFbName())
                .fbImgUrl(friend.getFbProfileUrl())
                .build();
        return player;
    }

    /**
     * Uses this user's own fbName and fid. It copies score, win, loss and draw counts and both Elo
     * values from player1; when player1 is null, each of those becomes 0. playerType is not
     * passed.
     */
    public PlayerInfo buildPlayerWithFBPlayerName(PlayerInfo player1){
        return new PlayerInfo.Builder()
                .uid(getUid())
                .imgUri(getPlayerImg())
                .fbName(getFbName())
                .fbId(getFid())
                .playerName(getPlayerName())
                .fcmToken(getFcmToken())
                .sdkVersion(getSdkVersion())
                .score(player1 != null ? player1.getScore():0)
                .wCnt(player1 != null ? player1.getwCnt() : 0)
                .lCnt(player1 != null ? player1.getlCnt() : 0)
                .dCnt(player1 != null ? player1.getdCnt() : 0)
                .elo(player1 != null ? player1.getElo() : 0)
                .gElo(player1 != null ? player1.getgElo() : 0)
                .build();
    }

    /**
     * Leaves every field null or 0 until setters fill it.
     */
    public User() {}

    public int getAchVersion() {
        return achVersion;
    }

    public int getAppVersion() {
        return appVersion;
    }

    /**
     * Returns an empty string in place of a null avatarId. The other String getters here return
     * their field as stored, null included.
     */
    public String getAvatarId() {
        return avatarId == null?"":avatarId;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFbName() {
        return fbName;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public String getFid() {
        return fid;
    }

    public String getGid() {
        return gid;
    }

    public String getPlayerImg() {
        return playerImg;
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getPlayerType() {
        return playerType;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public String getUid() {
        return uid;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Setters exist for most fields but not for uid, gid or playerType, which only the Builder
     * constructor path assigns.
     */
    public void setAchVersion(int achVersion) {
        this.achVersion = achVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setPlayerImg(String playerImg) {
        this.playerImg = playerImg;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * These fields hold the same set of values as the Builder. The constructor above must copy any
     * field added here, or it stays null or 0.
     */
    private String uid;
    private String gid;
    private String fid;
    private String fcmToken;
    private String playerName;
    private String searchKey;
    private String userName;
    private String fbName;
    private String emailId;
    private String userImageUrl;
    private String playerImg;
    private String avatarId;
    private int sdkVersion;
    private int appVersion;
    private int achVersion;
    private int playerType;
}
