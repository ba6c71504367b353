/*
 * Lists the games stored by GameStore.save (the result panels' "Save game"), newest first, each
 * with title, opponent and mode under a date line that starts each day. A tap on a game opens its review in
 * SavedGameReviewActivity; with no saved game a short line says so.
 */
package com.dalnovia.selrivio.view.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovia.selrivio.R;
import com.dalnovia.selrivio.model.SavedGame;
import com.dalnovia.selrivio.model.SavedGameHolder;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;
import app.storage.GameStore;
import app.util.AppUtils;
import app.util.DateUtils;

public class SavedGamesActivity extends BaseGameActivity {
    private final List<SavedGameHolder> rows = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_games);
        Analytics.logScreen("SavedGames");
        UiHelper.initContainer(this, (ViewGroup) findViewById(R.id.container_layout));
        AppUtils.applyBoldFontStyled((TextView) findViewById(R.id.saved_games_title), this);
        AppUtils.applyBoldFontStyled((TextView) findViewById(R.id.no_saved_games_text), this);

        // the first game of each day carries that day's date line
        String lastDate = null;
        for (SavedGame game : GameStore.INSTANCE.getSavedGames()) {
            String date = DateUtils.formatDate(game.getSavedTime());
            rows.add(new SavedGameHolder(game, date.equals(lastDate) ? null : date));
            lastDate = date;
        }
        findViewById(R.id.no_saved_games_text).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        ((ListView) findViewById(R.id.saved_games_list)).setAdapter(new SavedGamesAdapter());
    }

    private String modeName(int gameMode) {
        // game modes: 2 local, 0 computer, 3 bluetooth, anything else online (GameBoard)
        switch (gameMode) {
            case 0: return getString(R.string.single_player);
            case 2: return getString(R.string.two_players);
            case 3: return getString(R.string.play_bluetooth);
            default: return getString(R.string.play_online);
        }
    }

    private void openReview(SavedGame game) {
        Intent intent = new Intent(this, SavedGameReviewActivity.class);
        intent.putExtra("extra_game_id", game.getGameId());
        startActivity(intent);
    }

    @Override
    public View getOverlayView() {
        return findViewById(R.id.root_view);
    }

    private class SavedGamesAdapter extends ArrayAdapter<SavedGameHolder> {
        SavedGamesAdapter() {
            super(SavedGamesActivity.this, R.layout.item_saved_game, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(SavedGamesActivity.this).inflate(R.layout.item_saved_game, parent, false);
            SavedGameHolder holder = getItem(position);
            SavedGame game = holder.getSavedGame();
            TextView date = row.findViewById(R.id.saved_game_date);
            date.setVisibility(holder.getDate() == null ? View.GONE : View.VISIBLE);
            date.setText(holder.getDate());
            ((TextView) row.findViewById(R.id.saved_game_title)).setText(game.getGameTitle());
            ((TextView) row.findViewById(R.id.saved_game_details))
                    .setText(game.getPlayerTwoName() + " · " + modeName(game.getGameMode()));
            row.setOnClickListener(v -> openReview(game));
            return row;
        }
    }
}
