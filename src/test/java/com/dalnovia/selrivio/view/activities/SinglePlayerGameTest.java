package com.dalnovia.selrivio.view.activities;

import static com.dalnovia.selrivio.view.activities.BoardTouch.idle;
import static com.dalnovia.selrivio.view.activities.BoardTouch.tap;
import static com.dalnovia.selrivio.view.activities.BoardTouch.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.res.DrawableIds;
import app.storage.GameStore;
import com.dalnovia.selrivio.model.PausedGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Against the computer: the human places by tapping, the computer answers, leaving saves the game. */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerGameTest {

    static SinglePlayerGamePlayActivity start(Intent intent) throws InterruptedException {
        SinglePlayerGamePlayActivity activity =
                Robolectric.buildActivity(SinglePlayerGamePlayActivity.class, intent).setup().visible().get();
        waitUntil(() -> activity.gameLogic != null, 5);
        idle(2000); // the "who starts" panel closes by itself
        return activity;
    }

    static Intent levelGame(int firstTurn, int level) {
        return new Intent(RuntimeEnvironment.getApplication(), SinglePlayerGamePlayActivity.class)
                .putExtra("first_turn", firstTurn).putExtra("difficulty_level", 1).putExtra("level_id", level);
    }

    @Test
    public void humanPlacesByTouchAndTheComputerAnswersThenPauseKeepsTheGame() throws Exception {
        SinglePlayerGamePlayActivity activity = start(levelGame(0, 0));
        tap(activity, 0);
        assertNotNull(activity.gameLogic.getStoneView(0));
        waitUntil(() -> activity.gameLogic.getMoveCount() == 2 && activity.gameLogic.getCurrentPlayer() == 0, 20);
        int stones = 0;
        for (int i = 0; i < 24; i++) {
            if (activity.gameLogic.getStoneView(i) != null) stones++;
        }
        assertEquals(2, stones);

        activity.onBackPressed();
        idle(500);
        activity.overlayView.findViewById(DrawableIds.overlaySecondaryButton).performClick();
        idle(500);
        PausedGame paused = GameStore.INSTANCE.loadPausedGame(PausedGame.Companion.gameId(0));
        assertNotNull(paused);
        assertEquals(2, paused.getGameData().getMoveHistory().size());

        SinglePlayerGamePlayActivity resumed = start(levelGame(0, 0).putExtra("resume_game", true));
        assertEquals(2, resumed.gameLogic.getMoveCount());
        assertTrue(resumed.gameLogic.getStoneView(0) != null);
        GameStore.INSTANCE.deletePausedGame(PausedGame.Companion.gameId(0));
    }
}
