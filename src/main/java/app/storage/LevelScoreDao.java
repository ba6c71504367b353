/*
 * Stores and queries per-level progress in the level_data table, one row per game mode and level
 * id. Each row has easy, medium and hard columns for the unlocked flag, win count, lose count and
 * rating, and difficulties are passed as 1, 2 and 3. Loaders build UserLevelScore objects through
 * readLevelScore, count methods return the number of matching rows, and the two save methods write
 * rows with replace-on-conflict. Once the query has run, exceptions are logged to CrashReporter, a
 * fallback is returned and the cursor is closed in finally. Opening the database and running the
 * query happen before the try, so failures there reach the caller.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnovia.selrivio.dto.UserLevelScore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import database.DatabaseProvider;
import app.util.CrashReporter;

public abstract class LevelScoreDao {

  /**
   * Maps the row the cursor is currently on without moving it, so callers must position the cursor
   * first. Flags are stored as integers and only exactly 1 reads as true, so a stored 2 gives a
   * locked difficulty. Indices 1, 2 and 3 map to the easy, medium and hard columns.
   */
  private static UserLevelScore readLevelScore(Cursor cursor) {

    UserLevelScore score = new UserLevelScore();
    score.setLevelId(cursor.getInt(cursor.getColumnIndex("level_id")));
    score.setGameMode(cursor.getInt(cursor.getColumnIndex("game_mode")));

    int opened = cursor.getInt(cursor.getColumnIndex("easy_unlocked"));
    score.setUnlocked(1, opened == 1);

    opened = cursor.getInt(cursor.getColumnIndex("medium_unlocked"));
    score.setUnlocked(2, opened == 1);

    opened = cursor.getInt(cursor.getColumnIndex("hard_unlocked"));
    score.setUnlocked(3, opened == 1);

    score.setWinCount(1, cursor.getInt(cursor.getColumnIndex("easy_win_count")));
    score.setWinCount(2, cursor.getInt(cursor.getColumnIndex("medium_win_count")));
    score.setWinCount(3, cursor.getInt(cursor.getColumnIndex("hard_win_count")));

    score.setLoseCount(1, cursor.getInt(cursor.getColumnIndex("easy_lose_count")));
    score.setLoseCount(2, cursor.getInt(cursor.getColumnIndex("medium_lose_count")));
    score.setLoseCount(3, cursor.getInt(cursor.getColumnIndex("hard_lose_count")));

    score.setRating(1, cursor.getInt(cursor.getColumnIndex("easy_rating")));
    score.setRating(2, cursor.getInt(cursor.getColumnIndex("medium_rating")));
    score.setRating(3, cursor.getInt(cursor.getColumnIndex("hard_rating")));

    int syncPending = cursor.getInt(cursor.getColumnIndex("upsync_pending"));
    score.setUpSyncPending(syncPending == 1);

    score.setLastModificationTime(cursor.getLong(cursor.getColumnIndex("last_modification_time")));

    return score;
  }

  /**
   * Counts levels, not wins: rows in any mode with at least one easy win, including rows with
   * level id -1. Rows with easy_win_count 5, 0 and 2 give 2.
   */
  public static int countEasyWins() {
    SQLiteDatabase db = DatabaseProvider.getInstance().getReadableDatabase();
    Cursor cursor = db.rawQuery("select level_auto_id from level_data where easy_win_count > 0", null);
    try {
      int result = 0;
      // A null cursor leaves the count at 0.
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          result = cursor.getCount();
        }
      }
      return result;
    } catch (Exception e) {
      CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
      return 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Same row count as countEasyWins, for the hard win column.
   */
  public static int countHardWins() {
    SQLiteDatabase db = DatabaseProvider.getInstance().getReadableDatabase();
    Cursor cursor = db.rawQuery("select  level_auto_id from level_data where hard_win_count > 0", null);
    try {
      int result = 0;
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          result = cursor.getCount();
        }
      }
      return result;
    } catch (Exception e) {
      CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
      return 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Returns a map from level id to score for one mode. If two rows in the mode share a level id,
   * the later row in cursor order replaces the earlier one.
   */
  public static Map getLevelsByMode(int gameMode) {
    SQLiteDatabase db = DatabaseProvider.getInstance().getWritableDatabase();
    Cursor cursor = db.rawQuery("select * from level_data where game_mode = " + gameMode, null);
    Map levels = new HashMap();
    try {
      if (cursor != null) {
        // moveToFirst is false on an empty result, which yields an empty map.
        if (cursor.moveToFirst()) {
          do {
            UserLevelScore score = readLevelScore(cursor);
            levels.put(cursor.getInt(cursor.getColumnIndex("level_id")), score);
          } while (cursor.moveToNext());
        }
      }
      return levels;
    } catch (Exception e) {
      CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
      // After a failure mid-read, the levels read so far are returned.
      return levels;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Difficulty 2 selects medium and 3 selects hard; any other value, including 0, falls back to
   * easy. Rows with level id -1 are excluded, unlike in countEasyWins. For example, mode 1 with
   * difficulty 3 counts mode-1 levels that have at least one hard win.
   */
  public static int countWinsByMode(int mode, int difficulty) {
    String counterColumn = "easy_win_count";
    if (difficulty == 2) {
      counterColumn = "medium_win_count";
    } else if (difficulty == 3) {
      counterColumn = "hard_win_count";
    }
    SQLiteDatabase db = DatabaseProvider.getInstance().getReadableDatabase();
    Cursor cursor = db.rawQuery(
        "select level_auto_id from level_data where "
            + counterColumn
            + " > 0 and game_mode = "
            + mode +
            " and level_id != -1",
        null);
    try {
      int result = 0;
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          result = cursor.getCount();
        }
      }
      return result;
    } catch (Exception e) {
      CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
      return 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Uses the same difficulty mapping to pick a matching pair of win and rating columns, then
   * counts levels won at that difficulty whose stored rating equals the given rating exactly.
   * Difficulty 2 with rating 3 counts rows where medium_win_count > 0 and medium_rating = 3,
   * skipping level id -1.
   */
  public static int countWinsByModeAndRating(int mode, int difficulty, int rating) {
    String counterColumn = "easy_win_count";
    String ratingColumn = "easy_rating";
    if (difficulty == 2) {
      counterColumn = "medium_win_count";
      ratingColumn = "medium_rating";
    } else if (difficulty == 3) {
      counterColumn = "hard_win_count";
      ratingColumn = "hard_rating";
    }
    SQLiteDatabase db = DatabaseProvider.getInstance().getReadableDatabase();
    Cursor cursor =
        db.rawQuery("select level_auto_id from level_data where "
            + counterColumn
            + " > 0 and game_mode = "
            + mode
            + " and  "
            + ratingColumn
            +
            " = "
            + rating
            +
            " and level_id != -1", null);
    try {
      int result = 0;
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          result = cursor.getCount();
        }
      }
      return result;
    } catch (Exception e) {
      CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
      return 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Same row count as countEasyWins, for the medium win column.
   */
  public static int countMediumWins() {
    SQLiteDatabase db = DatabaseProvider.getInstance().getReadableDatabase();
    Cursor cursor =
        db.rawQuery("select level_auto_id from level_data where medium_win_count > 0", null);
    try {
      int result = 0;
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          result = cursor.getCount();
        }
      }
      return result;
    } catch (Exception e) {
      CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
      return 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Adds all six win and lose sums across every row and mode, so it counts games played rather
   * than levels. One row with 2 easy wins and 1 hard loss gives 3.
   */
  public static int getTotalGameCount() {
    SQLiteDatabase db = DatabaseProvider.getInstance().getReadableDatabase();
    Cursor cursor =
        db.rawQuery(
            "select sum(easy_win_count) as easyWin,sum(medium_win_count) as mediumWin, sum(hard_win_count) as hardWin, sum(easy_lose_count) as easyLose,sum(medium_lose_count) as mediumLose, sum(hard_lose_count) as hardLose from level_data",
            null);
    try {
      if (cursor != null) {
        // An aggregate query without grouping returns one row even when the table is empty, so
        // moveToFirst reaches the sums here.
        if (cursor.moveToFirst()) {
          int easyWinCount = cursor.getInt(cursor.getColumnIndex("easyWin"));
          int mediumWinCount = cursor.getInt(cursor.getColumnIndex("mediumWin"));
          int hardWinCount = cursor.getInt(cursor.getColumnIndex("hardWin"));
          int easyLoseCount = cursor.getInt(cursor.getColumnIndex("easyLose"));
          int mediumLoseCount = cursor.getInt(cursor.getColumnIndex("mediumLose"));
          int hardLoseCount = cursor.getInt(cursor.getColumnIndex("hardLose"));

          return easyWinCount
              + mediumWinCount
              + hardWinCount
              + easyLoseCount
              + mediumLoseCount
              +
              hardLoseCount;
        }
      }
      return 0;
    } catch (Exception e) {
      CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
      return 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Sums only the three win columns over all rows and modes; rows with 2 easy wins and 4 hard wins
   * give 6.
   */
  public static int getTotalWinCount() {
    SQLiteDatabase db = DatabaseProvider.getInstance().getReadableDatabase();
    Cursor cursor =
        db.rawQuery(
            "select sum(easy_win_count) as easyTotal,sum(medium_win_count) as mediumTotal, sum(hard_win_count) as hardTotal from level_data",
            null);
    try {
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          int easyTotal = cursor.getInt(cursor.getColumnIndex("easyTotal"));
          int mediumTotal = cursor.getInt(cursor.getColumnIndex("mediumTotal"));
          int hardTotal = cursor.getInt(cursor.getColumnIndex("hardTotal"));
          return easyTotal + mediumTotal + hardTotal;
        }
      }
      return 0;
    } catch (Exception e) {
      CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
      return 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Returns every row, across all modes and in cursor order, that has at least one difficulty
   * unlocked. Fully locked rows are read and then dropped.
   */
  public static List getUnlockedLevels() {
    SQLiteDatabase db = DatabaseProvider.getInstance().getWritableDatabase();
    Cursor cursor = db.rawQuery("select * from level_data", null);
    List levels = new ArrayList();
    try {
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          do {
            UserLevelScore score = readLevelScore(cursor);
            if (score.isUnlocked(1)
                || (score.isUnlocked(2)
                || score.isUnlocked(3))) {
              levels.add(score);
            }
          } while (cursor.moveToNext());
        }
      }
      return levels;
    } catch (Exception e) {
      CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
      return levels;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Returns the first row matching both mode and level id. Returning from inside the try still
   * runs finally, so the cursor is closed.
   */
  public static UserLevelScore getLevelScore(int gameMode, int levelId) {
    SQLiteDatabase db = DatabaseProvider.getInstance().getWritableDatabase();
    Cursor cursor =
        db.rawQuery(
            "select * from level_data where game_mode = "
                + gameMode
                + " and level_id = "
                + levelId,
            null);
    try {
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          if (cursor.moveToFirst()) {
            UserLevelScore score = readLevelScore(cursor);
            return score;
          }
        }
      }
    } catch (Exception e) {
      CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // Reached when no row matches or reading failed. It builds a new score carrying the requested
    // mode and level with all three difficulties locked, and this score is not written to the
    // table. Fields not set here keep the values of a new UserLevelScore.
    UserLevelScore score = new UserLevelScore();
    score.setGameMode(gameMode);
    score.setLevelId(levelId);
    score.setUnlocked(1, false);
    score.setUnlocked(2, false);
    score.setUnlocked(3, false);

    return score;
  }

  /**
   * Returns the stored win count at one difficulty for one level, or 0 when no row matches. The
   * query excludes level id -1, so asking for that level gives 0 even if such a row exists.
   * Difficulty maps as in countWinsByMode.
   */
  public static int getLevelWinCount(int gameMode, int difficulty, int levelId) {
    String winColumn = "easy_win_count";
    if (difficulty == 2) {
      winColumn = "medium_win_count";
    } else if (difficulty == 3) {
      winColumn = "hard_win_count";
    }
    SQLiteDatabase db = DatabaseProvider.getInstance().getReadableDatabase();
    Cursor cursor =
        db.rawQuery(
            "select "
                + winColumn
                + " from level_data where game_mode = "
                + gameMode
                + " and level_id = "
                + levelId
                +
                " and level_id != -1",
            null);
    try {
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          return cursor.getInt(cursor.getColumnIndex(winColumn));
        }
      }
      return 0;
    } catch (Exception e) {
      CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
      return 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Writes one score as a full row. With a null db it opens the writable database and starts its
   * own transaction; otherwise it uses the caller's database, and the caller owns any transaction.
   */
  public static boolean saveLevelScore(SQLiteDatabase db, UserLevelScore score) {
    boolean result = true;
    boolean inTransaction = false;
    if (db == null) {
      db = DatabaseProvider.getInstance().getWritableDatabase();
      db.beginTransaction();
      inTransaction = true;
    }
    try {
      ContentValues values = new ContentValues();
      values.put("level_id", score.getLevelId());
      values.put("game_mode", score.getGameMode());
      values.put("easy_unlocked", score.isUnlocked(1) ? 1 : 0);
      values.put("medium_unlocked", score.isUnlocked(2) ? 1 : 0);
      values.put("hard_unlocked", score.isUnlocked(3) ? 1 : 0);
      values.put("easy_win_count", score.getWinCount(1));
      values.put("medium_win_count", score.getWinCount(2));
      values.put("hard_win_count", score.getWinCount(3));
      values.put("easy_lose_count", score.getLoseCount(1));
      values.put("medium_lose_count", score.getLoseCount(2));
      values.put("hard_lose_count", score.getLoseCount(3));
      values.put("easy_rating", score.getRating(1));
      values.put("medium_rating", score.getRating(2));
      values.put("hard_rating", score.getRating(3));
      // Marks the row as pending upload whatever the score's own flag says, whereas
      // saveLevelScores copies the flag from each score.
      values.put("upsync_pending", 1);
      values.put("last_modification_time", Long.valueOf(score.getLastModificationTime()));

      // 5 = SQLiteDatabase.CONFLICT_REPLACE
      db.insertWithOnConflict("level_data", null, values, 5);
      // Only a transaction opened here is marked successful. If a put call or the insert throws,
      // this step is skipped and endTransaction in finally rolls the write back.
      if (inTransaction) {
        db.setTransactionSuccessful();
      }

    } catch (Exception e) {
      CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
      result = false;
    } finally {
      if (inTransaction && db != null) {
        db.endTransaction();
      }
    }
    // The result reflects only caught exceptions; an insert that returns -1 instead of throwing
    // leaves it true.
    return result;
  }

  /**
   * Writes each score in the list with replace-on-conflict, copying each score's own
   * pending-upload flag. With a null db, one transaction opened here covers the whole list, as in
   * saveLevelScore.
   */
  public static boolean saveLevelScores(SQLiteDatabase db, List levelScores) {
    boolean result = true;
    boolean inTransaction = false;
    if (db == null) {
      db = DatabaseProvider.getInstance().getWritableDatabase();
      db.beginTransaction();
      inTransaction = true;
    }
    try {
      Iterator iterator = levelScores.iterator();

      while (iterator.hasNext()) {
        UserLevelScore score = (UserLevelScore) iterator.next();

        // A score that fails inside this try is logged and skipped, the remaining scores are still
        // written, and the result becomes false.
        try {
          ContentValues values = new ContentValues();
          values.put("level_id", score.getLevelId());
          values.put("game_mode", score.getGameMode());
          values.put("easy_unlocked", score.isUnlocked(1) ? 1 : 0);
          values.put("medium_unlocked", score.isUnlocked(2) ? 1 : 0);
          values.put("hard_unlocked", score.isUnlocked(3) ? 1 : 0);
          values.put("easy_win_count", score.getWinCount(1));
          values.put("medium_win_count", score.getWinCount(2));
          values.put("hard_win_count", score.getWinCount(3));
          values.put("easy_lose_count", score.getLoseCount(1));
          values.put("medium_lose_count", score.getLoseCount(2));
          values.put("hard_lose_count", score.getLoseCount(3));
          values.put("easy_rating", score.getRating(1));
          values.put("medium_rating", score.getRating(2));
          values.put("hard_rating", score.getRating(3));
          values.put("upsync_pending", score.isUpSyncPending() ? 1 : 0);
          values.put("last_modification_time", Long.valueOf(score.getLastModificationTime()));
          // 5 = SQLiteDatabase.CONFLICT_REPLACE
          db.insertWithOnConflict("level_data", null, values, 5);
        } catch (Exception e) {
          CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
          result = false;
        }
      }

      // Reached even after per-row failures, so with a transaction opened here the rows that did
      // insert are committed. An exception outside the per-row try skips this step, so the whole
      // transaction rolls back and the result is false. Examples are a null list, or an element
      // that is not a UserLevelScore and fails the cast.
      if (inTransaction) {
        db.setTransactionSuccessful();
      }
    } catch (Exception e) {
      CrashReporter.recordException(LevelScoreDao.class.getSimpleName(), e);
      result = false;
    } finally {
      if (inTransaction && db != null) {
        db.endTransaction();
      }

    }

    return result;
  }
}
