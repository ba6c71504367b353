/*
 * Keeps the games a player can come back to in the app's database, as JSON: the paused game of
 * each mode (one a mode, under PausedGame.gameId: "single_player", "multi_player") and the saved
 * games, numbered as they are stored.
 */
package app.storage

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.util.ArgsCallback
import com.dalnovia.selrivio.model.PausedGame
import com.dalnovia.selrivio.model.SavedGame
import com.google.gson.Gson
import database.DatabaseProvider

object GameStore {

    /** Stores the game; the callback, if any, gets the number it is stored under. */
    fun save(callback: ArgsCallback?, game: SavedGame) {
        val values = ContentValues()
        values.put("game_json", Gson().toJson(game))
        val id = DatabaseProvider.getInstance().writableDatabase.insert("saved_game", null, values)
        callback?.call(id.toInt())
    }

    fun getSavedGame(gameId: Int): SavedGame? =
        readJson("saved_game", gameId.toString())?.let { savedGame(gameId, it) }

    private fun savedGame(gameId: Int, json: String): SavedGame {
        val game = Gson().fromJson(json, SavedGame::class.java)
        return SavedGame(gameId, game.gameTitle, game.gameVariant, game.isFlayingAllowed, game.gameMode,
            game.gameData, game.savedTime, game.playerTwoName)
    }

    /** Every saved game under the number it is stored under, newest first. */
    fun getSavedGames(): List<SavedGame> {
        val games = ArrayList<SavedGame>()
        DatabaseProvider.getInstance().readableDatabase
            .rawQuery("select game_id, game_json from saved_game", null).use { cursor ->
                while (cursor.moveToNext()) games.add(savedGame(cursor.getInt(0), cursor.getString(1)))
            }
        return games.sortedByDescending { it.savedTime }
    }

    /** Replaces the paused game of the same mode; the callback, if any, gets its id. */
    fun savePausedGame(callback: ArgsCallback?, game: PausedGame) {
        val values = ContentValues()
        values.put("game_id", game.gameId)
        values.put("game_json", Gson().toJson(game))
        DatabaseProvider.getInstance().writableDatabase
            .insertWithOnConflict("paused_game", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        callback?.call(game.gameId)
    }

    fun loadPausedGame(gameId: String): PausedGame? {
        val json = readJson("paused_game", gameId) ?: return null
        return Gson().fromJson(json, PausedGame::class.java)
    }

    fun exists(gameId: String): Boolean = readJson("paused_game", gameId) != null

    fun deletePausedGame(gameId: String) {
        DatabaseProvider.getInstance().writableDatabase.delete("paused_game", "game_id = ?", arrayOf(gameId))
    }

    private fun readJson(table: String, gameId: String): String? {
        DatabaseProvider.getInstance().readableDatabase
            .rawQuery("select game_json from $table where game_id = ?", arrayOf(gameId)).use { cursor ->
                return if (cursor.moveToFirst()) cursor.getString(0) else null
            }
    }
}
