package com.selrivio.sdk.entity;

import java.util.List;

/**
 * Answer of the leaderboard page callables, parsed from JSON.
 */
public class LeadersResponse {
    private boolean success;
    private String message;
    private List<LeaderBoardRow> players;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<LeaderBoardRow> getPlayers() {
        return players;
    }
}
