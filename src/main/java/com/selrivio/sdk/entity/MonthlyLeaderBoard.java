package com.selrivio.sdk.entity;

import com.google.firebase.firestore.Exclude;

import java.util.Objects;

public class MonthlyLeaderBoard {
    private String id;
    private String uId;
    private String pName;
    private String img;
    private String avatarId;
    private long score;
    private int wCnt;
    private int lCnt;
    private int dCnt;
    private int month;
    private int year;
    private long lastPlayTime;
    private boolean upSyncPending;
    private boolean guestRecordToMigrate;

    public MonthlyLeaderBoard(){
    }

    public MonthlyLeaderBoard(Builder builder) {
        id = builder.id;
        uId = builder.uId;
        pName = builder.pName;
        img = builder.img;
        avatarId = builder.avatarId;
        score = builder.score;
        wCnt = builder.wCnt;
        lCnt = builder.lCnt;
        dCnt = builder.dCnt;
        month = builder.month;
        year = builder.year;
        lastPlayTime = builder.lastPlayTime;
        upSyncPending = builder.upSyncPending;
        guestRecordToMigrate = builder.guestRecordToMigrate;
    }

    public static class Builder {
        private String id;
        private String uId;
        private String pName;
        private String img;
        private String avatarId;
        private long score;
        private int wCnt;
        private int lCnt;
        private int dCnt;
        private int month;
        private int year;
        private long lastPlayTime;
        private boolean upSyncPending;
        private boolean guestRecordToMigrate;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder uId(String uId) {
            this.uId = uId;
            return this;
        }

        public Builder pName(String pName) {
            this.pName = pName;
            return this;
        }

        public Builder img(String img) {
            this.img = img;
            return this;
        }

        public Builder avatarId(String avatarId) {
            this.avatarId = avatarId;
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

        public Builder month(int month) {
            this.month = month;
            return this;
        }

        public Builder year(int year) {
            this.year = year;
            return this;
        }

        public Builder lastPlayTime(long lastPlayTime) {
            this.lastPlayTime = lastPlayTime;
            return this;
        }

        public Builder upSyncPending(boolean upSyncPending) {
            this.upSyncPending = upSyncPending;
            return this;
        }

        public Builder guestRecordToMigrate(boolean guestRecordToMigrate) {
            this.guestRecordToMigrate = guestRecordToMigrate;
            return this;
        }

        public MonthlyLeaderBoard build() {
            return new MonthlyLeaderBoard(this);
        }
    }

    public String getAvatarId() {
        return avatarId;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public long getScore() {
        return score;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public int getdCnt() {
        return dCnt;
    }

    public int getlCnt() {
        return lCnt;
    }

    public String getpName() {
        return pName;
    }

    public String getuId() {
        return uId;
    }

    public int getwCnt() {
        return wCnt;
    }

    @Exclude
    public boolean isGuestRecordToMigrate() {
        return guestRecordToMigrate;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    @Exclude
    public void setGuestRecordToMigrate(boolean guestRecordToMigrate) {
        this.guestRecordToMigrate = guestRecordToMigrate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setUpSyncPending(boolean upSyncPending) {
        this.upSyncPending = upSyncPending;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setdCnt(int dCnt) {
        this.dCnt = dCnt;
    }

    public void setlCnt(int lCnt) {
        this.lCnt = lCnt;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public void setwCnt(int wCnt) {
        this.wCnt = wCnt;
    }

    public boolean upSyncPending() {
        return upSyncPending;
    }

    public void consume(OnlinePendingScore result){
        if(result.getGameResult() == SDKGameResult.WIN){
            wCnt ++;
            score+=result.getScore();
        } else if(result.getGameResult() == SDKGameResult.LOSE){
            lCnt ++;
        } else {
            dCnt ++;
            score+=result.getScore();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof MonthlyLeaderBoard)
            return Objects.equals(id, ((MonthlyLeaderBoard)obj).getId());
        return obj instanceof LeaderBoardData && Objects.equals(id, ((LeaderBoardData) obj).getId());
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public void merge(MonthlyLeaderBoard other) {
        this.score += other.score;
        this.wCnt += other.wCnt;
        this.dCnt += other.dCnt;
        this.lCnt += other.lCnt;
    }
}
