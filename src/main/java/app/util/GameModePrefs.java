/*
 * Keeps per-user game settings and streak counters in UserDataPrefs and turns finished games into
 * achievement updates through the SDK's achievements client. Each win bumps a stored
 * consecutive-win counter, which gates sequence achievements; any listed non-win result resets it
 * to 0. Level scores are synced with a per-user database node, but only once the remote-config
 * interval has passed since the last successful sync. That sync runs on a background executor and
 * is completed by LevelSyncListener.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import app.game.GameUtil;
import app.storage.LevelScoreDao;
import app.storage.UserDataPrefs;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.AchievementsClient;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.User;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dalnovia.selrivio.SelriVioApplication;
import com.dalnovia.selrivio.common.firebase.RemoteConfigHelper;
import com.dalnovia.selrivio.model.Achievement;
import com.dalnovia.selrivio.model.AchievementType;
import com.dalnovia.selrivio.model.GameResult;

import java.util.Calendar;

public abstract class GameModePrefs {


    public static void updateOnlineAchievements(Activity act,GameResult result){
        // These results end the online streak; every other result, PLAYER_TWO_BLOCKED included,
        // counts as a win.
        if (result == GameResult.PLAYER_ONE_BLOCKED || result == GameResult.PLAYER_ONE_LEFT ||
                result == GameResult.CONNECTION_LOST || result == GameResult.DRAW || result == GameResult.PLAYER_TWO_WIN) {
            UserDataPrefs.putInt(act, "PREF_ONLINE_SEQUENCE_WIN_COUNT", 0);
        } else {
            int count = UserDataPrefs.getInt2(act, "PREF_ONLINE_SEQUENCE_WIN_COUNT") + 1;
            UserDataPrefs.putInt(act, "PREF_ONLINE_SEQUENCE_WIN_COUNT", count);
            User user = SelriVioSDK.getInstance().getUser();
           // Achievements are touched only for a signed-in user whose achievement version is at
           // least 1; the streak counter is updated regardless.
           if (null != user && user.getAchVersion() >=1) {
               LeaderBoardData lba = SelriVioSDK.getInstance().leaderboardClient(act).leaderBoardData(true,
                       getMorrisMode(act));
               // The leaderboard data serves only as a presence check here; when it is null no
               // achievement changes.
               if (null != lba) {
                   AchievementsClient achievementsClient = SelriVioSDK.getInstance().achievementsClient(act);
                   Achievement[] achArray = Achievement.values();
                   for (Achievement ach : achArray) {
                       if (ach.achievementType() == AchievementType.ONLINE_GAME_INCREMENTAL_WIN && ach.requiredWinCount()>0) {
                           achievementsClient.increaseAchievement(ach.key(), 1);
                       } else if (ach.achievementType() == AchievementType.ONLINE_GAME_SEQUENCE_WIN && count >= ach.requiredWinCount()) {
                           achievementsClient.unlockAchievement(ach.key());
                       } else if (ach.achievementType() == AchievementType.ONLINE_GAME_BLOCK_OPPONENT &&
                               result == GameResult.PLAYER_TWO_BLOCKED) {
                           achievementsClient.unlockAchievement(ach.key());
                       }
                   }
               }
           }
        }
    }

    public static void updateSinglePlayerAchievements(Activity act,GameResult result,int gameMode,int diffLevel,int levelId){
        // Single-player games also reset the streak when the move or points limit is exceeded.
        if (result == GameResult.PLAYER_ONE_BLOCKED || result == GameResult.PLAYER_ONE_LEFT ||
                result == GameResult.CONNECTION_LOST || result == GameResult.DRAW || result == GameResult.PLAYER_TWO_WIN
                || result == GameResult.MAX_MOVES_CROSSED || result == GameResult.MAX_POINTS_CROSSED) {
            UserDataPrefs.putInt(act, "PREF_SINGLE_PLAYER_SEQUENCE_WIN_COUNT", 0);
        } else {
            int count = UserDataPrefs.getInt2(act, "PREF_SINGLE_PLAYER_SEQUENCE_WIN_COUNT") + 1;
            UserDataPrefs.putInt(act, "PREF_SINGLE_PLAYER_SEQUENCE_WIN_COUNT", count);
            User user = SelriVioSDK.getInstance().getUser();
            if (null != user && user.getAchVersion() >=1) {
                    AchievementsClient achievementsClient = SelriVioSDK.getInstance().achievementsClient(act);
                    Achievement[] achArray = Achievement.values();
                    for (Achievement ach : achArray) {
                        if (ach.achievementType() == AchievementType.SINGLE_PLAYER_INCREMENTAL_WIN && ach.requiredWinCount()>0) {
                            achievementsClient.increaseAchievement(ach.key(), 1);
                        } else if (ach.achievementType() == AchievementType.SINGLE_PLAYER_SEQUENCE_WIN && count >= ach.requiredWinCount()) {
                            achievementsClient.unlockAchievement(ach.key());
                        } else if (ach.achievementType() == AchievementType.SINGLE_PLAYER_BLOCK_COMPUTER &&
                                result == GameResult.PLAYER_TWO_BLOCKED) {
                            achievementsClient.unlockAchievement(ach.key());
                        } else if (ach.achievementType() == AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN){
                            if(ach.gameMode()==gameMode && ach.difficultyLevel()==diffLevel) {
                                int levelWinCount = LevelScoreDao.getLevelWinCount(ach.gameMode(), ach.difficultyLevel(), levelId);
                                // Increments only when LevelScoreDao reports exactly one win for
                                // this level, so later wins on the same level add nothing.
                                if(levelWinCount == 1){
                                    achievementsClient.increaseAchievement(ach.key(),1);
                                }
                            }
                        } else if (ach.achievementType() == AchievementType.SINGLE_PLAYER_LEVEL_3_STAR &&
                                ach.gameMode()==gameMode && ach.difficultyLevel()==diffLevel){
                            int count3 = LevelScoreDao.countWinsByModeAndRating(ach.gameMode(), ach.difficultyLevel(), 3);
                            // Exact equality: the unlock fires only while the three-star count
                            // equals requiredWinCount, not on later counts above it.
                            if(count3 == ach.requiredWinCount()) {
                                achievementsClient.unlockAchievement(ach.key());
                            }
                        }
                    }

            }
        }
    }

    public static int getHardnessMode(Context ctx, int gameMode) {
        int result = UserDataPrefs.getIntWithDefault(ctx, "game_hardness_mode_" + gameMode,
                2);
        // The stored default is 2, and a stored 0 is turned into 1.
        return ((result == 0) ? 1 : result);
    }

    public static int getMorrisMode(Context ctx) {
        int result = UserDataPrefs.getInt2(ctx, "game_morris_mode");
        // A 0 from storage becomes 2.
        return ((result == 0) ? 2 : result);
    }

    public static String getUserName(Context ctx) {
        return UserDataPrefs.getString2(ctx, "user_name");
    }

    private static void syncLevelScores(User user, Context context) {
        try {
            String uid = user.getGid();
            // Falls back to the fid when there is no gid, and syncLevelsIfDue only schedules this
            // when at least one of the two exists.
            if (uid == null) {
                uid = user.getFid();
            }
            DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("level_score_data").child(uid);
            // The merge and upload happen later in LevelSyncListener, so this method returns
            // before any data has moved.
            dbRef.addListenerForSingleValueEvent(new LevelSyncListener(user, dbRef, context));
        } catch (Exception e) {
            CrashReporter.recordException(GameModePrefs.class.getSimpleName(), e);
        }
    }

    public static int getTotalGames() {
        LeaderBoardData lba = GameUtil.getLeaderBoardData(SelriVioApplication.appContext);
        // Sums the three counters, or returns 0 when no leaderboard data is available.
        return (null != lba) ? lba.getwCnt() + lba.getlCnt() + lba.getdCnt() : 0;
    }

    public static void setUserName(Context ctx, String name) {
        UserDataPrefs.putString(ctx, "user_name", name);
    }

    public static void setHardnessMode(Context ctx, int gameMode, int hardnessMode) {
        UserDataPrefs.putInt(ctx, "game_hardness_mode_" + gameMode, hardnessMode);
    }

    public static void setMorrisMode(Context ctx, int morrisMode) {
        UserDataPrefs.putInt(ctx, "game_morris_mode", morrisMode);
    }

    public static int getCurrentLevel() {
        // The level is taken directly from the total game count kept by LevelScoreDao.
        return LevelScoreDao.getTotalGameCount();
    }

    /**
     * Synchronized so that concurrent callers check the due time one at a time; the stored time
     * changes only after LevelSyncListener succeeds.
     */
    public synchronized static void syncLevelsIfDue() {
        Context context = SelriVioApplication.appContext;
        long lastSyncTime = UserDataPrefs.getLong2(context, "PREF_LAST_LEVEL_UP_SYNC_TIME_V2");
        Calendar c = Calendar.getInstance();
        long currentTime = c.getTimeInMillis();
        long times = currentTime - lastSyncTime;
        long levelSyncTime = RemoteConfigHelper.getLong("level_sync_time");
        // Example: a last sync at 1000 and a current time of 5000 give 4000; with a configured
        // interval of 3600 the sync runs, and with 5000 it does not.
        if (times >= levelSyncTime) {
            User user = SelriVioSDK.getInstance().getUser();
            if (null != user && (null != user.getGid() || null != user.getFid())) {
                // Runs on a pooled thread so the caller is not blocked by the database setup.
                ThreadPools.cachedExecutor.execute(() -> {
                    syncLevelScores(user, context);
                });
            }
        }
    }
}
