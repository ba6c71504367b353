package com.selrivio.sdk.utils;

import com.selrivio.sdk.entity.SDKGameResult;

/**
 * Elo rating update. The development coefficient K is 40 for a player's first 30 matches, 10 once
 * the rating has ever reached 2400, and 20 otherwise.
 */
public class ELOUtils {

    /**
     * @param score      the player's rating
     * @param hScore     the highest rating the player has had
     * @param mCount     the matches the player has played
     * @param result     the player's result
     * @param matchScore the opponent's rating
     * @return the player's new rating
     */
    public static long calculateUpdatedELO(long score, long hScore, int mCount, SDKGameResult result, long matchScore) {
        int k;
        if (mCount < 30) {
            k = 40;
        } else if (hScore >= 2400) {
            k = 10;
        } else {
            k = 20;
        }
        double expected = 1.0 / (1.0 + Math.pow(10, (matchScore - score) / 400.0));
        double actual = result == SDKGameResult.WIN ? 1.0 : result == SDKGameResult.DRAW ? 0.5 : 0.0;
        return Math.round(score + k * (actual - expected));
    }
}
