package com.dalnovia.selrivio.view.activities;

import static com.dalnovia.selrivio.view.activities.BoardTouch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dalnovia.selrivio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** How to play: seven steps on a live board, with next, previous and skip. */
@RunWith(RobolectricTestRunner.class)
public class HowToPlayTest {

    private static String stepText(HowToPlayActivity activity) {
        return ((TextView) activity.findViewById(R.id.tutorial_text)).getText().toString();
    }

    private static void press(HowToPlayActivity activity, int id) {
        View button = activity.findViewById(id);
        assertNotNull(button);
        button.performClick();
        idle(1000);
    }

    @Test
    public void nextWalksTheSevenStepsPreviousGoesBackAndSkipLeaves() {
        HowToPlayActivity activity = Robolectric.buildActivity(HowToPlayActivity.class).setup().visible().get();
        idle(1000);
        assertEquals(activity.getString(R.string.tutorial_step0), stepText(activity));
        for (int step = 1; step < 7; step++) {
            press(activity, R.id.tutorial_next_button);
            assertEquals(activity.getString(activity.getResources().getIdentifier("tutorial_step" + step, "string",
                    activity.getPackageName())), stepText(activity));
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tutorial_next_button).getVisibility());
        press(activity, R.id.tutorial_prev_button);
        assertEquals(activity.getString(R.string.tutorial_step5), stepText(activity));
        press(activity, R.id.tutorial_skip_text);
        assertTrue(activity.isFinishing());
    }
}
