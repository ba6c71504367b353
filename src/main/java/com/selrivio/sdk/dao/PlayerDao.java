/*
 * Stores two local SQLite tables for the SDK: recent opponents, with at most one row per uid, and
 * a log of online match results. Entity objects are written as ContentValues rows and rebuilt from
 * cursor rows by column name. Every method gets its database from the SDKDatabaseHelper singleton,
 * except that the two inserts can be handed one. Those inserts open their own transaction only
 * when passed null, so a caller that already holds a transaction can add them to it. The CREATE
 * TABLE strings here are run by SDKDatabaseHelper when the database is created or upgraded.
 */
package com.selrivio.sdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrivio.sdk.entity.OnlineMatchResult;
import com.selrivio.sdk.entity.RecentPlayerInfo;
import com.selrivio.sdk.entity.SDKGameResult;
import com.selrivio.sdk.entity.SDKGameResultMethod;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKLoggingHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlayerDao {

    private static final String ONLINE_MATCH_AUTO_ID = "auto_id";
    private static final String OPPONENT_IMG_URL = "opponent_img_url";
    private static final String OPPONENT_PLAYER_ID = "opponent_player_id";
    private static final String PLAYER_MATCH_SCORE = "player_score";
    private static final String OPPONENT_MATCH_SCORE = "opponent_score";
    private static final String OPPONENT_TOTAL_SCORE = "opponent_total_score";
    private static final String POINTS_WON = "points_won";
    private static final String MATCH_RESULT = "result";
    private static final String MATCH_RESULT_METHOD = "result_method";
    private static final String GAME_VARIANT = "game_variant";
    private static final String MATCH_TIME = "match_time";

    /**
     * Both table definitions below use this name for their autoincrement key, including the match
     * result table.
     */
    private static final String PLAYER_AUTO_ID = "auto_id";
    private static final String PLAYER_UID = "uid";
    private static final String PLAYER_NAME = "player_name";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String IMG_URL = "img_url";
    private static final String PLAYER_SCORE = "score";
    private static final String PLAY_TIME = "play_time";
    public static final String SDK_VERSION = "sdk_version";
    public static final String PLAYER_TYPE = "player_type";
    public static final String WIN_COUNT = "w_cnt";
    public static final String DRAW_COUNT = "d_cnt";
    public static final String LOSE_COUNT = "l_cnt";
    public static final String ELO = "elo";
    public static final String GLOBAL_ELO = "g_elo";

    public static final String TABLE_ONLINE_MATCH_RESULT = "online_match_result";
    /**
     * Apart from the autoincrement key there is no unique constraint, so each insert adds a new
     * row and the table grows as a running history of matches.
     */
    public static final String CREATE_TABLE_ONLINE_MATCH_RESULT =
            "CREATE TABLE " + TABLE_ONLINE_MATCH_RESULT + "(" +
                    PLAYER_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    OPPONENT_PLAYER_ID + " VARCHAR NOT NULL, " +
                    OPPONENT_IMG_URL + " VARCHAR NOT NULL, " +
                    PLAYER_MATCH_SCORE + " INTEGER, " +
                    OPPONENT_MATCH_SCORE + " INTEGER, " +
                    OPPONENT_TOTAL_SCORE + " BIGINT, " +
                    POINTS_WON + " INTEGER, " +
                    MATCH_RESULT + " INTEGER, " +
                    MATCH_RESULT_METHOD + " INTEGER, " +
                    GAME_VARIANT + " INTEGER, " +
                    MATCH_TIME + " INTEGER" + ");";

    public static final String TABLE_RECENT_PLAYERS = "recent_players";
    /**
     * UNIQUE(uid) ON CONFLICT REPLACE keeps at most one row per player: inserting an existing uid
     * deletes the old row and writes a new one, which also gets a new auto_id.
     */
    public static final String CREATE_TABLE_RECENT_PLAYERS =
            "CREATE TABLE " + TABLE_RECENT_PLAYERS + "(" +
                    PLAYER_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    PLAYER_UID + " VARCHAR NOT NULL" + ", " +
                    PLAYER_NAME + " VARCHAR NOT NULL" + ", " +
                    FCM_TOKEN + " TEXT NULL" + ", " +
                    IMG_URL + " VARCHAR NULL" + ", " +
                    PLAYER_SCORE + " BIGINT" + ", " +
                    PLAY_TIME + " INTEGER" + ", " +
                    SDK_VERSION + " INTEGER" + ", " +
                    PLAYER_TYPE + " INTEGER" + ", " +
                    WIN_COUNT + " INTEGER" + ", " +
                    DRAW_COUNT + " INTEGER" + ", " +
                    LOSE_COUNT + " INTEGER" + ", " +
                    ELO + " BIGINT" + ", " +
                    GLOBAL_ELO + " BIGINT" + ", " +
                    "UNIQUE (" + PLAYER_UID + ") ON CONFLICT REPLACE);";

    /**
     * Upserts one player by uid. With a null db the method opens, commits and ends its own
     * transaction; with a non-null db it only inserts, and the caller owns the transaction and
     * decides whether it commits.
     */
    public static void insertRecentPlayer(SQLiteDatabase db,
                                          RecentPlayerInfo recentPlayer) {
        boolean started = false;
        if (db == null) {
            db = SDKDatabaseHelper.getInstance().getWritableDatabase();
            db.beginTransaction();
            started = true;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put(PlayerDao.PLAYER_UID, recentPlayer.getUid());
            cv.put(PlayerDao.PLAYER_NAME, recentPlayer.getPlayerName());
            cv.put(PlayerDao.FCM_TOKEN, recentPlayer.getFcmToken());
            cv.put(PlayerDao.IMG_URL, recentPlayer.getImgUri());
            cv.put(PlayerDao.PLAYER_SCORE, recentPlayer.getScore());
            cv.put(PlayerDao.PLAY_TIME, recentPlayer.getPlayTime());
            cv.put(PlayerDao.SDK_VERSION, recentPlayer.getSdkVersion());
            cv.put(PlayerDao.PLAYER_TYPE, recentPlayer.getPlayerType());
            cv.put(PlayerDao.WIN_COUNT, recentPlayer.getwCnt());
            cv.put(PlayerDao.LOSE_COUNT, recentPlayer.getlCnt());
            cv.put(PlayerDao.DRAW_COUNT, recentPlayer.getdCnt());
            cv.put(PlayerDao.ELO, recentPlayer.getElo());
            cv.put(PlayerDao.GLOBAL_ELO, recentPlayer.getgElo());
            // CONFLICT_REPLACE matches the table's unique uid rule, so a repeat insert overwrites
            // every column of that player with the values given now, including nulls.
            db.insertWithOnConflict(PlayerDao.TABLE_RECENT_PLAYERS, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
            // Commit only a transaction this method began; marking a caller's transaction
            // successful here would override the caller's own decision.
            if (started)
                db.setTransactionSuccessful();
        } catch (Exception ex) {
            // Errors are logged and swallowed. When this method owns the transaction,
            // endTransaction runs without setTransactionSuccessful, so the insert is rolled back.
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(),
                    ex);
        } finally {
            if (started)
                db.endTransaction();
        }
    }

    public static void deleteRecentPlayer(String uid) {
        try {
            SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
            // The uid is bound as a parameter. A uid with no row deletes nothing and raises no
            // error.
            String where = " WHERE " + PLAYER_UID + " = ?";
            String query = "DELETE" + " FROM " + TABLE_RECENT_PLAYERS +
                    where;
            db.execSQL(query, new Object[]{uid});
        } catch (Exception ex) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(),
                    ex);
        }
    }

    /**
     * Deletes players last seen before now minus the remote-configured expiry. The cutoff comes
     * from Calendar milliseconds, so play_time and the expiry must be in milliseconds as well. For
     * example, now = 1,700,000,000,000 with an expiry of 604,800,000 gives a cutoff of
     * 1,699,395,200,000, and every row with an earlier play_time is removed. Rows whose play_time
     * is NULL never satisfy the comparison, so they stay.
     */
    public static void deleteExpiredPlayers() {
        try {
            Calendar c = Calendar.getInstance();
            long current = c.getTimeInMillis();

            SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
            String where = " WHERE " + PLAY_TIME + " < " + (current - SDKRemoteConfigHelper.recentPlayersExpiryTime());
            String query = "DELETE" + " FROM " + TABLE_RECENT_PLAYERS + where;
            db.execSQL(query);
        } catch (Exception ex) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(),
                    ex);
        }
    }

    /**
     * Looks up a single player by uid; the argument is compared against the uid column. Because
     * uid is unique, at most one row can match. The method returns null when nothing matches or
     * when reading the row fails.
     */
    public static RecentPlayerInfo recentPlayerInfo(String matchId) {
        String query = "select * from " + TABLE_RECENT_PLAYERS
                + " where " + PLAYER_UID + " = ?";
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        // rawQuery runs before the try block, so an error while opening the query reaches the
        // caller instead of being logged. A null argument is turned into the text "null" by
        // String.valueOf.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(matchId)});
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return buildRecentPlayerInfo(cursor);
                }
            }
        } catch (Exception ex) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(),
                    ex);
        } finally {
            // The finally block closes the cursor even after the early return inside the try.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Returns every stored player, with the most recent play_time first. If there are no rows, or
     * reading fails partway, the list holds only the rows built so far, possibly none.
     */
    public static List<RecentPlayerInfo> recentPlayerInfoList() {
        String query = "select * from " + TABLE_RECENT_PLAYERS
                + " order by " + PLAY_TIME + " desc";
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        List<RecentPlayerInfo> recentList = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst())
                    do {
                        recentList.add(buildRecentPlayerInfo(cursor));
                    } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(),
                    ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return recentList;
    }

    /**
     * Expects the cursor to be positioned on a row. Columns are looked up by name, so the column
     * order produced by SELECT * does not matter.
     */
    private static RecentPlayerInfo buildRecentPlayerInfo(Cursor cursor) {
        RecentPlayerInfo recentPlayerInfo = new RecentPlayerInfo.Builder()
                .uid(cursor.getString(cursor.getColumnIndex(PlayerDao.PLAYER_UID)))
                .playerName(cursor.getString(cursor.getColumnIndex(PLAYER_NAME)))
                .fcmToken(cursor.getString(cursor.getColumnIndex
                        (PlayerDao.FCM_TOKEN)))
                .imgUri(cursor.getString(cursor.getColumnIndex(PlayerDao.IMG_URL)))
                .score(cursor.getLong(cursor.getColumnIndex(PLAYER_SCORE)))
                .playTime(cursor.getLong(cursor.getColumnIndex(PLAY_TIME)))
                .sdkVersion(cursor.getInt(cursor.getColumnIndex(PlayerDao.SDK_VERSION)))
                .playerType(cursor.getInt(cursor.getColumnIndex(PlayerDao.PLAYER_TYPE)))
                .wCnt(cursor.getInt(cursor.getColumnIndex(PlayerDao.WIN_COUNT)))
                .dCnt(cursor.getInt(cursor.getColumnIndex(PlayerDao.DRAW_COUNT)))
                .lCnt(cursor.getInt(cursor.getColumnIndex(PlayerDao.LOSE_COUNT)))
                .elo(cursor.getLong(cursor.getColumnIndex(PlayerDao.ELO)))
                .gElo(cursor.getLong(cursor.getColumnIndex(PlayerDao.GLOBAL_ELO))).build();
        return recentPlayerInfo;
    }

    /**
     * Appends one match to the history using the same transaction ownership as insertRecentPlayer.
     * A null db means this method begins, commits and ends its own transaction.
     */
    public static void insertOnlineMatchResult(SQLiteDatabase db,
                                               OnlineMatchResult onlineMatchResult) {
        boolean started = false;
        if (db == null) {
            db = SDKDatabaseHelper.getInstance().getWritableDatabase();
            db.beginTransaction();
            started = true;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put(OPPONENT_PLAYER_ID, onlineMatchResult.getOpponentPlayerId());
            cv.put(OPPONENT_IMG_URL, onlineMatchResult.getOpponentImg());
            cv.put(PLAYER_MATCH_SCORE, onlineMatchResult.getPlayerScore());
            cv.put(OPPONENT_MATCH_SCORE, onlineMatchResult.getOpponentScore());
            cv.put(OPPONENT_TOTAL_SCORE, onlineMatchResult.getOpponentTotalScore());
            cv.put(POINTS_WON, onlineMatchResult.getPointsWon());
            // The result and the result method are stored as their integer id() values.
            // onlineMatchResultList turns them back into enum values with valueOf(int), so these
            // ids must not change once rows exist.
            cv.put(MATCH_RESULT, onlineMatchResult.getGameResult().id());
            cv.put(MATCH_RESULT_METHOD, onlineMatchResult.getGameResultMethod().id());
            cv.put(GAME_VARIANT, onlineMatchResult.getGameVariant());
            cv.put(MATCH_TIME, onlineMatchResult.getMatchTime());
            db.insertWithOnConflict(TABLE_ONLINE_MATCH_RESULT, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (started)
                db.setTransactionSuccessful();
        } catch (Exception ex) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(),
                    ex);
        } finally {
            if (started)
                db.endTransaction();
        }
    }

    /**
     * With all set to true, gameVariant is ignored and every match is returned. Otherwise only
     * rows with that variant are returned. Either way the newest match_time comes first, and the
     * result is an empty list when no rows exist.
     */
    public static List<OnlineMatchResult> onlineMatchResultList(int gameVariant, boolean all) {
        String query;
        if (all) {
            query = "select * from " + TABLE_ONLINE_MATCH_RESULT
                    + " order by " + MATCH_TIME + " desc";
        } else {
            query = "select * from " + TABLE_ONLINE_MATCH_RESULT
                    + " where " + GAME_VARIANT + " = " + gameVariant
                    + " order by " + MATCH_TIME + " desc";
        }
        SQLiteDatabase db = SDKDatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        List<OnlineMatchResult> matchResultList = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst())
                    do {
                        OnlineMatchResult onlineMatchResult = new OnlineMatchResult.Builder()
                                .opponentPlayerId(cursor.getString(cursor.getColumnIndex(OPPONENT_PLAYER_ID)))
                                .opponentImg(cursor.getString(cursor.getColumnIndex(OPPONENT_IMG_URL)))
                                .playerScore(cursor.getInt(cursor.getColumnIndex(PLAYER_MATCH_SCORE)))
                                .opponentScore(cursor.getInt(cursor.getColumnIndex(OPPONENT_MATCH_SCORE)))
                                .opponentTotalScore(cursor.getLong(cursor.getColumnIndex(OPPONENT_TOTAL_SCORE)))
                                .pointsWon(cursor.getInt(cursor.getColumnIndex(POINTS_WON)))
                                .gameResult(SDKGameResult.valueOf(cursor.getInt(cursor.getColumnIndex(MATCH_RESULT))))
                                .gameResultMethod(SDKGameResultMethod.valueOf(cursor.getInt(cursor.getColumnIndex(MATCH_RESULT_METHOD))))
                                .gameVariant(cursor.getInt(cursor.getColumnIndex(GAME_VARIANT)))
                                .matchTime(cursor.getLong(cursor.getColumnIndex(MATCH_TIME))).build();
                        matchResultList.add(onlineMatchResult);
                    } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            SDKLoggingHelper.logException(ScoreManagerDao.class.getSimpleName(),
                    ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return matchResultList;
    }

}
