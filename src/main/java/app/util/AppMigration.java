/*
 * Copies saved data forward when the installed version code rises, and sends locally earned
 * progress to the achievements client. runUpgrades compares the version code saved in preferences
 * with the installed one. Depending on how old the saved value is, it copies per-level scores from
 * an older preferences file into the database and turns stored reward points into gems, then saves
 * the new version code. syncAchievements goes ahead only after two preference flags have been set,
 * and a lock stops two calls from running it at the same time.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.AchievementsClient;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.User;
import com.dalnovia.selrivio.SelriVioApplication;
import com.dalnovia.selrivio.dto.UserLevelScore;
import com.dalnovia.selrivio.model.Achievement;
import com.dalnovia.selrivio.model.AchievementType;

import app.ads.manager.Settings;
import app.game.GameUtil;
import database.DatabaseProvider;
import rules.GameRules;
import app.storage.LevelScoreDao;
import app.storage.UserDataPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AppMigration {
    /**
     * Held for the whole of syncAchievements; because it is taken with tryLock, a second caller
     * returns at once instead of waiting.
     */
    private static Lock migrationLock = new ReentrantLock();

    /**
     * Returns 0 if the package lookup fails, so runUpgrades then does nothing unless the stored
     * value is below 0.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CrashReporter.recordException(AppMigration.class.getSimpleName(), e);
        }
        return versionCode;
    }

    /**
     * Both steps can apply, and they run oldest first. A stored 25 with 80 installed runs the
     * score copy and then the points transfer, while a stored 50 runs only the points transfer.
     * Any exception, including the one migrateLevelScores rethrows, lands in the catch below.
     */
    public static void runUpgrades(Context context) {
        try {
            final int storedAppVersion = getStoredVersion(context);
            final int currentAppVersion = getVersionCode(context);
            if (storedAppVersion < currentAppVersion) {
                if (storedAppVersion <= 28) {
                    migrateLevelScores(context);
                }
                if (storedAppVersion <= 70) {
                    migrateRewardPoints(context);
                }
                // Written last, so if a step fails the old version stays stored and the steps run
                // again on the next call.
                UserDataPrefs.putInt(context, "PREF_APP_VERSION_V2", currentAppVersion);
            }
        } catch (Exception e) {
            CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
        }
    }

    /**
     * Builds one UserLevelScore per level for each of two game modes and saves them all in one
     * database transaction. The done flag stops a second copy when runUpgrades repeats this step
     * after a later step failed.
     */
    private static void migrateLevelScores(Context context) {
        boolean isRewardMigrationDone = UserDataPrefs.getBoolean2(context, "is_level_migration_done");
        if (isRewardMigrationDone) {
            return;
        }
        final SQLiteDatabase db = DatabaseProvider.getInstance().getWritableDatabase();
        // Rows are committed in endTransaction only if setTransactionSuccessful was reached; an
        // exception before that point rolls them back and leaves the done flag unset.
        db.beginTransaction();
        try {
            final List<UserLevelScore> levelScores = new ArrayList<>();
            SharedPreferences sharedPreferences = SelriVioApplication.appContext.getSharedPreferences("levle_score_data", 0);
            // Counts from -1 to the last index, so a 9-entry array gives ids -1 through 8, which
            // is 10 rows. Ids -1 and 0 are marked unlocked in all three slots because i > 0 is
            // false for them. Missing keys read as false or 0.
            for (int i = -1; i < GameRules.nineMenLevels.length; i++) {
                final UserLevelScore levelScore = new UserLevelScore();
                levelScore.setLevelId(i);
                levelScore.setGameMode(1);
                // Slots 1 to 3 each get unlocked, win, loss and rating values from keys that
                // differ only in the game_id number; the rating comes from the _ach key.
                levelScore.setUnlocked(1, i > 0 ? sharedPreferences.getBoolean("game_morris_mode_1_game_id_1_level_" + i + "_is_unlocked", false) : true);
                levelScore.setWinCount(1, sharedPreferences.getInt("game_morris_mode_1_game_id_1_level_" + i + "_win_count", 0));
                levelScore.setLoseCount(1, sharedPreferences.getInt("game_morris_mode_1_game_id_1_level_" + i + "_lose_count", 0));
                levelScore.setRating(1, sharedPreferences.getInt("game_morris_mode_1_game_id_1_level_" + i + "_ach", 0));
                levelScore.setUnlocked(2, i > 0 ? sharedPreferences.getBoolean("game_morris_mode_1_game_id_2_level_" + i + "_is_unlocked", false) : true);
                levelScore.setWinCount(2, sharedPreferences.getInt("game_morris_mode_1_game_id_2_level_" + i + "_win_count", 0));
                levelScore.setLoseCount(2, sharedPreferences.getInt("game_morris_mode_1_game_id_2_level_" + i + "_lose_count", 0));
                levelScore.setRating(2, sharedPreferences.getInt("game_morris_mode_1_game_id_2_level_" + i + "_ach", 0));
                levelScore.setUnlocked(3, i > 0 ? sharedPreferences.getBoolean("game_morris_mode_1_game_id_3_level_" + i + "_is_unlocked", false) : true);
                levelScore.setWinCount(3, sharedPreferences.getInt("game_morris_mode_1_game_id_3_level_" + i + "_win_count", 0));
                levelScore.setLoseCount(3, sharedPreferences.getInt("game_morris_mode_1_game_id_3_level_" + i + "_lose_count", 0));
                levelScore.setRating(3, sharedPreferences.getInt("game_morris_mode_1_game_id_3_level_" + i + "_ach", 0));
                levelScores.add(levelScore);
            }

            // Mode 2 uses the same layout, but its old keys have no game_morris_mode_1_ prefix and
            // its row count follows twelveMenLevels.
            for (int i = -1; i < GameRules.twelveMenLevels.length; i++) {
                final UserLevelScore levelScore = new UserLevelScore();
                levelScore.setLevelId(i);
                levelScore.setGameMode(2);
                levelScore.setUnlocked(1, i > 0 ? sharedPreferences.getBoolean("game_id_1_level_" + i + "_is_unlocked", false) : true);
                levelScore.setWinCount(1, sharedPreferences.getInt("game_id_1_level_" + i + "_win_count", 0));
                levelScore.setLoseCount(1, sharedPreferences.getInt("game_id_1_level_" + i + "_lose_count", 0));
                levelScore.setRating(1, sharedPreferences.getInt("game_id_1_level_" + i + "_ach", 0));
                levelScore.setUnlocked(2, i > 0 ? sharedPreferences.getBoolean("game_id_2_level_" + i + "_is_unlocked", false) : true);
                levelScore.setWinCount(2, sharedPreferences.getInt("game_id_2_level_" + i + "_win_count", 0));
                levelScore.setLoseCount(2, sharedPreferences.getInt("game_id_2_level_" + i + "_lose_count", 0));
                levelScore.setRating(2, sharedPreferences.getInt("game_id_2_level_" + i + "_ach", 0));
                levelScore.setUnlocked(3, i > 0 ? sharedPreferences.getBoolean("game_id_3_level_" + i + "_is_unlocked", false) : true);
                levelScore.setWinCount(3, sharedPreferences.getInt("game_id_3_level_" + i + "_win_count", 0));
                levelScore.setLoseCount(3, sharedPreferences.getInt("game_id_3_level_" + i + "_lose_count", 0));
                levelScore.setRating(3, sharedPreferences.getInt("game_id_3_level_" + i + "_ach", 0));
                levelScores.add(levelScore);
            }

            LevelScoreDao.saveLevelScores(db, levelScores);
            db.setTransactionSuccessful();
            // Set only after the rows are written and the transaction is marked successful.
            UserDataPrefs.putBoolean(context, "is_level_migration_done", true);
        } catch (Exception e) {
            CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
            // Rethrown so that runUpgrades skips saving the new version.
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves the stored reward point balance into gems. A negative balance counts as 0. The balance
     * is reset to 0 afterwards, so a repeat run finds 0 and adds nothing. If addMigrationGems
     * throws, the reset is skipped and the points are still there for the next try.
     */
    private static void migrateRewardPoints(Context context) {
        int currentRewardPoints = UserDataPrefs.getIntWithDefault(context, "PREF_REWARD_POINTS", 0);
        currentRewardPoints = currentRewardPoints < 0 ? 0 : currentRewardPoints;
        if (currentRewardPoints > 0) {
            Settings.INSTANCE.addMigrationGems(currentRewardPoints);
        }
        UserDataPrefs.putInt(context, "PREF_REWARD_POINTS", 0);
    }

    /**
     * Every early return sits inside the outer try, so the finally always releases the lock that
     * tryLock took. Work goes ahead only when both flags read true, the user's achievement version
     * is below 1, and leaderboard data exists.
     */
    public static void syncAchievements(Context context, User user) {
        if (!migrationLock.tryLock()) {
            return;
        }
        try {
            boolean isLevelUpgradeCompleted = UserDataPrefs.getBoolean2(context, "PREF_LEVEL_DOWN_SYNC_DONE");
            if (!isLevelUpgradeCompleted) {
                return;
            }
            boolean isLeaderBoardFetched = UserDataPrefs.getBoolean2(context, "PREF_LEADERBOARD_FETCH_DONE");
            if (!isLeaderBoardFetched) {
                return;
            }
            if (user.getAchVersion() >= 1) {
                return;
            }
            final LeaderBoardData leaderBoardData = GameUtil.getLeaderBoardData(context);
            if (leaderBoardData == null) {
                return;
            }
            final AchievementsClient achievementsClient = SelriVioSDK.getInstance().achievementsClient(context);
            try {
                final int totalLocalWinsCount = LevelScoreDao.getTotalWinCount();
                // Each achievement is handled by its type. Incremental types send their count
                // capped at requiredWinCount: with a requirement of 10, 25 wins send 10 and 4 wins
                // send 4. A count of 0 sends nothing. The first two types also need
                // requiredWinCount above 0.
                for (final Achievement achievement : Achievement.values()) {
                    if (achievement.achievementType() == AchievementType.ONLINE_GAME_INCREMENTAL_WIN && achievement.requiredWinCount() > 0
                            && leaderBoardData.getwCnt() > 0) {
                        achievementsClient.increaseAchievement(
                                achievement.key(),
                                leaderBoardData.getwCnt() > achievement.requiredWinCount() ? achievement.requiredWinCount() : leaderBoardData.getwCnt());
                    } else if (achievement.achievementType() == AchievementType.SINGLE_PLAYER_INCREMENTAL_WIN && achievement.requiredWinCount() > 0
                            && totalLocalWinsCount > 0) {
                        achievementsClient.increaseAchievement(
                                achievement.key(),
                                totalLocalWinsCount > achievement.requiredWinCount() ? achievement.requiredWinCount() : totalLocalWinsCount);
                    } else if (achievement.achievementType() == AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN) {
                        final int levelWinCount = LevelScoreDao.countWinsByMode(achievement.gameMode(), achievement.difficultyLevel());
                        if (levelWinCount > 0) {
                            achievementsClient.increaseAchievement(
                                    achievement.key(), levelWinCount > achievement.requiredWinCount() ? achievement.requiredWinCount() : levelWinCount);
                        }
                    } else if (achievement.achievementType() == AchievementType.SINGLE_PLAYER_LEVEL_3_STAR) {
                        // Unlocks only when the number of rating-3 wins equals requiredWinCount
                        // exactly.
                        final int levelStarCount = LevelScoreDao.countWinsByModeAndRating(achievement.gameMode(), achievement.difficultyLevel(), 3);
                        if (levelStarCount == achievement.requiredWinCount()) {
                            achievementsClient.unlockAchievement(achievement.key());
                        }
                    }
                }
            } catch (Exception e) {
                CrashReporter.recordException(GameModePrefs.class.getSimpleName(), e);
            } finally {
                // Runs even after an exception inside the loop. That exception is logged and skips
                // the remaining achievements, yet the version is still set to 1.
                achievementsClient.updateAchievementVersion(1);
            }
        } finally {
            migrationLock.unlock();
        }
    }

    /**
     * The value runUpgrades saves after its steps finish; it is compared against getVersionCode.
     */
    public static int getStoredVersion(Context context) {
        return UserDataPrefs.getInt2(context, "PREF_APP_VERSION_V2");
    }
}
