package com.selrivio.sdk.client.leaderboard;

import com.selrivio.sdk.entity.LeaderBoardRow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The leaderboard pages loaded while the leaderboard screen is open, by board and page number, so
 * that going back to a tab shows them without loading again.
 */
public class LeadersCache {
    private final Map<Integer, List<LeaderBoardRow>> lifetimePages = new HashMap<>();
    private final Map<Integer, List<LeaderBoardRow>> monthlyPages = new HashMap<>();
    private final Map<Integer, List<LeaderBoardRow>> weeklyPages = new HashMap<>();
    private final Map<Integer, List<LeaderBoardRow>> eloPages = new HashMap<>();

    public boolean containsLifetimePage(int page) {
        return lifetimePages.containsKey(page);
    }

    public List<LeaderBoardRow> getLifetimePage(int page) {
        return lifetimePages.get(page);
    }

    public void saveLifetimePage(int page, List<LeaderBoardRow> rows) {
        lifetimePages.put(page, rows);
    }

    public boolean containsMonthlyPage(int page) {
        return monthlyPages.containsKey(page);
    }

    public List<LeaderBoardRow> getMonthlyPage(int page) {
        return monthlyPages.get(page);
    }

    public void saveMonthlyPage(int page, List<LeaderBoardRow> rows) {
        monthlyPages.put(page, rows);
    }

    public boolean containsWeeklyPage(int page) {
        return weeklyPages.containsKey(page);
    }

    public List<LeaderBoardRow> getWeeklyPage(int page) {
        return weeklyPages.get(page);
    }

    public void saveWeeklyPage(int page, List<LeaderBoardRow> rows) {
        weeklyPages.put(page, rows);
    }

    public boolean containsEloPage(int page) {
        return eloPages.containsKey(page);
    }

    public List<LeaderBoardRow> getEloPage(int page) {
        return eloPages.get(page);
    }

    public void saveEloPage(int page, List<LeaderBoardRow> rows) {
        eloPages.put(page, rows);
    }
}
