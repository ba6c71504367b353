package com.dalnovia.selrivio.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.dalnovia.selrivio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The program's start: the launcher hands over to the home screen, whose buttons open their screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private static DashboardActivity home() {
        // no paused game: single and two players go straight to the mode selection
        app.storage.GameStore.INSTANCE.deletePausedGame(com.dalnovia.selrivio.model.PausedGame.Companion.gameId(0));
        app.storage.GameStore.INSTANCE.deletePausedGame(com.dalnovia.selrivio.model.PausedGame.Companion.gameId(2));
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the first launch may open the tutorial by itself
        while (shadowOf(activity).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static Intent click(DashboardActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherForwardsItsIntentAndDataToTheHomeScreen() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://selrivio.example/dashboard"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(launch.getData(), next.getData());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachPlayButtonOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        DashboardActivity activity = home();
        int[][] buttons = {
                {R.id.single_player_button, 0}, {R.id.multi_player_button, 2}, {R.id.new_online_button, 1}};
        for (int[] button : buttons) {
            Intent next = click(activity, button[0]);
            assertEquals(GameModeSelectionActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(button[1], next.getIntExtra("game_method", -1));
        }
        assertEquals(BluetoothActivity.class.getName(), click(activity, R.id.bluetooth_button).getComponent().getClassName());
        assertEquals(HowToPlayActivity.class.getName(), click(activity, R.id.how_to_play_button).getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, click(activity, R.id.share_button).getAction());
    }

    @Test
    public void settingsPopupTogglesTheSound() {
        DashboardActivity activity = home();
        click(activity, R.id.settings_button);
        ViewGroup popup = activity.findViewById(R.id.popup_view);
        assertEquals(View.VISIBLE, popup.getVisibility());
        View sound = popup.findViewById(R.id.sound_icon);
        assertNotNull(sound);
        app.model.GameConfig.Toggle before = app.model.GameConfig.GameFactory.load(activity, app.model.GameConfig.GameType.SOUND);
        sound.performClick();
        assertFalse(before == app.model.GameConfig.GameFactory.load(activity, app.model.GameConfig.GameType.SOUND));
    }

    @Test
    public void theGemsButtonOpensTheWatchAdPopup() {
        com.selrivio.inappmarket.IAMTestSupport.INSTANCE.startSdk(null, "no-key");
        DashboardActivity activity = home();
        ViewGroup popup = activity.findViewById(R.id.popup_view);
        popup.removeAllViews();
        click(activity, R.id.iam_view_button);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertTrue(popup.getChildCount() > 0);
    }

    @Test
    public void backOpensTheExitPopupWhereNoStaysAndYesFinishes() {
        DashboardActivity activity = home();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup popup = activity.findViewById(R.id.popup_view);
        assertEquals(View.VISIBLE, popup.getVisibility());
        popup.findViewById(R.id.tv_no_cta).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // the prompt's dark overlay goes with it
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.exit_overlay).getVisibility());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_yes_cta).performClick();
        assertTrue(activity.isFinishing());
    }
}
