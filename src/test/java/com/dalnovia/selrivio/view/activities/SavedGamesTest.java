package com.dalnovia.selrivio.view.activities;

import static com.dalnovia.selrivio.view.activities.BoardTouch.idle;
import static com.dalnovia.selrivio.view.activities.BoardTouch.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.res.DrawableIds;
import app.storage.GameStore;
import app.util.DateUtils;
import com.dalnovia.selrivio.R;
import com.dalnovia.selrivio.model.SavedGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saved games: a game saved from its result panel is listed under its date, and a tap opens its review. */
@RunWith(RobolectricTestRunner.class)
public class SavedGamesTest {

    @Test
    public void aGameSavedFromTheResultPanelIsListedAndOpensItsReview() throws Exception {
        MultiPlayerGamePlayActivity game = TwoPlayerGameTest.start(
                new Intent(RuntimeEnvironment.getApplication(), MultiPlayerGamePlayActivity.class));
        for (int point : new int[]{0, 9, 1}) {
            tap(game, point);
        }
        game.showGameOverScreen();
        idle(500);
        game.findViewById(DrawableIds.save_game_button).performClick();
        SavedGame saved = GameStore.INSTANCE.getSavedGames().get(0);

        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        home.findViewById(R.id.saved_games_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {
            next = shadowOf(home).getNextStartedActivity();   // past the first-launch tutorial
        } while (!next.getComponent().getClassName().equals(SavedGamesActivity.class.getName()));
        SavedGamesActivity list = Robolectric.buildActivity(SavedGamesActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(R.id.saved_games_list);
        assertEquals(DateUtils.formatDate(saved.getSavedTime()),
                ((TextView) rows.getChildAt(0).findViewById(R.id.saved_game_date)).getText().toString());
        assertEquals(saved.getGameTitle(),
                ((TextView) rows.getChildAt(0).findViewById(R.id.saved_game_title)).getText().toString());

        rows.getChildAt(0).performClick();
        Intent review = shadowOf(list).getNextStartedActivity();
        assertEquals(SavedGameReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(saved.getGameId(), review.getIntExtra("extra_game_id", -1));
        assertEquals(3, GameStore.INSTANCE.getSavedGame(saved.getGameId()).getGameData().getMoveHistory().size());
    }
}
