package com.dalnovia.selrivio.view.activities;

import static com.dalnovia.selrivio.view.activities.BoardTouch.idle;
import static com.dalnovia.selrivio.view.activities.BoardTouch.tap;
import static com.dalnovia.selrivio.view.activities.BoardTouch.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.res.DrawableIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Review: a saved game replays forward and back, a taken piece coming back on the step back. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    private static int stones(GameBoardActivity activity) {
        int count = 0;
        for (int i = 0; i < 24; i++) {
            if (activity.gameLogic.getStoneView(i) != null) count++;
        }
        return count;
    }

    private static void step(GameBoardActivity activity, int button) {
        activity.findViewById(button).performClick();
        idle(3000);
    }

    @Test
    public void savedGameStepsForwardAndBackThroughItsMoves() throws Exception {
        MultiPlayerGamePlayActivity game = TwoPlayerGameTest.start(
                new Intent(RuntimeEnvironment.getApplication(), MultiPlayerGamePlayActivity.class));
        for (int point : new int[]{0, 9, 1, 10, 2, 9}) {
            tap(game, point);
        }
        game.gameLogic.saveGame();
        int gameId;
        try (android.database.Cursor last = database.DatabaseProvider.getInstance().getReadableDatabase()
                .rawQuery("select max(game_id) from saved_game", null)) {
            last.moveToFirst();
            gameId = last.getInt(0);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavedGameReviewActivity.class)
                .putExtra("extra_game_id", gameId);
        SavedGameReviewActivity review =
                Robolectric.buildActivity(SavedGameReviewActivity.class, intent).setup().visible().get();
        waitUntil(() -> review.gameLogic != null, 5);
        idle(500);
        TextView counter = review.findViewById(DrawableIds.review_counter);
        assertEquals("0 / 5", counter.getText().toString());
        assertEquals(View.INVISIBLE, review.findViewById(DrawableIds.review_prev).getVisibility());
        for (int i = 0; i < 5; i++) {
            step(review, DrawableIds.review_next);
        }
        assertEquals("5 / 5", counter.getText().toString());
        assertEquals(4, stones(review));
        assertNull(review.gameLogic.getStoneView(9));

        step(review, DrawableIds.review_prev);   // back over the mill: 2 leaves, 9 returns
        assertEquals("4 / 5", counter.getText().toString());
        assertNotNull(review.gameLogic.getStoneView(9));
        assertNull(review.gameLogic.getStoneView(2));
        for (int i = 0; i < 4; i++) {
            step(review, DrawableIds.review_prev);
        }
        assertEquals("0 / 5", counter.getText().toString());
        assertEquals(0, stones(review));
    }
}
