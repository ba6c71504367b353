package com.selrivio.sdk.entity;

import com.google.firebase.firestore.Exclude;

import java.util.Objects;

public class EloLeaderBoard {
    private String id;
    private String uId;
    private String pName;
    private String img;
    private String avatarId;
    private long score;
    private long hScore;
    private int mCount;
    private boolean upSyncPending;
    private boolean guestRecordToMigrate;

    public EloLeaderBoard(){
    }

    public EloLeaderBoard(Builder builder) {
        id = builder.id;
        uId = builder.uId;
        pName = builder.pName;
        img = builder.img;
        avatarId = builder.avatarId;
        score = builder.score;
        hScore = builder.hScore;
        mCount = builder.mCount;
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
        private long hScore;
        private int mCount;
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

        public Builder hScore(long hScore) {
            this.hScore = hScore;
            return this;
        }

        public Builder mCount(int mCount) {
            this.mCount = mCount;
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

        public EloLeaderBoard build() {
            return new EloLeaderBoard(this);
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

    public long getScore() {
        return score;
    }

    public long gethScore() {
        return hScore;
    }

    public int getmCount() {
        return mCount;
    }

    public String getpName() {
        return pName;
    }

    public String getuId() {
        return uId;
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

    public void setScore(long score) {
        this.score = score;
    }

    public void sethScore(long hScore) {
        this.hScore = hScore;
    }

    public void setmCount(int mCount) {
        this.mCount = mCount;
    }

    public void setUpSyncPending(boolean upSyncPending) {
        this.upSyncPending = upSyncPending;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public boolean upSyncPending() {
        return upSyncPending;
    }

    /**
     * Applies the rating change of one played match.
     */
    public void consume(OnlinePendingScore result) {
        consume(result.getScore());
    }

    void consume(long delta) {
        score += delta;
        mCount++;
        if (score > hScore) {
            hScore = score;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        return obj instanceof EloLeaderBoard && Objects.equals(id, ((EloLeaderBoard) obj).getId());
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Takes over the rating of a guest record into this fresh record.
     */
    public void merge(EloLeaderBoard other) {
        this.score = other.score;
        this.hScore = Math.max(this.hScore, other.hScore);
        this.mCount += other.mCount;
    }
}
