package com.dalnovia.selrivio.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalnovia.selrivio.R;
import com.selrivio.sdk.client.leaderboard.LeaderboardActivity;
import com.selrivio.sdk.client.matchresult.OnlineMatchResultActivity;
import com.selrivio.sdk.client.multiplayer.friends.listing.FriendsActivity;
import com.selrivio.sdk.client.multiplayer.friends.room.join.JoinRoomActivity;
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationInboxActivity;
import com.selrivio.sdk.client.multiplayer.quickmatch.QuickMatchActivity;
import com.selrivio.sdk.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.util.GameModePrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineDashboardTest {
    private User alice;
    private User bob;

    @Before
    public void setUp() {
        OnlinePlayers.emptyDatabase();
        GameModePrefs.setMorrisMode(RuntimeEnvironment.getApplication(), 1);
        bob = OnlinePlayers.signIn("Bob");
        alice = OnlinePlayers.signIn("Alice");
    }

    private static OnlineDashboardActivity open(Intent intent) {
        OnlineDashboardActivity dashboard = Robolectric.buildActivity(OnlineDashboardActivity.class, intent).setup().get();
        OnlinePlayers.idle();
        return dashboard;
    }

    private static OnlineDashboardActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), OnlineDashboardActivity.class));
    }

    private static ShadowActivity.IntentForResult click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        OnlinePlayers.idle();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private static void assertOpens(ShadowActivity.IntentForResult started, Class<?> screen, int requestCode) {
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("game_variant", 0));
    }

    @Test
    public void theCardShowsThePlayerAndEachButtonOpensItsSdkScreenForTheVariant() {
        OnlineDashboardActivity dashboard = open();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.user_card_view_container).getVisibility());
        assertEquals("Alice", ((TextView) dashboard.findViewById(R.id.textview_profile_name)).getText().toString());
        assertTrue(((TextView) dashboard.findViewById(R.id.textview_rating)).getText().toString()
                .endsWith(" 0"));

        assertOpens(click(dashboard, R.id.button_quick_match_online), QuickMatchActivity.class, 9002);
        assertOpens(click(dashboard, R.id.button_play_with_friends), FriendsActivity.class, 9001);
        assertOpens(click(dashboard, R.id.button_inbox), InvitationInboxActivity.class, 9003);
        assertOpens(click(dashboard, R.id.button_leaderboard), LeaderboardActivity.class, 9004);
        assertOpens(click(dashboard, R.id.button_match_results), OnlineMatchResultActivity.class, 9008);
        ShadowActivity.IntentForResult profile = click(dashboard, R.id.button_edit_profile);
        assertEquals(9009, profile.requestCode);

        // signing out in an SDK screen (result 103) hides the card
        shadowOf(dashboard).receiveResult(profile.intent, 103, new Intent());
        assertEquals(View.GONE, dashboard.findViewById(R.id.user_card_view_container).getVisibility());
    }

    @Test
    public void aRoomFromQuickMatchStartsTheOnlineGameAsAQuickMatch() {
        OnlineDashboardActivity dashboard = open();
        Intent search = click(dashboard, R.id.button_quick_match_online).intent;
        Intent room = new Intent().putExtra("match_type", 1).putExtra("match_room_id", "40213377")
                .putExtra("match_game_variant", 2);
        shadowOf(dashboard).receiveResult(search, Activity.RESULT_OK, room);
        ShadowActivity.IntentForResult game = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(OnlineGamePlayActivity.class.getName(), game.intent.getComponent().getClassName());
        assertEquals(9007, game.requestCode);
        assertEquals(9012, game.intent.getIntExtra("extra_request_code", 0));
        assertEquals("40213377", game.intent.getStringExtra("match_room_id"));
        // the match's variant becomes the stored board mode
        assertEquals(2, GameModePrefs.getMorrisMode(dashboard));

        // a cancelled search starts nothing
        shadowOf(dashboard).receiveResult(click(dashboard, R.id.button_quick_match_online).intent,
                Activity.RESULT_CANCELED, new Intent());
        assertNull(shadowOf(dashboard).getNextStartedActivityForResult());
    }

    @Test
    public void aFinishedGameAsksTheSdkToPlayAgainOrMatchAgain() {
        OnlineDashboardActivity dashboard = open();
        Intent friends = click(dashboard, R.id.button_play_with_friends).intent;
        Intent room = new Intent().putExtra("match_room_id", "40213377").putExtra("opponent_uid", bob.getUid());
        shadowOf(dashboard).receiveResult(friends, Activity.RESULT_OK, room);
        Intent game = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(9007, game.getIntExtra("extra_request_code", 0));

        shadowOf(dashboard).receiveResult(game, 104, game);
        ShadowActivity.IntentForResult again = shadowOf(dashboard).getNextStartedActivityForResult();
        assertOpens(again, FriendsActivity.class, 9001);
        assertEquals(bob.getUid(), again.intent.getStringExtra("opponent_uid"));

        shadowOf(dashboard).receiveResult(game, 106, game);
        assertOpens(shadowOf(dashboard).getNextStartedActivityForResult(), QuickMatchActivity.class, 9002);
    }

    @Test
    public void aJoinLinkOpensJoinByCodeWithTheRoom() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), OnlineDashboardActivity.class)
                .putExtra("deeplink", 2).putExtra("rid", "40213377").putExtra("deeplink_game_mode", 1);
        ShadowActivity.IntentForResult join = shadowOf(open(link)).getNextStartedActivityForResult();
        assertEquals(JoinRoomActivity.class.getName(), join.intent.getComponent().getClassName());
        assertEquals(9003, join.requestCode);
        assertEquals("40213377", join.intent.getStringExtra(JoinRoomActivity.EXTRA_MATCH_ROOM_ID));
    }
}
