package com.selrivio.sdk.client.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.SdkTestSupport;
import com.selrivio.sdk.client.multiplayer.friends.listing.FriendsActivity;
import com.selrivio.sdk.dao.PlayerDao;
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationInboxActivity;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayWithFriendsTest {
    private User alice;
    private User bob;
    private FriendsActivity friends;

    @Before
    public void setUp() throws Exception {
        MpTestSupport.reset();
        bob = MpTestSupport.signIn("Bob");
        PlayerDao.insertRecentPlayer(null, bob.buildPlayer().buildRecentPlayerInfo());
        alice = MpTestSupport.signIn("Alice");
        friends = MpTestSupport.open(FriendsActivity.class,
                MpTestSupport.client().getSelectOpponentsIntent(MpTestSupport.VARIANT)).get();
    }

    @After
    public void tearDown() {
        MpTestSupport.closeAll();
    }

    /** Bob is among Alice's recent opponents: she adds him as a friend and invites him. */
    private MatchRoom inviteBob() {
        MpTestSupport.row(friends.findViewById(R.id.rv_recent_players), 0).findViewById(R.id.tv_add_to_friends).performClick();
        MpTestSupport.idle();
        assertTrue(SdkTestSupport.document(SDKRemoteDatabaseHelper.friendsListRecord(alice.getUid())
                .document(bob.getUid())).exists());
        MpTestSupport.row(friends.findViewById(R.id.rv_recent_players), 0).findViewById(R.id.tv_play).performClick();
        MpTestSupport.idle();
        return MpTestSupport.read(SDKRemoteDatabaseHelper.friendsMatchRoomRecord(MpTestSupport.VARIANT,
                bob.getUid(), alice.getUid()), MatchRoom.class);
    }

    @Test
    public void anInvitedFriendAcceptsFromTheInbox() {
        MatchRoom invitation = inviteBob();
        assertEquals(alice.getUid(), invitation.getOwnerPlayerInfo().getUid());
        assertEquals(bob.getUid(), invitation.getNotificationData().getUid());

        MpTestSupport.signIn(bob);
        InvitationInboxActivity inbox = MpTestSupport.open(InvitationInboxActivity.class,
                MpTestSupport.client().getInvitationInboxIntent(MpTestSupport.VARIANT)).get();
        LinearLayout rows = inbox.findViewById(R.id.ll_invitations);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.tv_accept).performClick();
        MpTestSupport.idle();

        Intent owner = shadowOf(friends).getResultIntent();
        Intent joiner = shadowOf(inbox).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(friends).getResultCode());
        assertEquals(3, owner.getIntExtra("match_type", 0));
        assertEquals(bob.getUid(), owner.getStringExtra("opponent_uid"));
        assertEquals(Activity.RESULT_OK, shadowOf(inbox).getResultCode());
        assertEquals(2, joiner.getIntExtra("match_type", 0));
        assertEquals(owner.getStringExtra("match_room_id"), joiner.getStringExtra("match_room_id"));
    }

    @Test
    public void aPlayerFoundByNameBecomesAFriendWhoCanBeRemoved() {
        MpTestSupport.closeAll();
        User carol = MpTestSupport.signIn("Carol" + System.nanoTime());
        MpTestSupport.signIn(alice);
        friends = MpTestSupport.open(FriendsActivity.class,
                MpTestSupport.client().getSelectOpponentsIntent(MpTestSupport.VARIANT)).get();
        friends.findViewById(R.id.clGameFriendsTab).performClick();
        MpTestSupport.idle();
        friends.findViewById(R.id.tv_search).performClick();
        ((EditText) friends.findViewById(R.id.et_search)).setText(carol.getSearchKey());
        friends.findViewById(R.id.tv_search_action).performClick();
        MpTestSupport.idle();
        MpTestSupport.row(friends.findViewById(R.id.rv_search_result), 0).findViewById(R.id.tv_play).performClick();
        MpTestSupport.idle();
        assertEquals(alice.getUid(), MpTestSupport.read(SDKRemoteDatabaseHelper.friendsMatchRoomRecord(MpTestSupport.VARIANT,
                carol.getUid(), alice.getUid()), MatchRoom.class).getOwnerPlayerInfo().getUid());
        MpTestSupport.closeAll();

        PlayWithFriendsCache.getInstance().clearCache();
        friends = MpTestSupport.open(FriendsActivity.class,
                MpTestSupport.client().getSelectOpponentsIntent(MpTestSupport.VARIANT)).get();
        friends.findViewById(R.id.clGameFriendsTab).performClick();
        MpTestSupport.idle();
        View row = MpTestSupport.row(friends.findViewById(R.id.rv_game_friends), 0);
        assertEquals(carol.getPlayerName(), ((TextView) row.findViewById(R.id.tv_player)).getText().toString());
        row.findViewById(R.id.iv_remove).performClick();
        MpTestSupport.idle();
        assertFalse(SdkTestSupport.document(SDKRemoteDatabaseHelper.friendsListRecord(alice.getUid())
                .document(carol.getUid())).exists());
    }
}
