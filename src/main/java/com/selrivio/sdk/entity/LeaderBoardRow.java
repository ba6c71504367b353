package com.selrivio.sdk.entity;

import java.util.Objects;

/**
 * One row of a leaderboard page, parsed from the callables' JSON answer.
 */
public class LeaderBoardRow {
    private String uId;
    private String pName;
    private String img;
    private String avatarId;
    private long score;
    private long rank;

    public String getuId() {
        return uId;
    }

    public String getpName() {
        return pName;
    }

    public String getImg() {
        return img;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public long getScore() {
        return score;
    }

    public long getRank() {
        return rank;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LeaderBoardRow)) {
            return false;
        }
        LeaderBoardRow other = (LeaderBoardRow) obj;
        return score == other.score && rank == other.rank && Objects.equals(uId, other.uId)
                && Objects.equals(pName, other.pName) && Objects.equals(img, other.img)
                && Objects.equals(avatarId, other.avatarId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uId, score, rank);
    }
}
