package com.dalnovia.selrivio.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserLevelScoreTest {

    private static UserLevelScore score(int levelId, int wins, int rating, boolean hardUnlocked) {
        UserLevelScore score = new UserLevelScore();
        score.setLevelId(levelId);
        score.setGameMode(1);
        score.setUnlocked(1, true);
        score.setUnlocked(3, hardUnlocked);
        score.setWinCount(1, wins);
        score.setRating(1, rating);
        return score;
    }

    @Test
    public void mergeKeepsTheBestOfBothSides() {
        UserLevelScore merged = new UserLevelScore(score(4, 2, 1, true), score(4, 5, 3, false));
        assertEquals(4, merged.getLevelId());
        assertEquals(5, merged.getWinCount(1));
        assertEquals(3, merged.getRating(1));
        assertTrue(merged.isUnlocked(3));
        assertFalse(merged.isUnlocked(2));
    }
}
