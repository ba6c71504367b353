package com.dalnovia.selrivio.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnovia.selrivio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** What the application's start prepares (the stored data upgraded, the market's defaults seeded), and the way back from the first screens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theFirstLevelOfANewInstallStartsTheGame() {
        LevelSelectionActivity activity = Robolectric.buildActivity(LevelSelectionActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.level_grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 1280);
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SinglePlayerGamePlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("level_id", -1));
    }

    @Test
    public void theMarketSeedsItsDefaultsSoItsProductListMaySync() {
        Context context = RuntimeEnvironment.getApplication();
        // the encrypted seed ends in its failure branch and marks the defaults done: without that,
        // IAMFirebaseRemoteDB refuses every product down-sync
        assertTrue(app.ads.manager.Settings.INSTANCE.isDefaultProductsInserted(context));
    }

    @Test
    public void backLeavesTheLevelListTheModeChoiceAndTheBluetoothCareer() {
        // their overlay (the app-open ad's) is hidden until an ad is due, so back is not swallowed
        LevelSelectionActivity levels = Robolectric.buildActivity(LevelSelectionActivity.class).setup().get();
        levels.onBackPressed();
        assertTrue(levels.isFinishing());
        GameModeSelectionActivity modes = Robolectric.buildActivity(GameModeSelectionActivity.class).setup().get();
        modes.onBackPressed();
        assertTrue(modes.isFinishing());
        BluetoothCareerActivity career = Robolectric.buildActivity(BluetoothCareerActivity.class).setup().get();
        career.onBackPressed();
        assertTrue(career.isFinishing());
    }
}
