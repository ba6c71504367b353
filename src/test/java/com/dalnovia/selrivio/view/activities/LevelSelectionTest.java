package com.dalnovia.selrivio.view.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnovia.selrivio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new install opens its first level: the application's start upgrades the stored data. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectionTest {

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
}
