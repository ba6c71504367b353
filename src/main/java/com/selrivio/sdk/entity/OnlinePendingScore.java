package com.selrivio.sdk.entity;

/**
 * A match result queued for a leaderboard until it is synced.
 */
public class OnlinePendingScore {
    private final String leaderBoardId;
    private final long score;
    private final SDKGameResult gameResult;
    private final int weekNum;
    private final int month;
    private final int year;
    private final long gamePlayTime;

    public OnlinePendingScore(String leaderBoardId, long score, SDKGameResult gameResult, int weekNum,
                              int month, int year, long gamePlayTime) {
        this.leaderBoardId = leaderBoardId;
        this.score = score;
        this.gameResult = gameResult;
        this.weekNum = weekNum;
        this.month = month;
        this.year = year;
        this.gamePlayTime = gamePlayTime;
    }

    public String getLeaderBoardId() {
        return leaderBoardId;
    }

    public long getScore() {
        return score;
    }

    public SDKGameResult getGameResult() {
        return gameResult;
    }

    public int getWeekNum() {
        return weekNum;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public long getGamePlayTime() {
        return gamePlayTime;
    }
}
