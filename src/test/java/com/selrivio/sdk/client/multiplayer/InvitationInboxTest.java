package com.selrivio.sdk.client.multiplayer;

import android.view.View;
import android.widget.LinearLayout;

import com.selrivio.sdk.R;
import com.selrivio.sdk.client.multiplayer.friends.listing.FriendsActivity;
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationInboxActivity;
import com.selrivio.sdk.dao.PlayerDao;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InvitationInboxTest {

    @Before
    public void setUp() throws Exception {
        MpTestSupport.reset();
    }

    @After
    public void tearDown() {
        MpTestSupport.closeAll();
    }

    @Test
    public void declinedInvitationLeavesTheInboxAndTellsTheInviter() {
        User bob = MpTestSupport.signIn("Bob");
        PlayerDao.insertRecentPlayer(null, bob.buildPlayer().buildRecentPlayerInfo());
        User alice = MpTestSupport.signIn("Alice");
        FriendsActivity friends = MpTestSupport.open(FriendsActivity.class,
                MpTestSupport.client().getSelectOpponentsIntent(MpTestSupport.VARIANT)).get();
        MpTestSupport.row(friends.findViewById(R.id.rv_recent_players), 0).findViewById(R.id.tv_play).performClick();
        MpTestSupport.idle();

        MpTestSupport.signIn(bob);
        InvitationInboxActivity inbox = MpTestSupport.open(InvitationInboxActivity.class,
                MpTestSupport.client().getInvitationInboxIntent(MpTestSupport.VARIANT)).get();
        LinearLayout rows = inbox.findViewById(R.id.ll_invitations);
        rows.getChildAt(0).findViewById(R.id.tv_decline).performClick();
        MpTestSupport.idle();

        assertEquals(View.VISIBLE, inbox.findViewById(R.id.tv_no_invitations).getVisibility());
        assertNull(MpTestSupport.read(SDKRemoteDatabaseHelper.friendsMatchRoomRecord(MpTestSupport.VARIANT,
                bob.getUid(), alice.getUid()), MatchRoom.class));
        assertTrue(friends.isFinishing());
        assertEquals(102, shadowOf(friends).getResultCode());
        assertEquals(friends.getString(R.string.sdk_invitation_declined), ShadowToast.getTextOfLatestToast());
    }
}
