package com.selrivio.sdk.client.multiplayer;

import android.widget.TextView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.client.multiplayer.friends.listing.FriendsActivity;
import com.selrivio.sdk.client.multiplayer.friends.room.create.SharableRoomCreator;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A new shared room never takes the code of a room that exists: the creator draws codes until one
 * is free.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RoomCodeTest.DrawnCodes.class,
        instrumentedPackages = "com.selrivio.sdk.client.multiplayer.friends.room.create")
public class RoomCodeTest {

    /** The codes the creator draws, in order, instead of random ones. */
    @Implements(SharableRoomCreator.class)
    public static class DrawnCodes {
        static final Deque<String> codes = new ArrayDeque<>();

        @Implementation
        protected String generateRoomId() {
            return codes.poll();
        }
    }

    @Before
    public void setUp() throws Exception {
        MpTestSupport.reset();
    }

    @After
    public void tearDown() {
        MpTestSupport.closeAll();
    }

    @Test
    public void aTakenCodeIsDrawnAgain() {
        User dave = MpTestSupport.signIn("Dave");
        SDKRemoteDatabaseHelper.getSharedMatchRoomRef("11111111")
                .setValue(new MatchRoom(dave.buildPlayer(), "11111111", "game1", MpTestSupport.VARIANT, null));
        MpTestSupport.signIn("Alice");
        DrawnCodes.codes.addAll(Arrays.asList("11111111", "22222222"));
        FriendsActivity owner = MpTestSupport.open(FriendsActivity.class,
                MpTestSupport.client().getSelectOpponentsIntent(MpTestSupport.VARIANT)).get();
        owner.findViewById(R.id.tv_create_room_action).performClick();
        MpTestSupport.idle();

        assertTrue(((TextView) owner.findViewById(R.id.tv_share_room)).getText().toString().endsWith("22222222"));
        assertEquals(dave.getUid(), MpTestSupport.read(SDKRemoteDatabaseHelper.getSharedMatchRoomRef("11111111"),
                MatchRoom.class).getOwnerPlayerInfo().getUid());
        assertEquals("Alice", MpTestSupport.read(SDKRemoteDatabaseHelper.getSharedMatchRoomRef("22222222"),
                MatchRoom.class).getOwnerPlayerInfo().getPlayerName());
    }
}
