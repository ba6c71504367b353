/*
 * Holds a migration record of win, loss and draw counts, a score, an achievement version and a
 * user name; every value has a getter, but only the user name can be set.
 */
package com.selrivio.sdk.entity;

public class SelriVio2MigrationData {
    private int achievementVersion;
    private int drawCount;
    private int loseCount;
    /**
     * A long, unlike the int counters.
     */
    private long score;
    private String userName;
    private int winCount;

    public int getAchievementVersion() {
        return this.achievementVersion;
    }

    public int getDrawCount() {
        return this.drawCount;
    }

    public int getLoseCount() {
        return this.loseCount;
    }

    public long getScore() {
        return this.score;
    }

    public String getUserName() {
        return this.userName;
    }

    public int getWinCount() {
        return this.winCount;
    }

    /**
     * The only setter; this class never assigns the numeric fields, so they stay at Java's default
     * of zero.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
