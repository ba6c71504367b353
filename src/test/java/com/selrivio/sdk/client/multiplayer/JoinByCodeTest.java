package com.selrivio.sdk.client.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.selrivio.sdk.R;
import com.selrivio.sdk.SdkTestSupport;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.multiplayer.friends.listing.FriendsActivity;
import com.selrivio.sdk.client.multiplayer.friends.room.join.JoinRoomActivity;
import com.selrivio.sdk.client.multiplayer.friends.room.join.sharedroom.SharedRoomJoiner;
import com.selrivio.sdk.client.multiplayer.friends.room.join.sharedroom.SharedRoomJoinerCallback;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JoinByCodeTest {
    private User alice;
    private User bob;

    @Before
    public void setUp() throws Exception {
        MpTestSupport.reset();
        bob = MpTestSupport.signIn("Bob");
        alice = MpTestSupport.signIn("Alice");
    }

    @After
    public void tearDown() {
        MpTestSupport.closeAll();
    }

    private JoinRoomActivity join(String code) {
        JoinRoomActivity join = MpTestSupport.open(JoinRoomActivity.class, MpTestSupport.client().getJoinRoomIntent(9013)).get();
        ((EditText) join.findViewById(R.id.et_enter_room_id)).setText(code);
        join.findViewById(R.id.tv_join_room_cta).performClick();
        MpTestSupport.idle();
        return join;
    }

    @Test
    public void aFriendJoinsTheSharedRoomByItsCode() {
        FriendsActivity owner = MpTestSupport.open(FriendsActivity.class,
                MpTestSupport.client().getSelectOpponentsIntent(MpTestSupport.VARIANT)).get();
        owner.findViewById(R.id.tv_create_room_action).performClick();
        MpTestSupport.idle();
        String shown = ((TextView) owner.findViewById(R.id.tv_share_room)).getText().toString();
        String code = shown.substring(shown.length() - 8);
        assertTrue(code.matches("[1-9][0-9]{7}"));

        MpTestSupport.signIn(bob);
        JoinRoomActivity joiner = join(code);
        MpTestSupport.idleFor(2000);

        Intent ownerResult = shadowOf(owner).getResultIntent();
        Intent joinerResult = shadowOf(joiner).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(owner).getResultCode());
        assertEquals(3, ownerResult.getIntExtra("match_type", 0));
        assertEquals(bob.getUid(), ownerResult.getStringExtra("opponent_uid"));
        assertEquals(Activity.RESULT_OK, shadowOf(joiner).getResultCode());
        assertEquals(2, joinerResult.getIntExtra("match_type", 0));
        assertEquals(alice.getUid(), joinerResult.getStringExtra("opponent_uid"));
        assertEquals(code, joinerResult.getStringExtra("match_room_id"));
    }

    @Test
    public void aRequestFromAnOlderCopyLeavesThePlayerTheOwnerChoseInTheRoom() {
        PlayerInfo owner = SelriVioSDK.getInstance().userClient(SdkTestSupport.context()).getPlayerInfo(MpTestSupport.VARIANT);
        MatchRoom copy = new MatchRoom(owner, "23456789", "game", MpTestSupport.VARIANT, null);
        MatchRoom room = new MatchRoom(owner, "23456789", "game", MpTestSupport.VARIANT, null);
        MpTestSupport.signIn("Carol");
        room.setToBeJoiner(SelriVioSDK.getInstance().userClient(SdkTestSupport.context()).getPlayerInfo(MpTestSupport.VARIANT));
        DatabaseReference ref = SDKRemoteDatabaseHelper.getSharedMatchRoomRef("23456789");
        ref.setValue(room);

        MpTestSupport.signIn(bob);
        boolean[] declined = {false};
        new SharedRoomJoiner(copy, SelriVioSDK.getInstance().userClient(SdkTestSupport.context()).getPlayerInfo(MpTestSupport.VARIANT),
                new SharedRoomJoinerCallback() {
                    @Override
                    public void startGame(MatchRoom matchRoom) {
                    }

                    @Override
                    public void onFail() {
                    }

                    @Override
                    public void declined() {
                        declined[0] = true;
                    }
                }).joinRoom("23456789");
        MpTestSupport.idle();

        assertEquals(room.getToBeJoiner().getUid(), MpTestSupport.read(ref, MatchRoom.class).getToBeJoiner().getUid());
        assertTrue(declined[0]);
    }

    @Test
    public void aCodeWithoutARoomClosesTheScreen() {
        MpTestSupport.signIn(bob);
        JoinRoomActivity joiner = join("12345678");
        assertTrue(joiner.isFinishing());
        assertEquals(102, shadowOf(joiner).getResultCode());
    }
}
