/*
 * Keeps a local SQLite copy of a player's leaderboard standings: running totals, one monthly row,
 * one weekly row, and Elo and global Elo ratings. It also keeps a queue of scores still waiting to
 * be uploaded, and all of it is reached through static helpers that build CREATE statements and
 * insert, read and delete rows. Every write helper takes an optional SQLiteDatabase: given one, it
 * works inside the caller's transaction; given null, it opens the writable database from
 * SDKDatabaseHelper and commits its own transaction. Readers rebuild entity objects from cursor
 * rows but take the player name and image from the current SDK user, not from the table. Rows
 * flagged is_guest_to_merge under another user id are found by the ...ToMigrate readers, and the
 * pending-set readers merge per-table up-sync flags with queued scores into the set of periods
 * that still need upload.
 */
package com.selrivio.sdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.EloLeaderBoard;
import com.selrivio.sdk.entity.GlobalEloLeaderBoard;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.MonthlyLeaderBoard;
import com.selrivio.sdk.entity.OnlinePendingScore;
import com.selrivio.sdk.entity.SDKGameResult;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.entity.WeeklyLeaderBoard;
import com.selrivio.sdk.utils.SDKLoggingHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manages the local leaderboard tables and the pending online score up-sync table.
 */

public class ScoreManagerDao {

    // Table names
    /**
     * Table name for backing up {@link MonthlyLeaderBoard} locally
     */
    public static final String TABLE_MONTHLY_LEADERBOARD = "monthly_leader_board";
    /**
     * Table name for backing up {@link WeeklyLeaderBoard} locally
     */
    public static final String TABLE_WEEKLY_LEADERBOARD = "weekly_leader_board";
    /**
     * Table name for backing up {@link LeaderBoardData} locally
     */
    public static final String TABLE_LEADERBOARD_DATA = "leader_board_data";
    /**
     * Table name for backing up {@link EloLeaderBoard} locally
     */
    public static final String TABLE_ELO_LEADERBOARD = "elo_leader_board";
    /**
     * Table name for backing up {@link GlobalEloLeaderBoard} locally
     */
    public static final String TABLE_GLOBAL_ELO_LEADERBOARD = "global_elo_leader_board";
    // Table names
    static final String TABLE_SCORE_UPSYNC = "online_score_upsync";
    /**
     * Column name for the auto-increment key, used by the leaderboard data table and also inside
     * CREATE_TABLE_MONTHLY_LEADERBOARD. Every *_AUTO_ID constant holds this same text, so the
     * tables agree on the column name whichever constant a query uses.
     */
    private static final String LEADERBOARD_AUTO_ID = "auto_id";
    /**
     * Holds the board identifier. The read and delete methods bind their zoneId argument to this
     * column, so "id" here means the board, not the row; the row key is auto_id.
     */
    private static final String LEADERBOARD_ID = "id";

    // Monthly Leader board
    private static final String MONTHLY_LEADERBOARD_AUTO_ID = "auto_id";
    /**
     * Together with user_id, this column forms the unique key of the monthly table. month_num and
     * year only describe which period the single stored row belongs to and take no part in the
     * key.
     */
    private static final String MONTHLY_LEADERBOARD_ID = "id";
    private static final String MONTHLY_LEADERBOARD_USER_ID = "user_id";
    private static final String MONTHLY_LEADERBOARD_MONTH_NUM = "month_num";
    private static final String MONTHLY_LEADERBOARD_YEAR = "year";
    private static final String MONTHLY_LEADERBOARD_SCORE = "score";
    private static final String MONTHLY_LEADERBOARD_WIN_COUNT = "win_count";
    private static final String MONTHLY_LEADERBOARD_LOSE_COUNT = "lose_count";
    private static final String MONTHLY_LEADERBOARD_DRAW_COUNT = "draw_count";
    private static final String MONTHLY_LEADERBOARD_LAST_PLAY_TIME = "last_play_time";
    /**
     * The stored value is 1 when the row still has to be uploaded and 0 otherwise, as written by
     * insertMonthlyLeaderBoard. Readers test it with = 1 or == 1, so any other number counts as
     * not pending.
     */
    public static final String MONTHLY_LEADERBOARD_UP_SYNC_PENDING = "up_sync_pending";
    /**
     * Marks a row recorded for a guest that is to be merged into a signed-in user's standing. The
     * ...ToMigrate readers select rows where this equals 1 and user_id differs from the given
     * user.
     */
    public static final String MONTHLY_LEADERBOARD_IS_GUEST_TO_MERGE = "is_guest_to_merge";
    /**
     * The UNIQUE clause covers only user_id and id, with ON CONFLICT REPLACE, so writing a row for
     * a new month removes the earlier month's row for the same user and board. The table therefore
     * holds at most one row per user per board. SQLite gives BIGINT columns INTEGER affinity and
     * VARCHAR columns TEXT affinity.
     */
    public static final String CREATE_TABLE_MONTHLY_LEADERBOARD = "CREATE TABLE " +
            TABLE_MONTHLY_LEADERBOARD + "(" +
            LEADERBOARD_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            MONTHLY_LEADERBOARD_ID + " VARCHAR NOT NULL, " +
            MONTHLY_LEADERBOARD_USER_ID + " VARCHAR NOT NULL, " +
            MONTHLY_LEADERBOARD_SCORE + " BIGINT, " +
            MONTHLY_LEADERBOARD_WIN_COUNT + " INTEGER, " +
            MONTHLY_LEADERBOARD_DRAW_COUNT + " INTEGER, " +
            MONTHLY_LEADERBOARD_LOSE_COUNT + " INTEGER, " +
            MONTHLY_LEADERBOARD_MONTH_NUM + " INTEGER, " +
            MONTHLY_LEADERBOARD_YEAR + " INTEGER, " +
            MONTHLY_LEADERBOARD_LAST_PLAY_TIME + " BIGINT, " +
            MONTHLY_LEADERBOARD_UP_SYNC_PENDING + " INTEGER, " +
            MONTHLY_LEADERBOARD_IS_GUEST_TO_MERGE + " INTEGER, " +
            "UNIQUE (" + MONTHLY_LEADERBOARD_USER_ID + "," + MONTHLY_LEADERBOARD_ID + ") ON CONFLICT REPLACE" + ");";

    // Weekly Leader board

    private static final String WEEKLY_LEADERBOARD_AUTO_ID = "auto_id";
    private static final String WEEKLY_LEADERBOARD_ID = "id";
    private static final String WEEKLY_LEADERBOARD_USER_ID = "user_id";

    /**
     * Pairs with year to label the period of the stored weekly row. The UNIQUE key ignores both,
     * so, as with the monthly table, a row for a new week replaces the old one for that user and
     * board.
     */
    private static final String WEEKLY_LEADERBOARD_WEEK_NUM = "week_num";
    private static final String WEEKLY_LEADERBOARD_YEAR = "year";
    private static final String WEEKLY_LEADERBOARD_SCORE = "score";
    private static final String WEEKLY_LEADERBOARD_WIN_COUNT = "win_count";
    private static final String WEEKLY_LEADERBOARD_LOSE_COUNT = "lose_count";
    private static final String WEEKLY_LEADERBOARD_DRAW_COUNT = "draw_count";
    private static final String WEEKLY_LEADERBOARD_LAST_PLAY_TIME = "last_play_time";
    /**
     * Holds the same column text as the monthly flag. Both period tables store pending state as 1
     * or 0 under up_sync_pending.
     */
    public static final String WEEKLY_LEADERBOARD_UP_SYNC_PENDING = "up_sync_pending";
    public static final String WEEKLY_LEADERBOARD_IS_GUEST_TO_MERGE = "is_guest_to_merge";

    /**
     * Mirrors the monthly schema, with week_num in place of month_num. REPLACE on conflict deletes
     * the existing row and inserts a new one, so the replacing row receives a fresh auto_id rather
     * than keeping the old key.
     */
    public static final String CREATE_TABLE_WEEKLY_LEADERBOARD = "CREATE TABLE " +
            TABLE_WEEKLY_LEADERBOARD + "(" +
            WEEKLY_LEADERBOARD_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            WEEKLY_LEADERBOARD_ID + " VARCHAR NOT NULL, " +
            WEEKLY_LEADERBOARD_USER_ID + " VARCHAR NOT NULL, " +
            WEEKLY_LEADERBOARD_SCORE + " BIGINT, " +
            WEEKLY_LEADERBOARD_WIN_COUNT + " INTEGER, " +
            WEEKLY_LEADERBOARD_DRAW_COUNT + " INTEGER, " +
            WEEKLY_LEADERBOARD_LOSE_COUNT + " INTEGER, " +
            WEEKLY_LEADERBOARD_WEEK_NUM + " INTEGER, " +
            WEEKLY_LEADERBOARD_YEAR + " INTEGER, " +
            WEEKLY_LEADERBOARD_LAST_PLAY_TIME + " BIGINT, " +
            WEEKLY_LEADERBOARD_UP_SYNC_PENDING + " INTEGER, " +
            WEEKLY_LEADERBOARD_IS_GUEST_TO_MERGE + " INTEGER, " +
            "UNIQUE (" + WEEKLY_LEADERBOARD_USER_ID + "," + WEEKLY_LEADERBOARD_ID + ") ON CONFLICT REPLACE" + ");";


    // Leader board data

    private static final String LEADERBOARD_USER_ID = "user_id";
    private static final String LEADERBOARD_SCORE = "score";
    private static final String LEADERBOARD_WIN_COUNT = "win_count";
    private static final String LEADERBOARD_LOSE_COUNT = "lose_count";
    private static final String LEADERBOARD_DRAW_COUNT = "draw_count";
    /**
     * The running-total table and both Elo tables name their pending flag up_sync_pending_v2,
     * while the monthly and weekly tables use up_sync_pending. Queries must use the constant that
     * belongs to the table they read.
     */
    public static final String LEADERBOARD_UP_SYNC_PENDING = "up_sync_pending_v2";
    public static final String LEADERBOARD_IS_GUEST_TO_MERGE = "is_guest_to_merge";

    /**
     * Holds lifetime totals with no period columns. There is one row per user_id and board id,
     * replaced whole on conflict, so every insert must carry all counters, not only the changed
     * ones.
     */
    public static final String CREATE_TABLE_LEADERBOARD_DATA = "CREATE TABLE " +
            TABLE_LEADERBOARD_DATA + "(" +
            LEADERBOARD_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            LEADERBOARD_ID + " VARCHAR NOT NULL, " +
            LEADERBOARD_USER_ID + " VARCHAR NOT NULL, " +
            LEADERBOARD_SCORE + " BIGINT, " +
            LEADERBOARD_WIN_COUNT + " INTEGER, " +
            LEADERBOARD_DRAW_COUNT + " INTEGER, " +
            LEADERBOARD_LOSE_COUNT + " INTEGER, " +
            LEADERBOARD_UP_SYNC_PENDING + " INTEGER, " +
            LEADERBOARD_IS_GUEST_TO_MERGE + " INTEGER, " +
            "UNIQUE (" + LEADERBOARD_USER_ID + "," + LEADERBOARD_ID + ") ON CONFLICT REPLACE" + ");";

    // Score upsync

    private static final String SCORE_UPSYNC_AUTO_ID = "auto_id";
    /**
     * The queue table keys rows only by board id and has no user column. Every query and delete on
     * the queue therefore selects by board id alone, across all users.
     */
    private static final String SCORE_UPSYNC_LEADERBOARD_ID = "leaderboard_id";
    private static final String SCORE_UPSYNC_SCORE = "score";
    /**
     * Stores the integer produced by SDKGameResult.id() in insertScoreUpsync.
     * getUserOnlineScoreUpSync and its week and month variants convert it back with
     * SDKGameResult.valueOf.
     */
    private static final String SCORE_UPSYNC_RESULT = "game_result";
    public static final String SCORE_UPSYNC_WEEK_NUM = "week_num";
    public static final String SCORE_UPSYNC_MONTH = "month";
    public static final String SCORE_UPSYNC_YEAR = "year";
    /**
     * Declared INTEGER and read back with getLong. SQLite INTEGER columns hold values up to 64
     * bits, so a long play time fits without truncation.
     */
    public static final String SCORE_UPSYNC_GAME_PLAY_TIME = "game_play_time";

    /**
     * The only unique key is the auto_id primary key, so every insertScoreUpsync call adds a new
     * row. Two scores with identical fields are both kept as separate queue entries.
     */
    public static final String CREATE_TABLE_SCORE_UPSYNC = "CREATE TABLE " +
            TABLE_SCORE_UPSYNC + "(" +
            SCORE_UPSYNC_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            SCORE_UPSYNC_LEADERBOARD_ID + " VARCHAR NOT NULL, " +
            SCORE_UPSYNC_SCORE + " BIGINT, " +
            SCORE_UPSYNC_WEEK_NUM + " INTEGER, " +
            SCORE_UPSYNC_MONTH + " INTEGER, " +
            SCORE_UPSYNC_YEAR + " INTEGER, " +
            SCORE_UPSYNC_GAME_PLAY_TIME + " INTEGER, " +
            SCORE_UPSYNC_RESULT + " INTEGER" + ");";


    // Elo Leader board data

    private static final String ELO_LEADERBOARD_AUTO_ID = "auto_id";
    private static final String ELO_LEADERBOARD_ID = "id";
    private static final String ELO_LEADERBOARD_USER_ID = "user_id";
    /**
     * Rating columns. The builders map elo to score and h_elo to hScore, and the insert methods
     * write them back from getScore and gethScore, so the entity's score field carries the rating.
     */
    private static final String ELO_LEADERBOARD_ELO = "elo";
    private static final String ELO_LEADERBOARD_H_ELO = "h_elo";
    private static final String ELO_LEADERBOARD_MATCH_COUNT = "match_count";
    public static final String ELO_LEADERBOARD_UP_SYNC_PENDING = "up_sync_pending_v2";
    public static final String ELO_LEADERBOARD_IS_GUEST_TO_MERGE = "is_guest_to_merge";

    /**
     * Keeps one rating row per user and board id. The global Elo table has the same column layout
     * under another table name, and each table has its own build, insert, delete and get methods.
     */
    public static final String CREATE_TABLE_ELO_LEADERBOARD = "CREATE TABLE " +
            TABLE_ELO_LEADERBOARD + "(" +
            ELO_LEADERBOARD_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            ELO_LEADERBOARD_ID + " VARCHAR NOT NULL, " +
            ELO_LEADERBOARD_USER_ID + " VARCHAR NOT NULL, " +
            ELO_LEADERBOARD_ELO + " BIGINT, " +
            ELO_LEADERBOARD_H_ELO + " BIGINT, " +
            ELO_LEADERBOARD_MATCH_COUNT + " INTEGER, " +
            ELO_LEADERBOARD_UP_SYNC_PENDING + " INTEGER, " +
            ELO_LEADERBOARD_IS_GUEST_TO_MERGE + " INTEGER, " +
            "UNIQUE (" + ELO_LEADERBOARD_USER_ID + "," + ELO_LEADERBOARD_ID + ") ON CONFLICT REPLACE" + ");";


    // Global Elo Leader board data

    private static final String GLOBAL_ELO_LEADERBOARD_AUTO_ID = "auto_id";
    private static final String GLOBAL_ELO_LEADERBOARD_ID = "id";
    private static final String GLOBAL_ELO_LEADERBOARD_USER_ID = "user_id";
    private static final String GLOBAL_ELO_LEADERBOARD_ELO = "elo";
    private static final String GLOBAL_ELO_LEADERBOARD_H_ELO = "h_elo";
    private static final String GLOBAL_ELO_LEADERBOARD_MATCH_COUNT = "match_count";
    public static final String GLOBAL_ELO_LEADERBOARD_UP_SYNC_PENDING = "up_sync_pending_v2";
    public static final String GLOBAL_ELO_LEADERBOARD_IS_GUEST_TO_MERGE = "is_guest_to_merge";

    /**
     * A separate table with the Elo layout, so a user can hold one ordinary and one global rating
     * row for the same board id without either replacing the other.
     */
    public static final String CREATE_TABLE_GLOBAL_ELO_LEADERBOARD = "CREATE TABLE " +
            TABLE_GLOBAL_ELO_LEADERBOARD + "(" +
            GLOBAL_ELO_LEADERBOARD_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            GLOBAL_ELO_LEADERBOARD_ID + " VARCHAR NOT NULL, " +
            GLOBAL_ELO_LEADERBOARD_USER_ID + " VARCHAR NOT NULL, " +
            GLOBAL_ELO_LEADERBOARD_ELO + " BIGINT, " +
            GLOBAL_ELO_LEADERBOARD_H_ELO + " BIGINT, " +
            GLOBAL_ELO_LEADERBOARD_MATCH_COUNT + " INTEGER, " +
            GLOBAL_ELO_LEADERBOARD_UP_SYNC_PENDING + " INTEGER, " +
            GLOBAL_ELO_LEADERBOARD_IS_GUEST_TO_MERGE + " INTEGER, " +
            "UNIQUE (" + GLOBAL_ELO_LEADERBOARD_USER_ID + "," + GLOBAL_ELO_LEADERBOARD_ID + ") ON CONFLICT REPLACE" + ");";


    /**
     * Maps the cursor's current row to an EloLeaderBoard, so the caller must already have moved
     * the cursor onto a row. Flags stored as 0 or 1 become booleans by comparison with 1. Name and
     * image come from the passed user rather than the row; a null user makes the pName step throw
     * a NullPointerException, which each calling reader catches and logs.
     */
    private static EloLeaderBoard buildEloLeaderBoard(Cursor cursor,
                                                      User user) {
        return new EloLeaderBoard.Builder().
                id(cursor.getString(cursor.getColumnIndex(ELO_LEADERBOARD_ID))).
                uId(cursor.getString(cursor.getColumnIndex(ELO_LEADERBOARD_USER_ID))).
                pName(user.getPlayerName()).
                img(user.getPlayerImg()).
                score(cursor.getLong(cursor.getColumnIndex(ELO_LEADERBOARD_ELO))).
                hScore(cursor.getLong(cursor.getColumnIndex(ELO_LEADERBOARD_H_ELO))).
                mCount(cursor.getInt(cursor.getColumnIndex(ELO_LEADERBOARD_MATCH_COUNT))).
                upSyncPending(cursor.getInt(cursor.getColumnIndex(ELO_LEADERBOARD_UP_SYNC_PENDING)) == 1).
                guestRecordToMigrate(cursor.getInt(cursor.getColumnIndex(ELO_LEADERBOARD_IS_GUEST_TO_MERGE)) == 1).
                build();
    }

    /**
     * Applies the same mapping as buildEloLeaderBoard through the global Elo column constants. The
     * column text is identical in both tables, so the only difference in the result is which table
     * the cursor was read from.
     */
    private static GlobalEloLeaderBoard buildGlobalEloLeaderBoard(Cursor cursor,
                                                                  User user) {
        return new GlobalEloLeaderBoard.Builder().
                id(cursor.getString(cursor.getColumnIndex(GLOBAL_ELO_LEADERBOARD_ID))).
                uId(cursor.getString(cursor.getColumnIndex(GLOBAL_ELO_LEADERBOARD_USER_ID))).
                pName(user.getPlayerName()).
                img(user.getPlayerImg()).
                score(cursor.getLong(cursor.getColumnIndex(GLOBAL_ELO_LEADERBOARD_ELO))).
                hScore(cursor.getLong(cursor.getColumnIndex(GLOBAL_ELO_LEADERBOARD_H_ELO))).
                mCount(cursor.getInt(cursor.getColumnIndex(GLOBAL_ELO_LEADERBOARD_MATCH_COUNT))).
                upSyncPending(cursor.getInt(cursor.getColumnIndex(GLOBAL_ELO_LEADERBOARD_UP_SYNC_PENDING)) == 1).
                guestRecordToMigrate(cursor.getInt(cursor.getColumnIndex(GLOBAL_ELO_LEADERBOARD_IS_GUEST_TO_MERGE)) == 1).
                build();
    }

    /**
     * Upserts one Elo row. With a caller-supplied database it neither begins nor ends a
     * transaction, leaving commit or rollback to the caller; with null it opens and commits its
     * own. It returns true when no exception was thrown and false after logging one. The row id
     * returned by insertWithOnConflict is not examined.
     */
    public static boolean insertEloLeaderBoard(SQLiteDatabase database, EloLeaderBoard roomData) {
        boolean isTransactionOpen = false;
        if (database == null) {
            database = SDKDatabaseHelper.getInstance().getWritableDatabase();
            // The flag records that this method owns the transaction, so only this path marks it
            // successful and ends it in finally.
            isTransactionOpen = true;
            database.beginTransaction();
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ELO_LEADERBOARD_ID, roomData.getId());
            contentValues.put(ELO_LEADERBOARD_USER_ID, roomData.getuId());
            contentValues.put(ELO_LEADERBOARD_ELO, roomData.getScore());
            contentValues.put(ELO_LEADERBOARD_H_ELO, roomData.gethScore());
            contentValues.put(ELO_LEADERBOARD_MATCH_COUNT, roomData.getmCount());
            // Booleans are stored as 1 or 0 to match the == 1 tests in buildEloLeaderBoard.
            contentValues.put(ELO_LEADERBOARD_UP_SYNC_PENDING, roomData.upSyncPending() ? 1 : 0);
            contentValues.put(ELO_LEADERBOARD_IS_GUEST_TO_MERGE, roomData.isGuestRecordToMigrate() ? 1 : 0);
            // CONFLICT_REPLACE together with the table's UNIQUE(user_id, id) clause makes this
            // insert an upsert. An existing row for the same user and board is deleted, and this
            // row takes its place with a new auto_id.
            database.insertWithOnConflict(TABLE_ELO_LEADERBOARD, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            // Only a transaction this method opened is marked successful. A caller's transaction
            // stays under the caller's control, and the caller must mark it successful before
            // ending it.
            if (isTransactionOpen) {
                database.setTransactionSuccessful();
            }
            return true;
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
            // In self-managed mode, the finally block then ends a transaction that was never
            // marked successful, so Android rolls the insert back before false is returned.
            return false;
        } finally {
            if (isTransactionOpen) {
                database.endTransaction();
            }
        }
    }

    /**
     * Has the same contract as insertEloLeaderBoard, applied to the global Elo table. A null
     * database means a self-committed transaction; a given database means the caller commits.
     */
    public static boolean insertGlobalEloLeaderBoard(SQLiteDatabase database, GlobalEloLeaderBoard roomData) {
        boolean isTransactionOpen = false;
        if (database == null) {
            database = SDKDatabaseHelper.getInstance().getWritableDatabase();
            isTransactionOpen = true;
            database.beginTransaction();
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(GLOBAL_ELO_LEADERBOARD_ID, roomData.getId());
            contentValues.put(GLOBAL_ELO_LEADERBOARD_USER_ID, roomData.getuId());
            contentValues.put(GLOBAL_ELO_LEADERBOARD_ELO, roomData.getScore());
            contentValues.put(GLOBAL_ELO_LEADERBOARD_H_ELO, roomData.gethScore());
            contentValues.put(GLOBAL_ELO_LEADERBOARD_MATCH_COUNT, roomData.getmCount());
            contentValues.put(GLOBAL_ELO_LEADERBOARD_UP_SYNC_PENDING, roomData.upSyncPending() ? 1 : 0);
            contentValues.put(GLOBAL_ELO_LEADERBOARD_IS_GUEST_TO_MERGE, roomData.isGuestRecordToMigrate() ? 1 : 0);
            database.insertWithOnConflict(TABLE_GLOBAL_ELO_LEADERBOARD, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            if (isTransactionOpen) {
                database.setTransactionSuccessful();
            }
            return true;
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
            return false;
        } finally {
            if (isTransactionOpen) {
                database.endTransaction();
            }
        }
    }


    /**
     * Removes the single Elo row for a user and board. Unlike the insert methods it returns
     * nothing, so a failure shows only in the log. Deleting an absent row is not an error, because
     * execSQL simply affects no rows.
     */
    public static void deleteEloLeaderBoard(SQLiteDatabase database, String userId, String zoneId) {
        boolean isTransactionOpen = false;
        if (database == null) {
            database = SDKDatabaseHelper.getInstance().getWritableDatabase();
            isTransactionOpen = true;
            database.beginTransaction();
        }
        try {
            String sql = "DELETE FROM " + TABLE_ELO_LEADERBOARD + " WHERE " + ELO_LEADERBOARD_USER_ID + " = ?" + " AND " + ELO_LEADERBOARD_ID + " = ?";
            // String.valueOf turns a null userId or zoneId into the text "null". A null argument
            // therefore matches only rows stored with that text instead of throwing.
            database.execSQL(sql, new Object[]{String.valueOf(userId), String.valueOf(zoneId)});
            if (isTransactionOpen) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (isTransactionOpen) {
                database.endTransaction();
            }
        }
    }

    /**
     * The global Elo counterpart of deleteEloLeaderBoard, with the same transaction ownership
     * rules and the same silent, logged failure.
     */
    public static void deleteGlobalEloLeaderBoard(SQLiteDatabase database, String userId, String zoneId) {
        boolean isTransactionOpen = false;
        if (database == null) {
            database = SDKDatabaseHelper.getInstance().getWritableDatabase();
            isTransactionOpen = true;
            database.beginTransaction();
        }
        try {
            String sql = "DELETE FROM " + TABLE_GLOBAL_ELO_LEADERBOARD + " WHERE " + GLOBAL_ELO_LEADERBOARD_USER_ID + " = ?" + " AND " + GLOBAL_ELO_LEADERBOARD_ID + " = ?";
            database.execSQL(sql, new Object[]{String.valueOf(userId), String.valueOf(zoneId)});
            if (isTransactionOpen) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (isTransactionOpen) {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns the Elo row for a user and board, or null when none exists or reading fails. The
     * database is opened and the query runs before the try, so exceptions there reach the caller;
     * only errors while building the object are logged and mapped to null. The cursor is closed in
     * finally once the try is entered.
     */
    public static EloLeaderBoard getEloLeaderBoard(String userId, String zoneId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + TABLE_ELO_LEADERBOARD + " where " + ELO_LEADERBOARD_USER_ID + " = ? AND " + ELO_LEADERBOARD_ID + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(zoneId)});
        try {
            EloLeaderBoard match = null;
            User user = SelriVioSDK.getInstance().getUser();
            // getCount is checked before moveToFirst, so an empty result leaves match null without
            // reading any column. The UNIQUE key allows at most one row here anyway.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    match = buildEloLeaderBoard(cursor, user);
                }
            }
            return match;

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after the catch has run, because the try returns directly on its normal
        // path.
        return null;
    }

    /**
     * The global Elo counterpart of getEloLeaderBoard, with the same null and exception behaviour
     * and the same name and image taken from the current user.
     */
    public static GlobalEloLeaderBoard getGlobalEloLeaderBoard(String userId, String zoneId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + TABLE_GLOBAL_ELO_LEADERBOARD + " where " + GLOBAL_ELO_LEADERBOARD_USER_ID + " = ? AND " + GLOBAL_ELO_LEADERBOARD_ID + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(zoneId)});
        try {
            GlobalEloLeaderBoard match = null;
            User user = SelriVioSDK.getInstance().getUser();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    match = buildGlobalEloLeaderBoard(cursor, user);
                }
            }
            return match;

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Finds a guest row on the board that is flagged is_guest_to_merge = 1 and belongs to any user
     * id other than the given one. The bind order differs from the other readers: zoneId fills the
     * first ? and userId the second. If several rows match, only the first row the cursor returns
     * is used. The result keeps the guest's uId but carries the current user's name and image.
     */
    public static EloLeaderBoard getGuestEloLeaderBoardToMigrate(String userId, String zoneId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        // The != ? condition excludes the given user's own row, so a record is not offered for
        // migration onto the same user id. user_id is NOT NULL, so the comparison always has a
        // value to test.
        String sql = "select * from " + TABLE_ELO_LEADERBOARD + " where " + ELO_LEADERBOARD_IS_GUEST_TO_MERGE +
                " = 1 AND " + ELO_LEADERBOARD_ID + " = ? AND " +
                ELO_LEADERBOARD_USER_ID + " != ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(zoneId), String.valueOf(userId)});
        try {
            EloLeaderBoard match = null;
            User user = SelriVioSDK.getInstance().getUser();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    match = buildEloLeaderBoard(cursor, user);
                }
            }
            return match;

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Applies the same selection as getGuestEloLeaderBoardToMigrate to the global Elo table, with
     * zoneId bound first and userId second.
     */
    public static GlobalEloLeaderBoard getGuestGlobalEloLeaderBoardToMigrate(String userId, String zoneId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + TABLE_GLOBAL_ELO_LEADERBOARD + " where " + GLOBAL_ELO_LEADERBOARD_IS_GUEST_TO_MERGE +
                " = 1 AND " + GLOBAL_ELO_LEADERBOARD_ID + " = ? AND " +
                GLOBAL_ELO_LEADERBOARD_USER_ID + " != ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(zoneId), String.valueOf(userId)});
        try {
            GlobalEloLeaderBoard match = null;
            User user = SelriVioSDK.getInstance().getUser();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    match = buildGlobalEloLeaderBoard(cursor, user);
                }
            }
            return match;

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Collects every Elo row of one user across all boards, in whatever order SQLite returns them,
     * since the query has no ORDER BY. The list is created before the try, so after a logged
     * exception the caller receives the rows built so far, possibly none, rather than null.
     */
    public static List<EloLeaderBoard> getEloLeaderBoardList(String userId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + TABLE_ELO_LEADERBOARD + " where " + ELO_LEADERBOARD_USER_ID + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        List<EloLeaderBoard> leaderBoards = new ArrayList<>();
        try {
            User user = SelriVioSDK.getInstance().getUser();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // The do/while runs after moveToFirst, so the first row is processed before
                    // advancing; a single-row result yields exactly one element.
                    do {
                        leaderBoards.add(buildEloLeaderBoard(cursor, user));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return leaderBoards;
    }

    /**
     * The global Elo version of getEloLeaderBoardList. An empty list means either no rows or a
     * failure on the first row; the log tells the two apart.
     */
    public static List<GlobalEloLeaderBoard> getGlobalEloLeaderBoardList(String userId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + TABLE_GLOBAL_ELO_LEADERBOARD + " where " + GLOBAL_ELO_LEADERBOARD_USER_ID + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        List<GlobalEloLeaderBoard> leaderBoards = new ArrayList<>();
        try {
            User user = SelriVioSDK.getInstance().getUser();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        leaderBoards.add(buildGlobalEloLeaderBoard(cursor, user));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return leaderBoards;
    }

    /**
     * Deletes the monthly row of a user for a board, whatever month and year it holds, since the
     * table keeps only one such row per user and board.
     */
    public static void deleteMonthlyLeaderBoard(SQLiteDatabase database, String userId, String zoneId) {
        boolean isTransactionOpen = false;
        if (database == null) {
            database = SDKDatabaseHelper.getInstance().getWritableDatabase();
            isTransactionOpen = true;
            database.beginTransaction();
        }
        try {
            String sql = "DELETE FROM " + TABLE_MONTHLY_LEADERBOARD + " WHERE " + MONTHLY_LEADERBOARD_USER_ID + " = ?" + " AND " + MONTHLY_LEADERBOARD_ID + " = ?";
            database.execSQL(sql, new Object[]{String.valueOf(userId), String.valueOf(zoneId)});
            if (isTransactionOpen) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (isTransactionOpen) {
                database.endTransaction();
            }
        }
    }

    /**
     * Removes the running-total row for the user and board. Passing a database lets the delete
     * share one transaction with other deletes or inserts, so they commit or roll back together.
     */
    public static void deleteLeaderBoardData(SQLiteDatabase database, String userId, String zoneId) {
        boolean isTransactionOpen = false;
        if (database == null) {
            database = SDKDatabaseHelper.getInstance().getWritableDatabase();
            isTransactionOpen = true;
            database.beginTransaction();
        }
        try {
            String sql = "DELETE FROM " + TABLE_LEADERBOARD_DATA + " WHERE " + LEADERBOARD_USER_ID + " = ?" + " AND " + LEADERBOARD_ID + " = ?";
            database.execSQL(sql, new Object[]{String.valueOf(userId), String.valueOf(zoneId)});
            if (isTransactionOpen) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (isTransactionOpen) {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns one monthly row for the user and board, or null when none matches or reading fails.
     * LIMIT 0,1 means offset 0 and count 1, so at most one row is read; the UNIQUE(user_id, id)
     * key allows at most one matching row in any case.
     */
    public static MonthlyLeaderBoard getRecentMonthlyLeaderBoard(String userId, String zoneId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + TABLE_MONTHLY_LEADERBOARD + " where " + MONTHLY_LEADERBOARD_USER_ID + " = ? AND " + MONTHLY_LEADERBOARD_ID + " = ?" + " ORDER BY " + MONTHLY_LEADERBOARD_YEAR + ", " + MONTHLY_LEADERBOARD_MONTH_NUM + " DESC LIMIT 0,1";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(zoneId)});
        try {
            MonthlyLeaderBoard match = null;
            // The user is fetched even when no row exists, but it is dereferenced only inside the
            // builder chain. A null user therefore matters only when a row was found, and it then
            // turns the result into a logged null.
            User user = SelriVioSDK.getInstance().getUser();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    match = new MonthlyLeaderBoard.Builder().
                            id(cursor.getString(cursor.getColumnIndex(MONTHLY_LEADERBOARD_ID))).
                            uId(cursor.getString(cursor.getColumnIndex(MONTHLY_LEADERBOARD_USER_ID))).
                            pName(user.getPlayerName()).
                            img(user.getPlayerImg()).
                            score(cursor.getLong(cursor.getColumnIndex(MONTHLY_LEADERBOARD_SCORE))).
                            wCnt(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_WIN_COUNT))).
                            lCnt(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_LOSE_COUNT))).
                            dCnt(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_DRAW_COUNT))).
                            month(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_MONTH_NUM))).
                            year(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_YEAR))).
                            lastPlayTime(cursor.getLong(cursor.getColumnIndex(MONTHLY_LEADERBOARD_LAST_PLAY_TIME))).
                            upSyncPending(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_UP_SYNC_PENDING)) == 1).
                            build();
                }
            }
            return match;

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Upserts the user's monthly row. The unique key excludes month and year, so writing one month
     * replaces whatever month the user had stored for this board. For example, if a row for month
     * 4 exists and a row for month 5 is inserted, only the month 5 row remains, with a new
     * auto_id.
     */
    public static boolean insertMonthlyLeaderBoard(SQLiteDatabase database, MonthlyLeaderBoard monthlyLeaderBoard) {
        boolean isTransactionOpen = false;
        if (database == null) {
            database = SDKDatabaseHelper.getInstance().getWritableDatabase();
            isTransactionOpen = true;
            database.beginTransaction();
        }
        try {
            ContentValues monthlyLeaderBoardContentValues = new ContentValues();
            monthlyLeaderBoardContentValues.put(MONTHLY_LEADERBOARD_ID, monthlyLeaderBoard.getId());
            monthlyLeaderBoardContentValues.put(MONTHLY_LEADERBOARD_USER_ID, monthlyLeaderBoard.getuId());
            monthlyLeaderBoardContentValues.put(MONTHLY_LEADERBOARD_SCORE, monthlyLeaderBoard.getScore());
            monthlyLeaderBoardContentValues.put(MONTHLY_LEADERBOARD_WIN_COUNT, monthlyLeaderBoard.getwCnt());
            monthlyLeaderBoardContentValues.put(MONTHLY_LEADERBOARD_LOSE_COUNT, monthlyLeaderBoard.getlCnt());
            monthlyLeaderBoardContentValues.put(MONTHLY_LEADERBOARD_DRAW_COUNT, monthlyLeaderBoard.getdCnt());
            monthlyLeaderBoardContentValues.put(MONTHLY_LEADERBOARD_MONTH_NUM, monthlyLeaderBoard.getMonth());
            monthlyLeaderBoardContentValues.put(MONTHLY_LEADERBOARD_YEAR, monthlyLeaderBoard.getYear());
            monthlyLeaderBoardContentValues.put(MONTHLY_LEADERBOARD_LAST_PLAY_TIME, monthlyLeaderBoard.getLastPlayTime());
            monthlyLeaderBoardContentValues.put(MONTHLY_LEADERBOARD_UP_SYNC_PENDING, monthlyLeaderBoard.upSyncPending() ? 1 : 0);
            monthlyLeaderBoardContentValues.put(MONTHLY_LEADERBOARD_IS_GUEST_TO_MERGE, monthlyLeaderBoard.isGuestRecordToMigrate() ? 1 : 0);
            database.insertWithOnConflict(TABLE_MONTHLY_LEADERBOARD, null, monthlyLeaderBoardContentValues, SQLiteDatabase.CONFLICT_REPLACE);
            if (isTransactionOpen) {
                database.setTransactionSuccessful();
            }
            return true;
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
            return false;
        } finally {
            if (isTransactionOpen) {
                database.endTransaction();
            }
        }
    }

    /**
     * The weekly counterpart of insertMonthlyLeaderBoard. There is one row per user and board, so
     * inserting week 12 over a stored week 11 leaves only week 12. It returns false after logging
     * if the insert throws.
     */
    public static boolean insertWeeklyLeaderBoard(SQLiteDatabase database, WeeklyLeaderBoard weeklyLeaderBoard) {
        boolean isTransactionOpen = false;
        if (database == null) {
            database = SDKDatabaseHelper.getInstance().getWritableDatabase();
            isTransactionOpen = true;
            database.beginTransaction();
        }
        try {
            ContentValues weeklyLeaderBoardContentValues = new ContentValues();
            weeklyLeaderBoardContentValues.put(WEEKLY_LEADERBOARD_ID, weeklyLeaderBoard.getId());
            weeklyLeaderBoardContentValues.put(WEEKLY_LEADERBOARD_USER_ID, weeklyLeaderBoard.getuId());
            weeklyLeaderBoardContentValues.put(WEEKLY_LEADERBOARD_SCORE, weeklyLeaderBoard.getScore());
            weeklyLeaderBoardContentValues.put(WEEKLY_LEADERBOARD_WIN_COUNT, weeklyLeaderBoard.getwCnt());
            weeklyLeaderBoardContentValues.put(WEEKLY_LEADERBOARD_LOSE_COUNT, weeklyLeaderBoard.getlCnt());
            weeklyLeaderBoardContentValues.put(WEEKLY_LEADERBOARD_DRAW_COUNT, weeklyLeaderBoard.getdCnt());
            weeklyLeaderBoardContentValues.put(WEEKLY_LEADERBOARD_WEEK_NUM, weeklyLeaderBoard.getWeekNum());
            weeklyLeaderBoardContentValues.put(WEEKLY_LEADERBOARD_YEAR, weeklyLeaderBoard.getYear());
            weeklyLeaderBoardContentValues.put(WEEKLY_LEADERBOARD_LAST_PLAY_TIME, weeklyLeaderBoard.getLastPlayTime());
            weeklyLeaderBoardContentValues.put(WEEKLY_LEADERBOARD_UP_SYNC_PENDING, weeklyLeaderBoard.upSyncPending() ? 1 : 0);
            weeklyLeaderBoardContentValues.put(WEEKLY_LEADERBOARD_IS_GUEST_TO_MERGE, weeklyLeaderBoard.isGuestRecordToMigrate() ? 1 : 0);

            database.insertWithOnConflict(TABLE_WEEKLY_LEADERBOARD, null, weeklyLeaderBoardContentValues, SQLiteDatabase.CONFLICT_REPLACE);
            if (isTransactionOpen) {
                database.setTransactionSuccessful();
            }
            return true;
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
            return false;
        } finally {
            if (isTransactionOpen) {
                database.endTransaction();
            }
        }
    }

    /**
     * Clears the stored weekly row for the user and board. Week and year take no part in the
     * match, so the row is removed whichever period it describes.
     */
    public static void deleteWeeklyLeaderBoard(SQLiteDatabase database, String userId, String zoneId) {
        boolean isTransactionOpen = false;
        if (database == null) {
            database = SDKDatabaseHelper.getInstance().getWritableDatabase();
            isTransactionOpen = true;
            database.beginTransaction();
        }
        try {
            String sql = "DELETE FROM " + TABLE_WEEKLY_LEADERBOARD + " WHERE " + WEEKLY_LEADERBOARD_USER_ID + " = ?" + " AND " + WEEKLY_LEADERBOARD_ID + " = ?";
            database.execSQL(sql, new Object[]{String.valueOf(userId), String.valueOf(zoneId)});
            if (isTransactionOpen) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (isTransactionOpen) {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns the stored monthly row only when it belongs to the requested month and year. Only
     * one row is kept per user and board, so asking for an older month after a newer one was
     * stored returns null. month and year are int parameters, so they enter the SQL text as
     * numeric literals, while the ids stay as bound parameters.
     */
    public static MonthlyLeaderBoard getMonthlyLeaderBoard(String userId, String zoneId,
                                                           int month, int year) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + TABLE_MONTHLY_LEADERBOARD + " where " + MONTHLY_LEADERBOARD_USER_ID + " = ? AND " + MONTHLY_LEADERBOARD_ID + " = ?" + " AND " + MONTHLY_LEADERBOARD_MONTH_NUM + " = " + month + " AND " + MONTHLY_LEADERBOARD_YEAR + " = " + year;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(zoneId)});
        try {
            MonthlyLeaderBoard match = null;
            User user = SelriVioSDK.getInstance().getUser();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    match = new MonthlyLeaderBoard.Builder().
                            id(cursor.getString(cursor.getColumnIndex(MONTHLY_LEADERBOARD_ID))).
                            uId(cursor.getString(cursor.getColumnIndex(MONTHLY_LEADERBOARD_USER_ID))).
                            pName(user.getPlayerName()).
                            img(user.getPlayerImg()).
                            score(cursor.getLong(cursor.getColumnIndex(MONTHLY_LEADERBOARD_SCORE))).
                            wCnt(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_WIN_COUNT))).
                            lCnt(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_LOSE_COUNT))).
                            dCnt(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_DRAW_COUNT))).
                            month(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_MONTH_NUM))).
                            year(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_YEAR))).
                            lastPlayTime(cursor.getLong(cursor.getColumnIndex(MONTHLY_LEADERBOARD_LAST_PLAY_TIME))).
                            upSyncPending(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_UP_SYNC_PENDING)) == 1).
                            build();
                }
            }
            return match;

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The weekly equivalent of getRecentMonthlyLeaderBoard. It reads at most one row for the user
     * and board via LIMIT 0,1, and returns null when there is no row or after a logged read error.
     */
    public static WeeklyLeaderBoard getRecentWeeklyLeaderBoard(String userId, String zoneId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + TABLE_WEEKLY_LEADERBOARD + " where " + WEEKLY_LEADERBOARD_USER_ID + " = ? AND " + WEEKLY_LEADERBOARD_ID + " = ?" + " ORDER BY " + WEEKLY_LEADERBOARD_YEAR + ", " + WEEKLY_LEADERBOARD_WEEK_NUM + " DESC LIMIT 0,1";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(zoneId)});
        try {
            WeeklyLeaderBoard match = null;
            User user = SelriVioSDK.getInstance().getUser();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    match = new WeeklyLeaderBoard.Builder().
                            id(cursor.getString(cursor.getColumnIndex(WEEKLY_LEADERBOARD_ID))).
                            uId(cursor.getString(cursor.getColumnIndex(WEEKLY_LEADERBOARD_USER_ID))).
                            pName(user.getPlayerName()).
                            img(user.getPlayerImg()).
                            score(cursor.getLong(cursor.getColumnIndex(WEEKLY_LEADERBOARD_SCORE))).
                            wCnt(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_WIN_COUNT))).
                            lCnt(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_LOSE_COUNT))).
                            dCnt(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_DRAW_COUNT))).
                            weekNum(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_WEEK_NUM))).
                            year(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_YEAR))).
                            lastPlayTime(cursor.getLong(cursor.getColumnIndex(WEEKLY_LEADERBOARD_LAST_PLAY_TIME))).
                            upSyncPending(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_UP_SYNC_PENDING)) == 1).
                            build();
                }
            }
            return match;

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Matches the stored weekly row against the given week and year. For example, with week 11 of
     * year y stored, asking for week 12 of year y finds no row and returns null, while asking for
     * week 11 of year y returns it.
     */
    public static WeeklyLeaderBoard getWeeklyLeaderBoard(String userId, String zoneId,
                                                         int week, int year) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + TABLE_WEEKLY_LEADERBOARD + " where " + WEEKLY_LEADERBOARD_USER_ID + " = ? AND " + WEEKLY_LEADERBOARD_ID + " = ?" + " AND " + WEEKLY_LEADERBOARD_WEEK_NUM + " = " + week + " AND " + WEEKLY_LEADERBOARD_YEAR + " = " + year;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(zoneId)});
        try {
            WeeklyLeaderBoard match = null;
            User user = SelriVioSDK.getInstance().getUser();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    match = new WeeklyLeaderBoard.Builder().
                            id(cursor.getString(cursor.getColumnIndex(WEEKLY_LEADERBOARD_ID))).
                            uId(cursor.getString(cursor.getColumnIndex(WEEKLY_LEADERBOARD_USER_ID))).
                            pName(user.getPlayerName()).
                            img(user.getPlayerImg()).
                            score(cursor.getLong(cursor.getColumnIndex(WEEKLY_LEADERBOARD_SCORE))).
                            wCnt(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_WIN_COUNT))).
                            lCnt(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_LOSE_COUNT))).
                            dCnt(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_DRAW_COUNT))).
                            weekNum(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_WEEK_NUM))).
                            year(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_YEAR))).
                            lastPlayTime(cursor.getLong(cursor.getColumnIndex(WEEKLY_LEADERBOARD_LAST_PLAY_TIME))).
                            upSyncPending(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_UP_SYNC_PENDING)) == 1).
                            build();
                }
            }
            return match;

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Looks for a flagged guest row of another user on this board for exactly the given week and
     * year. The week and year filter is written into the SQL as numbers, and the two ?
     * placeholders take zoneId and then userId, in that order.
     */
    public static WeeklyLeaderBoard getGuestWeeklyLeaderBoardToMigrate(String userId, String zoneId,
                                                                       int week, int year) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + TABLE_WEEKLY_LEADERBOARD + " where " + WEEKLY_LEADERBOARD_IS_GUEST_TO_MERGE +
                " = 1 AND " + WEEKLY_LEADERBOARD_ID + " = ? AND " + WEEKLY_LEADERBOARD_WEEK_NUM +
                " = " + week + " AND " + WEEKLY_LEADERBOARD_YEAR + " = " + year + " AND " +
                WEEKLY_LEADERBOARD_USER_ID + " != ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(zoneId), String.valueOf(userId)});
        try {
            WeeklyLeaderBoard match = null;
            User user = SelriVioSDK.getInstance().getUser();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    match = new WeeklyLeaderBoard.Builder().
                            id(cursor.getString(cursor.getColumnIndex(WEEKLY_LEADERBOARD_ID))).
                            uId(cursor.getString(cursor.getColumnIndex(WEEKLY_LEADERBOARD_USER_ID))).
                            pName(user.getPlayerName()).
                            img(user.getPlayerImg()).
                            score(cursor.getLong(cursor.getColumnIndex(WEEKLY_LEADERBOARD_SCORE))).
                            wCnt(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_WIN_COUNT))).
                            lCnt(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_LOSE_COUNT))).
                            dCnt(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_DRAW_COUNT))).
                            weekNum(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_WEEK_NUM))).
                            year(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_YEAR))).
                            lastPlayTime(cursor.getLong(cursor.getColumnIndex(WEEKLY_LEADERBOARD_LAST_PLAY_TIME))).
                            upSyncPending(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_UP_SYNC_PENDING)) == 1).
                            build();
                }
            }
            return match;
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The monthly counterpart of getGuestWeeklyLeaderBoardToMigrate. It matches month_num and year
     * instead of week_num, and binds zoneId first and userId second.
     */
    public static MonthlyLeaderBoard getGuestMonthlyLeaderBoardToMigrate(String userId, String zoneId,
                                                                         int month, int year) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + TABLE_MONTHLY_LEADERBOARD + " where " + MONTHLY_LEADERBOARD_IS_GUEST_TO_MERGE +
                " = 1 AND " + MONTHLY_LEADERBOARD_ID + " = ? AND " +
                MONTHLY_LEADERBOARD_MONTH_NUM + " = " + month + " AND " +
                MONTHLY_LEADERBOARD_YEAR + " = " + year + " AND " + MONTHLY_LEADERBOARD_USER_ID + " != ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(zoneId), String.valueOf(userId)});
        try {
            MonthlyLeaderBoard match = null;
            User user = SelriVioSDK.getInstance().getUser();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    match = new MonthlyLeaderBoard.Builder().
                            id(cursor.getString(cursor.getColumnIndex(MONTHLY_LEADERBOARD_ID))).
                            uId(cursor.getString(cursor.getColumnIndex(MONTHLY_LEADERBOARD_USER_ID))).
                            pName(user.getPlayerName()).
                            img(user.getPlayerImg()).
                            score(cursor.getLong(cursor.getColumnIndex(MONTHLY_LEADERBOARD_SCORE))).
                            wCnt(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_WIN_COUNT))).
                            lCnt(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_LOSE_COUNT))).
                            dCnt(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_DRAW_COUNT))).
                            month(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_MONTH_NUM))).
                            year(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_YEAR))).
                            lastPlayTime(cursor.getLong(cursor.getColumnIndex(MONTHLY_LEADERBOARD_LAST_PLAY_TIME))).
                            upSyncPending(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_UP_SYNC_PENDING)) == 1).
                            build();
                }
            }
            return match;
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reports whether the user's monthly row for the board is flagged for upload. Only the row
     * count is examined, so selecting just auto_id is enough. It returns false when nothing
     * matches or after a logged read error.
     */
    public static boolean isMonthlyLeaderBoardUpSyncPending(String userId, String zoneId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getReadableDatabase();
        String sql = "select " + MONTHLY_LEADERBOARD_AUTO_ID + " from " + TABLE_MONTHLY_LEADERBOARD + " where " + MONTHLY_LEADERBOARD_USER_ID + " = ? AND " + MONTHLY_LEADERBOARD_ID + " = ? AND " + MONTHLY_LEADERBOARD_UP_SYNC_PENDING + " = 1";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(zoneId)});
        try {
            boolean match = false;
            if (cursor != null && cursor.getCount() > 0) {
                match = true;
            }
            return match;

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * Builds the running-total object for a user and board, restoring both the up-sync and
     * guest-merge flags from their 0 or 1 columns. It returns null when there is no row or after a
     * logged failure.
     */
    public static LeaderBoardData getLeaderBoardData(String userId, String zoneId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + TABLE_LEADERBOARD_DATA + " where " + LEADERBOARD_USER_ID + " = ? AND " + LEADERBOARD_ID + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(zoneId)});
        try {
            LeaderBoardData match = null;
            User user = SelriVioSDK.getInstance().getUser();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    match = new LeaderBoardData.Builder().
                            id(cursor.getString(cursor.getColumnIndex(LEADERBOARD_ID))).
                            uId(cursor.getString(cursor.getColumnIndex(LEADERBOARD_USER_ID))).
                            pName(user.getPlayerName()).
                            img(user.getPlayerImg()).
                            score(cursor.getLong(cursor.getColumnIndex(LEADERBOARD_SCORE))).
                            wCnt(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_WIN_COUNT))).
                            lCnt(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_LOSE_COUNT))).
                            dCnt(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_DRAW_COUNT))).
                            upSyncPending(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_UP_SYNC_PENDING)) == 1).
                            guestRecordToMigrate(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_IS_GUEST_TO_MERGE)) == 1).
                            build();
                }
            }
            return match;
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Lists all running-total rows of one user across boards, in the order SQLite returns them.
     * Each element carries the current user's name and image.
     */
    public static List<LeaderBoardData> getLeaderBoardDataList(String userId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + TABLE_LEADERBOARD_DATA + " where " + LEADERBOARD_USER_ID + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        List<LeaderBoardData> leaderBoards = new ArrayList<>();
        try {
            User user = SelriVioSDK.getInstance().getUser();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        leaderBoards.add(new LeaderBoardData.Builder().
                                id(cursor.getString(cursor.getColumnIndex(LEADERBOARD_ID))).
                                uId(cursor.getString(cursor.getColumnIndex(LEADERBOARD_USER_ID))).
                                pName(user.getPlayerName()).
                                img(user.getPlayerImg()).
                                score(cursor.getLong(cursor.getColumnIndex(LEADERBOARD_SCORE))).
                                wCnt(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_WIN_COUNT))).
                                lCnt(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_LOSE_COUNT))).
                                dCnt(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_DRAW_COUNT))).
                                upSyncPending(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_UP_SYNC_PENDING)) == 1).
                                guestRecordToMigrate(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_IS_GUEST_TO_MERGE)) == 1).
                                build());
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return leaderBoards;
    }

    /**
     * Upserts the running totals for the user and board, with the same transaction handling as the
     * other insert methods. The score is the long from getScore, stored in a BIGINT column, and
     * each flag is written as 1 or 0.
     */
    public static boolean insertLeaderBoardData(SQLiteDatabase database, LeaderBoardData leaderBoardData) {
        boolean isTransactionOpen = false;
        if (database == null) {
            database = SDKDatabaseHelper.getInstance().getWritableDatabase();
            isTransactionOpen = true;
            database.beginTransaction();
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(LEADERBOARD_ID, leaderBoardData.getId());
            contentValues.put(LEADERBOARD_USER_ID, leaderBoardData.getuId());
            contentValues.put(LEADERBOARD_SCORE, leaderBoardData.getScore());

            contentValues.put(LEADERBOARD_WIN_COUNT, leaderBoardData.getwCnt());
            contentValues.put(LEADERBOARD_LOSE_COUNT, leaderBoardData.getlCnt());
            contentValues.put(LEADERBOARD_DRAW_COUNT, leaderBoardData.getdCnt());

            contentValues.put(LEADERBOARD_UP_SYNC_PENDING, leaderBoardData.upSyncPending() ? 1 : 0);
            contentValues.put(LEADERBOARD_IS_GUEST_TO_MERGE, leaderBoardData.isGuestRecordToMigrate() ? 1 : 0);
            database.insertWithOnConflict(TABLE_LEADERBOARD_DATA, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            if (isTransactionOpen) {
                database.setTransactionSuccessful();
            }
            return true;
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
            return false;
        } finally {
            if (isTransactionOpen) {
                database.endTransaction();
            }
        }
    }

    /**
     * Finds a flagged guest running-total row on this board that is owned by another user id. The
     * returned object keeps the guest uId and its guest flag, so a caller can tell it apart from
     * the signed-in user's own row, returned by getLeaderBoardData.
     */
    public static LeaderBoardData getGuestLeaderBoardDataToMigrate(String userId, String zoneId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + TABLE_LEADERBOARD_DATA + " where " + LEADERBOARD_IS_GUEST_TO_MERGE + " = 1"
                + " AND " + LEADERBOARD_ID + " = ? AND " + LEADERBOARD_USER_ID + " != ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(zoneId), String.valueOf(userId)});
        try {
            LeaderBoardData match = null;
            User user = SelriVioSDK.getInstance().getUser();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    match = new LeaderBoardData.Builder().
                            id(cursor.getString(cursor.getColumnIndex(LEADERBOARD_ID))).
                            uId(cursor.getString(cursor.getColumnIndex(LEADERBOARD_USER_ID))).
                            pName(user.getPlayerName()).
                            img(user.getPlayerImg()).
                            score(cursor.getLong(cursor.getColumnIndex(LEADERBOARD_SCORE))).
                            wCnt(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_WIN_COUNT))).
                            lCnt(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_LOSE_COUNT))).
                            dCnt(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_DRAW_COUNT))).
                            upSyncPending(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_UP_SYNC_PENDING)) == 1).
                            guestRecordToMigrate(cursor.getInt(cursor.getColumnIndex(LEADERBOARD_IS_GUEST_TO_MERGE)) == 1).
                            build();
                }
            }
            return match;
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns true when at least one queued score exists for the board, regardless of user,
     * because the queue table has no user column.
     */
    public static boolean isUserOnlineScoreUpSyncPending(String zoneId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getReadableDatabase();
        String sql = "select " + SCORE_UPSYNC_AUTO_ID + " from " + TABLE_SCORE_UPSYNC + " where " + SCORE_UPSYNC_LEADERBOARD_ID + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(zoneId)});
        try {
            boolean match = false;
            if (cursor != null && cursor.getCount() > 0) {
                match = true;
            }
            return match;
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns every queued score for the board as OnlinePendingScore objects, using the zoneId
     * argument as their board id since it equals the matched column. Rows come back without ORDER
     * BY. The list is empty, not null, when nothing is queued or the first row fails to convert.
     */
    public static List<OnlinePendingScore> getUserOnlineScoreUpSync(String zoneId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getReadableDatabase();
        String sql = "select * from " + TABLE_SCORE_UPSYNC + " where " + SCORE_UPSYNC_LEADERBOARD_ID + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(zoneId)});
        List<OnlinePendingScore> syncList = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        syncList.add(new OnlinePendingScore(zoneId,
                                cursor.getLong(cursor.getColumnIndex(SCORE_UPSYNC_SCORE)),
                                SDKGameResult.valueOf(cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_RESULT))),
                                cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_WEEK_NUM)),
                                cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_MONTH)),
                                cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_YEAR)),
                                cursor.getLong(cursor.getColumnIndex(SCORE_UPSYNC_GAME_PLAY_TIME))
                        ));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return syncList;
    }

    /**
     * Narrows the queue to scores labelled with the given week and year. For example, week 12 and
     * year y return only rows where week_num = 12 and year = y, whatever their month column holds.
     */
    public static List<OnlinePendingScore> getUserOnlineScoreUpSyncForWeek(String zoneId, int week, int year) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getReadableDatabase();
        String sql = "select * from " + TABLE_SCORE_UPSYNC + " where " + SCORE_UPSYNC_LEADERBOARD_ID
                + " = ? AND " + SCORE_UPSYNC_WEEK_NUM + " = " + week + " AND " + SCORE_UPSYNC_YEAR + " = " + year;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(zoneId)});
        List<OnlinePendingScore> syncList = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        syncList.add(new OnlinePendingScore(zoneId,
                                cursor.getLong(cursor.getColumnIndex(SCORE_UPSYNC_SCORE)),
                                SDKGameResult.valueOf(cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_RESULT))),
                                cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_WEEK_NUM)),
                                cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_MONTH)),
                                cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_YEAR)),
                                cursor.getLong(cursor.getColumnIndex(SCORE_UPSYNC_GAME_PLAY_TIME))
                        ));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return syncList;
    }

    /**
     * Works like getUserOnlineScoreUpSyncForWeek but filters on the month column. A queued score
     * carries week, month and year together, so the same row can appear in both a week query and a
     * month query.
     */
    public static List<OnlinePendingScore> getUserOnlineScoreUpSyncForMonth(String zoneId, int month, int year) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getReadableDatabase();
        String sql = "select * from " + TABLE_SCORE_UPSYNC + " where " + SCORE_UPSYNC_LEADERBOARD_ID
                + " = ? AND " + SCORE_UPSYNC_MONTH + " = " + month + " AND " + SCORE_UPSYNC_YEAR + " = " + year;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(zoneId)});
        List<OnlinePendingScore> syncList = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        syncList.add(new OnlinePendingScore(zoneId,
                                cursor.getLong(cursor.getColumnIndex(SCORE_UPSYNC_SCORE)),
                                SDKGameResult.valueOf(cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_RESULT))),
                                cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_WEEK_NUM)),
                                cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_MONTH)),
                                cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_YEAR)),
                                cursor.getLong(cursor.getColumnIndex(SCORE_UPSYNC_GAME_PLAY_TIME))
                        ));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return syncList;
    }

    /**
     * Removes exactly the rows that getUserOnlineScoreUpSyncForWeek selects for the same board,
     * week and year, so a caller can read a week's batch and then clear that batch with equal
     * arguments. Each queued row also carries a month, so deleting a week also removes those rows
     * from later month queries.
     */
    public static void deleteUpSyncDataForWeek(SQLiteDatabase database, String zoneId, int weekNum, int year) {
        boolean isTransactionOpen = false;
        if (database == null) {
            database = SDKDatabaseHelper.getInstance().getWritableDatabase();
            isTransactionOpen = true;
            database.beginTransaction();
        }
        try {
            String sql = "DELETE FROM " + TABLE_SCORE_UPSYNC + " WHERE " + SCORE_UPSYNC_LEADERBOARD_ID + " = ?" + " AND " + SCORE_UPSYNC_WEEK_NUM + " = " + weekNum + " AND " + SCORE_UPSYNC_YEAR + " = " + year;
            database.execSQL(sql, new Object[]{String.valueOf(zoneId)});
            if (isTransactionOpen) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (isTransactionOpen) {
                database.endTransaction();
            }
        }
    }

    /**
     * The month counterpart of deleteUpSyncDataForWeek. It removes rows whose month and year
     * match, whatever their week number, which also drops them from later week queries.
     */
    public static void deleteUpSyncDataForMonth(SQLiteDatabase database, String zoneId, int month, int year) {
        boolean isTransactionOpen = false;
        if (database == null) {
            database = SDKDatabaseHelper.getInstance().getWritableDatabase();
            isTransactionOpen = true;
            database.beginTransaction();
        }
        try {
            String sql = "DELETE FROM " + TABLE_SCORE_UPSYNC + " WHERE " + SCORE_UPSYNC_LEADERBOARD_ID + " = ?" + " AND " + SCORE_UPSYNC_MONTH + " = " + month + " AND " + SCORE_UPSYNC_YEAR + " = " + year;
            database.execSQL(sql, new Object[]{String.valueOf(zoneId)});
            if (isTransactionOpen) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (isTransactionOpen) {
                database.endTransaction();
            }
        }
    }

    /**
     * Empties the queue for a board, for all periods and all users. The database parameter is
     * named db here but follows the same rule: null means this method opens and commits its own
     * transaction.
     */
    public static void deleteUpSyncData(SQLiteDatabase db, String zoneId) {
        boolean isTransactionOpen = false;
        if (db == null) {
            db = SDKDatabaseHelper.getInstance().getWritableDatabase();
            isTransactionOpen = true;
            db.beginTransaction();
        }
        try {
            String sql = "DELETE FROM " + TABLE_SCORE_UPSYNC + " WHERE " + SCORE_UPSYNC_LEADERBOARD_ID + " = ?";
            db.execSQL(sql, new Object[]{String.valueOf(zoneId)});
            if (isTransactionOpen) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (isTransactionOpen) {
                db.endTransaction();
            }
        }
    }

    /**
     * Appends one queued score. getGameResult() is dereferenced for its id, so a null result
     * throws inside the try; the method then returns false after logging, and rolls back any
     * transaction it opened itself.
     */
    public static boolean insertScoreUpsync(SQLiteDatabase database, OnlinePendingScore syncObject) {
        boolean isTransactionOpen = false;
        if (database == null) {
            database = SDKDatabaseHelper.getInstance().getWritableDatabase();
            isTransactionOpen = true;
            database.beginTransaction();
        }
        try {
            ContentValues scoreUpsyncObject = new ContentValues();
            scoreUpsyncObject.put(SCORE_UPSYNC_LEADERBOARD_ID, syncObject.getLeaderBoardId());
            scoreUpsyncObject.put(SCORE_UPSYNC_SCORE, syncObject.getScore());
            scoreUpsyncObject.put(SCORE_UPSYNC_RESULT, syncObject.getGameResult().id());
            scoreUpsyncObject.put(SCORE_UPSYNC_WEEK_NUM, syncObject.getWeekNum());
            scoreUpsyncObject.put(SCORE_UPSYNC_MONTH, syncObject.getMonth());
            scoreUpsyncObject.put(SCORE_UPSYNC_YEAR, syncObject.getYear());
            scoreUpsyncObject.put(SCORE_UPSYNC_GAME_PLAY_TIME, syncObject.getGamePlayTime());
            database.insertWithOnConflict(TABLE_SCORE_UPSYNC, null, scoreUpsyncObject, SQLiteDatabase.CONFLICT_REPLACE);
            if (isTransactionOpen) {
                database.setTransactionSuccessful();
            }
            return true;
        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
            return false;
        } finally {
            if (isTransactionOpen) {
                database.endTransaction();
            }
        }
    }

    /**
     * The weekly counterpart of isMonthlyLeaderBoardUpSyncPending. The weekly table's unique key
     * allows at most one row to match, so the cursor count is 0 or 1.
     */
    public static boolean isWeeklyLeaderBoardUpSyncPending(String userId, String zoneId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getReadableDatabase();
        String sql = "select " + WEEKLY_LEADERBOARD_AUTO_ID + " from " + TABLE_WEEKLY_LEADERBOARD + " where " + WEEKLY_LEADERBOARD_USER_ID + " = ? AND " + WEEKLY_LEADERBOARD_ID + " = ? AND " + WEEKLY_LEADERBOARD_UP_SYNC_PENDING + " = 1";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(zoneId)});
        try {
            boolean match = false;
            if (cursor != null && cursor.getCount() > 0) {
                match = true;
            }
            return match;

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Gathers the (month, year) periods that still need upload from two sources: the user's
     * monthly row when it is flagged pending, and every queued score of the board. Each part has
     * its own try/finally, so a failure while reading the first still lets the second run. The set
     * object is returned even when both parts fail.
     */
    public static Set<Pair<Integer, Integer>> getUpSyncPendingMonthSet(String userId, String zoneId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getReadableDatabase();
        String sql = "select " + MONTHLY_LEADERBOARD_MONTH_NUM + "," + MONTHLY_LEADERBOARD_YEAR + " from "
                + TABLE_MONTHLY_LEADERBOARD + " where " + MONTHLY_LEADERBOARD_USER_ID + " = ?"
                + " AND " + MONTHLY_LEADERBOARD_UP_SYNC_PENDING + " = 1" + " AND " + MONTHLY_LEADERBOARD_ID + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(zoneId)});
        // android.util.Pair compares both members with equals, so the HashSet merges a period
        // found in both sources. For example, a pending monthly row for (5, y) and queued scores
        // for (5, y) and (6, y) give the set {(5, y), (6, y)}.
        Set<Pair<Integer, Integer>> pendingMonthSet = new HashSet<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        pendingMonthSet.add(new Pair<>(cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_MONTH_NUM)),
                                cursor.getInt(cursor.getColumnIndex(MONTHLY_LEADERBOARD_YEAR))));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // This query filters by board only, so queued periods of any user are included, unlike the
        // first query, which is limited to userId.
        sql = "select " + SCORE_UPSYNC_MONTH + "," + SCORE_UPSYNC_YEAR + " from "
                + TABLE_SCORE_UPSYNC + " where " + SCORE_UPSYNC_LEADERBOARD_ID + " = ?";
        // The cursor variable is reused once the first cursor has been closed in finally, and the
        // same readable database serves both queries.
        cursor = db.rawQuery(sql, new String[]{String.valueOf(zoneId)});
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        pendingMonthSet.add(new Pair<>(cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_MONTH)),
                                cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_YEAR))));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pendingMonthSet;
    }

    /**
     * The week version of getUpSyncPendingMonthSet. The pairs are (week_num, year), taken from the
     * flagged weekly row of the user and from every queued score of the board, and duplicates are
     * merged by the set.
     */
    public static Set<Pair<Integer, Integer>> getUpSyncPendingWeekSet(String userId, String zoneId) {
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getReadableDatabase();
        String sql = "select " + WEEKLY_LEADERBOARD_WEEK_NUM + "," + WEEKLY_LEADERBOARD_YEAR + " from "
                + TABLE_WEEKLY_LEADERBOARD + " where " + WEEKLY_LEADERBOARD_USER_ID + " = ?"
                + " AND " + WEEKLY_LEADERBOARD_UP_SYNC_PENDING + " = 1" + " AND " + WEEKLY_LEADERBOARD_ID + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(zoneId)});
        Set<Pair<Integer, Integer>> pendingWeekSet = new HashSet<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        pendingWeekSet.add(new Pair<>(cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_WEEK_NUM)),
                                cursor.getInt(cursor.getColumnIndex(WEEKLY_LEADERBOARD_YEAR))));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        sql = "select " + SCORE_UPSYNC_WEEK_NUM + "," + SCORE_UPSYNC_YEAR + " from "
                + TABLE_SCORE_UPSYNC + " where " + SCORE_UPSYNC_LEADERBOARD_ID + " = ?";
        cursor = db.rawQuery(sql, new String[]{String.valueOf(zoneId)});
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // Queued rows store week and month side by side, so one score contributes
                        // its week here and its month to getUpSyncPendingMonthSet.
                        pendingWeekSet.add(new Pair<>(cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_WEEK_NUM)),
                                cursor.getInt(cursor.getColumnIndex(SCORE_UPSYNC_YEAR))));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pendingWeekSet;
    }

}
