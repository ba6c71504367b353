/*
 * Pairs an email with that user's list of per-level score records.
 */
package com.dalnovia.selrivio.dto;

import java.util.List;

public class UserLevelData {
    private String email;
    private List<UserLevelScore> levelScoreList;

    /**
     * The list is kept by reference, so later edits to the caller's list show up through
     * getLevelScoreList.
     */
    public UserLevelData(String email, List<UserLevelScore> levelScoreList) {
        this.email = email;
        this.levelScoreList = levelScoreList;
    }

    public String getEmail() {
        return email;
    }

    public List<UserLevelScore> getLevelScoreList() {
        return levelScoreList;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLevelScoreList(List<UserLevelScore> levelScoreList) {
        this.levelScoreList = levelScoreList;
    }

    /**
     * Leaves both fields null.
     */
    public UserLevelData() {

    }
}
