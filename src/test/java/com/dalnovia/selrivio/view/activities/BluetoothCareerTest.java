package com.dalnovia.selrivio.view.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.res.DrawableIds;
import com.dalnovia.selrivio.R;

import database.DatabaseProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The career screen, opened from the Bluetooth menu: totals of the saved games and one row each. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothCareerTest {

    private static void saved(SQLiteDatabase db, String opponent, int result, String text) {
        ContentValues row = new ContentValues();
        row.put("opponent_mac_address", BluetoothRadio.GUEST_ADDRESS);
        row.put("opponent_name", opponent);
        row.put("game_result", result);
        row.put("game_result_string", text);
        db.insert("bluetooth_score", null, row);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theCareerScreenShowsTheTotalsAndTheSavedGames() {
        BluetoothRadio.switchOn();
        SQLiteDatabase db = DatabaseProvider.getInstance().getWritableDatabase();
        db.delete("bluetooth_score", null, null);
        // as the game saves them: 1 a win, 2 a loss, 3 a lost connection
        saved(db, "Ann", 1, "Opponent left");
        saved(db, "Bob", 2, "You left game");
        saved(db, "Ann", 1, "You won 9:6");
        saved(db, "Cid", 3, "Connection lost");

        BluetoothActivity menu = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        menu.findViewById(DrawableIds.career_button).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        BluetoothCareerActivity career = Robolectric.buildActivity(BluetoothCareerActivity.class, next).setup().get();

        assertEquals("4", text(career.getWindow().getDecorView(), DrawableIds.games_count_text));
        assertEquals("2", text(career.getWindow().getDecorView(), DrawableIds.wins_count_text));
        assertEquals("1", text(career.getWindow().getDecorView(), DrawableIds.losses_count_text));
        assertEquals("1", text(career.getWindow().getDecorView(), DrawableIds.draws_count_text));
        ListView list = career.findViewById(DrawableIds.score_list_view);
        ListAdapter rows = list.getAdapter();
        assertEquals(5, rows.getCount());
        assertEquals(career.getString(R.string.career_opponent), text(rows.getView(0, null, list), R.id.score_opponent));
        View second = rows.getView(2, null, list);
        assertEquals("Bob", text(second, R.id.score_opponent));
        assertEquals("You left game", text(second, R.id.score_result));
    }
}
