package com.selrivio.sdk.entity;

import android.content.Context;

import com.selrivio.sdk.R;

public enum LeaderboardType {
    WEEKLY_LEADERBOARD(1, R.string.leaderboard_weekly),
    MONTHLY_LEADERBOARD(2, R.string.leaderboard_monthly),
    LIFETIME_LEADERBOARD(3, R.string.leaderboard_lifetime),
    ELO_LEADERBOARD(4, R.string.leaderboard_elo);

    private final int id;
    private final int tabNameRes;

    LeaderboardType(int id, int tabNameRes) {
        this.id = id;
        this.tabNameRes = tabNameRes;
    }

    public int id() {
        return id;
    }

    public String tabName(Context context) {
        return context.getString(tabNameRes);
    }

    public static LeaderboardType valueOf(int id) {
        for (LeaderboardType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
