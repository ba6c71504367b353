/*
 * Supplies the single SQLiteOpenHelper for the SDK's "sdkdb" database, at schema version 12.
 * getInstance creates it lazily from the SDK's app context, using double-checked locking on a
 * volatile field, so all DAO calls share one helper. onCreate builds the full current schema for a
 * new install. onUpgrade applies cumulative steps chosen by the old version, so a device on any
 * older version ends up with the same tables. The recent-player and match-result definitions come
 * from PlayerDao; the leaderboard and upsync tables are defined inline here.
 */
package com.selrivio.sdk.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrivio.sdk.SelriVioSDK;

public class SDKDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "sdkdb";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. Each schema
     * change must therefore be added to onCreate and also as a new oldVersion step in onUpgrade.
     */
    private static final int DB_VERSION = 12;

    /**
     * volatile ensures that a thread seeing a non-null value after the unlocked check also sees a
     * fully constructed helper.
     */
    private static volatile SDKDatabaseHelper instance = null;

    private SDKDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * getInstance either assigns instance or throws, so this returns true whenever it returns
     * normally.
     */
    public static boolean initialize() {
        getInstance();
        return instance != null;
    }

    /**
     * The first call reads the app context from SelriVioSDK, so the SDK must have its context
     * before any database access. The second null check inside the lock stops two threads that
     * raced past the first check from each creating a helper.
     */
    public static SDKDatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (SDKDatabaseHelper.class) {
                if (instance == null) {
                    instance = new SDKDatabaseHelper(SelriVioSDK.getInstance().getAppContext());
                }
            }
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist. It must produce the same tables
        // that onUpgrade produces by the latest version.
        db.execSQL("CREATE TABLE leader_board_data(auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id VARCHAR NOT NULL, user_id VARCHAR NOT NULL, score BIGINT, win_count INTEGER, draw_count INTEGER, lose_count INTEGER, up_sync_pending_v2 INTEGER, is_guest_to_merge INTEGER, UNIQUE (user_id,id) ON CONFLICT REPLACE);");
        db.execSQL("CREATE TABLE online_score_upsync(auto_id INTEGER PRIMARY KEY AUTOINCREMENT,leaderboard_id VARCHAR NOT NULL, score BIGINT, week_num INTEGER, month INTEGER, year INTEGER, game_play_time INTEGER, game_result INTEGER);");
        db.execSQL(PlayerDao.CREATE_TABLE_RECENT_PLAYERS);
        db.execSQL(PlayerDao.CREATE_TABLE_ONLINE_MATCH_RESULT);

        // Weekly and monthly leader boards
        db.execSQL("CREATE TABLE weekly_leader_board(auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id VARCHAR NOT NULL, user_id VARCHAR NOT NULL, score BIGINT, win_count INTEGER, draw_count INTEGER, lose_count INTEGER, week_num INTEGER, year INTEGER, last_play_time BIGINT, up_sync_pending INTEGER, is_guest_to_merge INTEGER, UNIQUE (user_id,id) ON CONFLICT REPLACE);");
        db.execSQL("CREATE TABLE monthly_leader_board(auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id VARCHAR NOT NULL, user_id VARCHAR NOT NULL, score BIGINT, win_count INTEGER, draw_count INTEGER, lose_count INTEGER, month_num INTEGER, year INTEGER, last_play_time BIGINT, up_sync_pending INTEGER, is_guest_to_merge INTEGER, UNIQUE (user_id,id) ON CONFLICT REPLACE);");

        // ELO leader boards
        db.execSQL("CREATE TABLE elo_leader_board(auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id VARCHAR NOT NULL, user_id VARCHAR NOT NULL, elo BIGINT, h_elo BIGINT, match_count INTEGER, up_sync_pending_v2 INTEGER, is_guest_to_merge INTEGER, UNIQUE (user_id,id) ON CONFLICT REPLACE);");
        db.execSQL("CREATE TABLE global_elo_leader_board(auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id VARCHAR NOT NULL, user_id VARCHAR NOT NULL, elo BIGINT, h_elo BIGINT, match_count INTEGER, up_sync_pending_v2 INTEGER, is_guest_to_merge INTEGER, UNIQUE (user_id,id) ON CONFLICT REPLACE);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are not exclusive: every block whose bound is at least oldVersion runs, in
        // order. For example, upgrading from version 8 runs the <=8, <=9 and <=11 blocks and skips
        // the <=3 and <=7 blocks.
        if (oldVersion <= 3) {
            db.execSQL(PlayerDao.CREATE_TABLE_ONLINE_MATCH_RESULT);
        }
        // Only this column is added here; is_guest_to_merge is added to the same table in the <=8
        // step.
        if (oldVersion <= 7) {
            db.execSQL("ALTER TABLE leader_board_data ADD COLUMN up_sync_pending_v2 INTEGER");
        }
        if (oldVersion <= 8) {
            db.execSQL("CREATE TABLE weekly_leader_board(auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id VARCHAR NOT NULL, user_id VARCHAR NOT NULL, score BIGINT, win_count INTEGER, draw_count INTEGER, lose_count INTEGER, week_num INTEGER, year INTEGER, last_play_time BIGINT, up_sync_pending INTEGER, is_guest_to_merge INTEGER, UNIQUE (user_id,id) ON CONFLICT REPLACE);");
            db.execSQL("CREATE TABLE monthly_leader_board(auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id VARCHAR NOT NULL, user_id VARCHAR NOT NULL, score BIGINT, win_count INTEGER, draw_count INTEGER, lose_count INTEGER, month_num INTEGER, year INTEGER, last_play_time BIGINT, up_sync_pending INTEGER, is_guest_to_merge INTEGER, UNIQUE (user_id,id) ON CONFLICT REPLACE);");
            db.execSQL("ALTER TABLE leader_board_data ADD COLUMN is_guest_to_merge INTEGER");
        }
        // The upsync table is dropped and recreated instead of altered, so any rows still queued
        // from version 9 or earlier are discarded.
        if (oldVersion <= 9) {
            db.execSQL("DROP TABLE IF EXISTS online_score_upsync");
            db.execSQL("CREATE TABLE online_score_upsync(auto_id INTEGER PRIMARY KEY AUTOINCREMENT,leaderboard_id VARCHAR NOT NULL, score BIGINT, week_num INTEGER, month INTEGER, year INTEGER, game_play_time INTEGER, game_result INTEGER);");
        }

        // recent_players is dropped and rebuilt from PlayerDao's current definition, so players
        // cached on version 11 or earlier are lost and the table returns with the current columns.
        if (oldVersion <= 11) {
            db.execSQL("CREATE TABLE elo_leader_board(auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id VARCHAR NOT NULL, user_id VARCHAR NOT NULL, elo BIGINT, h_elo BIGINT, match_count INTEGER, up_sync_pending_v2 INTEGER, is_guest_to_merge INTEGER, UNIQUE (user_id,id) ON CONFLICT REPLACE);");
            db.execSQL("CREATE TABLE global_elo_leader_board(auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id VARCHAR NOT NULL, user_id VARCHAR NOT NULL, elo BIGINT, h_elo BIGINT, match_count INTEGER, up_sync_pending_v2 INTEGER, is_guest_to_merge INTEGER, UNIQUE (user_id,id) ON CONFLICT REPLACE);");

            // Recreate table recent players.
            db.execSQL("DROP TABLE IF EXISTS " + PlayerDao.TABLE_RECENT_PLAYERS);
            db.execSQL(PlayerDao.CREATE_TABLE_RECENT_PLAYERS);
        }
    }

}
