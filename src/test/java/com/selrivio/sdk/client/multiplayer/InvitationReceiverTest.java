package com.selrivio.sdk.client.multiplayer;

import android.os.Bundle;
import android.widget.TextView;

import com.dalnovia.selrivio.R;
import com.dalnovia.selrivio.view.activities.OnlineDashboardActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PushNotification;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.fcm.FcmHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * In the game's own application: a shown screen takes an invitation push as a snackbar, and
 * its Decline deletes the inviter's room from the player's inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationReceiverTest {

    @Test
    public void aShownScreenOffersTheInvitationAndDeclineDeletesTheRoom() {
        FirebaseDatabase.getInstance().getReference().setValue(null);
        User alice = MpTestSupport.signIn("Alice");
        User bob = MpTestSupport.signIn("Bob");
        SDKRemoteDatabaseHelper.friendsMatchRoomRecord(MpTestSupport.VARIANT, bob.getUid(), alice.getUid())
                .setValue(new MatchRoom(alice.buildPlayer(), alice.getUid(), "game1", MpTestSupport.VARIANT, null));
        ActivityController<OnlineDashboardActivity> screen =
                Robolectric.buildActivity(OnlineDashboardActivity.class).setup();
        MpTestSupport.idle();

        Bundle extras = new Bundle();
        extras.putString("opponent_uid", alice.getUid());
        extras.putString("path", "onlineinvite");
        extras.putString("body", "Alice invites you");
        Robolectric.setupService(FcmHelper.class).onMessageReceived(new RemoteMessage(extras));
        MpTestSupport.idle();
        assertEquals("Alice invites you",
                ((TextView) screen.get().findViewById(R.id.invitation_text)).getText().toString());
        screen.get().findViewById(R.id.invitation_no_button).performClick();
        MpTestSupport.idle();
        assertNull(MpTestSupport.read(SDKRemoteDatabaseHelper.friendsMatchRoomRecord(MpTestSupport.VARIANT,
                bob.getUid(), alice.getUid()), MatchRoom.class));

        screen.pause();
        assertFalse(SelriVioSDK.getInstance().invitationReceiver()
                .dispatch(new PushNotification("onlineinvite", "Alice invites you", extras, 1)));
        screen.stop().destroy();
    }
}
