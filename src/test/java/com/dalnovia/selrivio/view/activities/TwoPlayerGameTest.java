package com.dalnovia.selrivio.view.activities;

import static com.dalnovia.selrivio.view.activities.BoardTouch.idle;
import static com.dalnovia.selrivio.view.activities.BoardTouch.tap;
import static com.dalnovia.selrivio.view.activities.BoardTouch.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import app.res.DrawableIds;
import app.storage.GameStore;
import com.dalnovia.selrivio.model.PausedGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Two players on one device: turns alternate by touch, a mill takes a piece, pausing keeps the game. */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayerGameTest {

    static MultiPlayerGamePlayActivity start(Intent intent) throws InterruptedException {
        MultiPlayerGamePlayActivity activity =
                Robolectric.buildActivity(MultiPlayerGamePlayActivity.class, intent).setup().visible().get();
        waitUntil(() -> activity.gameLogic != null, 5);
        idle(2000);
        return activity;
    }

    @Test
    public void turnsAlternateAndAMillTakesAPieceThenPauseAndResume() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiPlayerGamePlayActivity.class);
        MultiPlayerGamePlayActivity activity = start(intent);
        assertFalse(activity.findViewById(DrawableIds.undoButton).isShown());
        int[] taps = {0, 9, 1, 10};
        for (int i = 0; i < taps.length; i++) {
            assertEquals(i % 2, activity.gameLogic.getCurrentPlayer());
            tap(activity, taps[i]);
        }
        tap(activity, 2);   // player one closes 0-1-2
        tap(activity, 9);   // and takes player two's piece at 9
        assertNull(activity.gameLogic.getStoneView(9));
        assertNotNull(activity.gameLogic.getStoneView(10));
        assertEquals(1, activity.gameLogic.getCurrentPlayer());
        assertEquals(5, activity.gameLogic.getMoveCount());

        activity.onBackPressed();
        idle(500);
        activity.overlayView.findViewById(DrawableIds.overlay_secondary_button).performClick();
        idle(500);
        assertNotNull(GameStore.INSTANCE.loadPausedGame(PausedGame.Companion.gameId(2)));
        MultiPlayerGamePlayActivity resumed = start(new Intent(intent).putExtra("resume_game", true));
        assertEquals(5, resumed.gameLogic.getMoveCount());
        // the review of the resumed game stands at its last move, where the restored position is
        assertEquals(5, resumed.gameLogic.getMoveNumber());
        assertNull(resumed.gameLogic.getStoneView(9));
        assertEquals(1, resumed.gameLogic.getCurrentPlayer());
        GameStore.INSTANCE.deletePausedGame(PausedGame.Companion.gameId(2));
    }
}
