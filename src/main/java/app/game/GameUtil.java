/*
 * Game-wide helpers around the SDK: the game variant the player plays (the SDK numbers variants
 * as the app numbers morris modes, 1 nine men and 2 twelve men), the player's leaderboard record,
 * the points an online game earns, and the local clean-up on sign-out.
 */
package app.game;

import android.content.Context;

import com.dalnovia.selrivio.model.GameResult;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.LeaderBoardData;

import app.storage.UserDataPrefs;
import app.util.GameModePrefs;

public abstract class GameUtil {

    public static int getGameVariant(Context context) {
        return GameModePrefs.getMorrisMode(context);
    }

    public static int toMorrisMode(int gameVariant) {
        return gameVariant;
    }

    public static LeaderBoardData getLeaderBoardData(Context context) {
        return SelriVioSDK.getInstance().leaderboardClient(context).leaderBoardData(true, getGameVariant(context));
    }

    /**
     * Points of a finished online game: a win earns 10, plus 2 for each piece more than the
     * opponent has left, plus a tenth of how far the opponent's score stands above the player's;
     * any other result earns none.
     */
    public static int calculatePoints(GameResult result, long scoreDifference, int pieceDifference) {
        if (result != GameResult.PLAYER_ONE_WIN && result != GameResult.PLAYER_TWO_LEFT
                && result != GameResult.PLAYER_TWO_BLOCKED) {
            return 0;
        }
        return 10 + 2 * Math.max(pieceDifference, 0) + (int) Math.max(scoreDifference / 10, 0);
    }

    /** The level sync belongs to the signed-in user: the next user syncs afresh. */
    public static void logout(Context context) {
        UserDataPrefs.putBoolean(context, "PREF_LEVEL_DOWN_SYNC_DONE", false);
        UserDataPrefs.putLong(context, "PREF_LAST_LEVEL_UP_SYNC_TIME_V2", 0);
    }
}
