/*
 * The app's own SQLite database: the level scores (LevelScoreDao), the Bluetooth game history
 * (BluetoothScoreReader) and the paused and saved games (GameStore). One instance for the process,
 * opened on the application context.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnovia.selrivio.SelriVioApplication;

public class DatabaseProvider extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "selriviodb";

    private static final int DB_VERSION = 1;

    private static volatile DatabaseProvider instance = null;

    private DatabaseProvider(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    public static DatabaseProvider getInstance() {
        if (instance == null) {
            synchronized (DatabaseProvider.class) {
                if (instance == null) {
                    instance = new DatabaseProvider(SelriVioApplication.appContext);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE level_data(level_auto_id INTEGER PRIMARY KEY AUTOINCREMENT, level_id INTEGER NOT NULL, game_mode INTEGER NOT NULL, easy_unlocked INTEGER, medium_unlocked INTEGER, hard_unlocked INTEGER, easy_win_count INTEGER, medium_win_count INTEGER, hard_win_count INTEGER, easy_lose_count INTEGER, medium_lose_count INTEGER, hard_lose_count INTEGER, easy_rating INTEGER, medium_rating INTEGER, hard_rating INTEGER, upsync_pending INTEGER, last_modification_time BIGINT, UNIQUE (level_id, game_mode));");
        db.execSQL("CREATE TABLE bluetooth_score(game_id INTEGER PRIMARY KEY AUTOINCREMENT, opponent_mac_address VARCHAR, opponent_name VARCHAR, game_result INTEGER, game_result_string VARCHAR);");
        db.execSQL("CREATE TABLE paused_game(game_id VARCHAR PRIMARY KEY, game_json TEXT NOT NULL);");
        db.execSQL("CREATE TABLE saved_game(game_id INTEGER PRIMARY KEY AUTOINCREMENT, game_json TEXT NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
