package com.dalnovia.selrivio.view.activities;

import static com.dalnovia.selrivio.view.activities.BoardTouch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalnovia.selrivio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The online dashboard: its buttons open the SDK's screens, a returned room opens the game, a join link opens join-by-code. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDashboardTest {

    @Test
    public void quickMatchOpensTheSdkScreenAndItsRoomStartsTheGame() {
        OnlineDashboardActivity dashboard = Robolectric.buildActivity(OnlineDashboardActivity.class).setup().get();
        idle(500);
        dashboard.findViewById(R.id.button_quick_match_online).performClick();
        ShadowActivity.IntentForResult quickMatch = shadowOf(dashboard).getNextStartedActivityForResult();
        assertNotNull(quickMatch);
        assertEquals(9002, quickMatch.requestCode);

        Intent room = new Intent().putExtra("match_room_id", "7");
        shadowOf(dashboard).receiveResult(quickMatch.intent, Activity.RESULT_OK, room);
        ShadowActivity.IntentForResult game = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(OnlineGamePlayActivity.class.getName(), game.intent.getComponent().getClassName());
        assertEquals("7", game.intent.getStringExtra("match_room_id"));
        assertEquals(9012, game.intent.getIntExtra("extra_request_code", 0));
    }

    @Test
    public void aJoinLinkWithARoomOpensJoinByCode() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), OnlineDashboardActivity.class)
                .putExtra("deeplink", 2).putExtra("rid", "ROOM42");
        OnlineDashboardActivity dashboard = Robolectric.buildActivity(OnlineDashboardActivity.class, link).setup().get();
        ShadowActivity.IntentForResult join = shadowOf(dashboard).getNextStartedActivityForResult();
        assertNotNull(join);
        assertEquals(9003, join.requestCode);
        assertEquals("com.selrivio.sdk.client.multiplayer.friends.room.join.JoinRoomActivity",
                join.intent.getComponent().getClassName());
    }
}
