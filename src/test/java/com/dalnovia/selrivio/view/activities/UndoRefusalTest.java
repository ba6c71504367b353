package com.dalnovia.selrivio.view.activities;

import static com.dalnovia.selrivio.view.activities.BoardTouch.idle;
import static com.dalnovia.selrivio.view.activities.BoardTouch.tap;
import static com.dalnovia.selrivio.view.activities.BoardTouch.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.res.DrawableIds;
import com.selrivio.inappmarket.SelriVioIAMSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Undo costs gems: with too few, the watch-ad offer opens and no move is taken back. */
@RunWith(RobolectricTestRunner.class)
public class UndoRefusalTest {

    /** The market started as the game does, from its remote product list (an undo costs 5 gems), with no gems. */
    private static void priceTheUndo() {
        SelriVioIAMSDK market = com.selrivio.inappmarket.IAMTestSupport.INSTANCE.startSdk(null, "no-key");
        assertTrue(market.getAvailableGems() < market.undoProduct().getPrice());
    }

    @Test
    public void undoWithTooFewGemsOffersTheAdAndKeepsTheMoves() throws Exception {
        SinglePlayerGamePlayActivity activity = SinglePlayerGameTest.start(SinglePlayerGameTest.levelGame(0, -1));
        priceTheUndo();
        tap(activity, 0);
        waitUntil(() -> activity.gameLogic.getMoveCount() == 2 && activity.gameLogic.getCurrentPlayer() == 0, 20);
        idle(1500);

        activity.findViewById(DrawableIds.undoButton).performClick();
        idle(1500);
        assertEquals(2, activity.gameLogic.getMoveCount());
        assertEquals(View.VISIBLE, activity.overlayContainer.getVisibility());
        assertTrue(activity.overlayContainer.getChildCount() > 0);
    }
}
