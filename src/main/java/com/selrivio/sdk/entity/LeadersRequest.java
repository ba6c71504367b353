package com.selrivio.sdk.entity;

/**
 * Request of the leaderboard page callables, sent as JSON.
 */
public class LeadersRequest {
    private final String id;
    private final int page;

    public LeadersRequest(String id, int page) {
        this.id = id;
        this.page = page;
    }
}
