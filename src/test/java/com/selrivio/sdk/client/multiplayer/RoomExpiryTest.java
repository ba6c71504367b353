package com.selrivio.sdk.client.multiplayer;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationInboxActivity;
import com.selrivio.sdk.client.multiplayer.quickmatch.QuickMatchActivity;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A waiting room older than the expiry time is nobody's to join: quick match deletes it, the inbox
 * does not list it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RoomExpiryTest {
    private User bob;

    @Before
    public void setUp() throws Exception {
        MpTestSupport.reset();
        bob = MpTestSupport.signIn("Bob");
    }

    @After
    public void tearDown() {
        MpTestSupport.closeAll();
    }

    /** A room that Carol (fresh) or Dave (expired) opened. */
    private static MatchRoom room(String roomId, String owner, boolean expired) {
        MatchRoom room = new MatchRoom(MpTestSupport.signIn(owner).buildPlayer(), roomId, "game" + roomId,
                MpTestSupport.VARIANT, null);
        if (expired) {
            room.setCreationTime(System.currentTimeMillis() - SDKRemoteConfigHelper.expiryTime() - 60000);
        }
        return room;
    }

    @Test
    public void quickMatchDeletesAnExpiredRoomAndJoinsAFreshOne() {
        SDKRemoteDatabaseHelper.quickMatchRoomRecord("50", MpTestSupport.VARIANT).setValue(room("50", "Dave", true));
        SDKRemoteDatabaseHelper.quickMatchRoomRecord("51", MpTestSupport.VARIANT).setValue(room("51", "Carol", false));
        MpTestSupport.signIn(bob);
        QuickMatchActivity quickMatch = MpTestSupport.open(QuickMatchActivity.class,
                MpTestSupport.client().getQuickMatchRoomIntent(MpTestSupport.VARIANT)).get();

        assertNull(MpTestSupport.read(SDKRemoteDatabaseHelper.quickMatchRoomRecord("50", MpTestSupport.VARIANT), MatchRoom.class));
        MatchRoom joined = MpTestSupport.read(SDKRemoteDatabaseHelper.quickMatchRoomRecord("51", MpTestSupport.VARIANT), MatchRoom.class);
        assertEquals(bob.getUid(), joined.getJoinerPlayerInfo().getUid());
        assertEquals("Carol", ((TextView) quickMatch.findViewById(R.id.tv_player_two)).getText().toString());
    }

    @Test
    public void theInboxListsOnlyUnexpiredInvitations() {
        SDKRemoteDatabaseHelper.friendsMatchRoomRecord(MpTestSupport.VARIANT, bob.getUid(), "dave").setValue(room("dave", "Dave", true));
        SDKRemoteDatabaseHelper.friendsMatchRoomRecord(MpTestSupport.VARIANT, bob.getUid(), "carol").setValue(room("carol", "Carol", false));
        MpTestSupport.signIn(bob);
        InvitationInboxActivity inbox = MpTestSupport.open(InvitationInboxActivity.class,
                MpTestSupport.client().getInvitationInboxIntent(MpTestSupport.VARIANT)).get();

        LinearLayout rows = inbox.findViewById(R.id.ll_invitations);
        assertEquals(1, rows.getChildCount());
        assertEquals("Carol", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_player)).getText().toString());
    }
}
