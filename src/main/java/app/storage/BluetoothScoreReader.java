/*
 * Reads every bluetooth_score row into a BluetoothGameScore, appends each one to the caller's list
 * and returns that same list, recounting the two static tallies as it goes. The list is not
 * cleared first, so rows from earlier calls stay in it.
 */
package app.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnovia.selrivio.dto.BluetoothGameScore;

import java.util.List;

import database.DatabaseProvider;
import app.util.CrashReporter;

public abstract class BluetoothScoreReader {

  // Tallies of scores with result 1 and result 2, recomputed on every load.
  public static int firstResultCount = 0;
  public static int secondResultCount = 0;

  public static List loadBluetoothScores(List scores) {

    Cursor cursor = null;

    try {
      SQLiteDatabase database = DatabaseProvider.getInstance().getReadableDatabase();
      cursor = database.rawQuery("select * from bluetooth_score",null);
      // The tallies are reset only after the query succeeds, so if opening the database or running
      // the query throws, the tallies from the previous load remain.
      firstResultCount = 0;
      secondResultCount = 0;
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
          BluetoothGameScore score = new BluetoothGameScore();
          score.setGameId(cursor.getInt(cursor.getColumnIndex("game_id")));
          score.setOpponentMacAddress(cursor.getString(cursor.getColumnIndex("opponent_mac_address")));
          score.setOpponentName(cursor.getString(cursor.getColumnIndex("opponent_name")));
          score.setResult(cursor.getInt(cursor.getColumnIndex("game_result")));
          score.setResultString(cursor.getString(cursor.getColumnIndex("game_result_string")));
          scores.add(score);
          // Results other than 1 or 2 are still added to the list but are counted in neither
          // tally.
          if (score.getResult() == 1) {
            firstResultCount++;
          } else if (score.getResult() == 2) {
            secondResultCount++;
          }
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      CrashReporter.recordException(BluetoothScoreReader.class.getSimpleName(), e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return scores;
  }
}
