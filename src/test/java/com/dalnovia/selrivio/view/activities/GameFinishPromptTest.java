package com.dalnovia.selrivio.view.activities;

import static com.dalnovia.selrivio.view.activities.BoardTouch.idle;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.res.DrawableIds;
import com.google.android.gms.ads.AdStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Leaving a finished game offline: the network prompt waits for its Nth game, the screen closes once. */
@RunWith(RobolectricTestRunner.class)
public class GameFinishPromptTest {

    @After
    public void tearDown() {
        AdStandIn.failLoads = false;
    }

    @Test
    public void offlineTheFirstGameLeavesWithoutTheNetworkPrompt() throws Exception {
        AdStandIn.failLoads = true;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MultiPlayerGamePlayActivity activity = TwoPlayerGameTest.start(new Intent(app, MultiPlayerGamePlayActivity.class));
        activity.onBackPressed();
        idle(500);
        activity.overlayView.findViewById(DrawableIds.overlay_primary_button).performClick();
        idle(500);
        assertNull(activity.findViewById(DrawableIds.networkPopupView));
        assertTrue(activity.isFinishing());
    }
}
