package com.selrivio.sdk.client.multiplayer;

import com.selrivio.sdk.client.multiplayer.friends.room.create.InvitationRoomCreator;
import com.selrivio.sdk.client.multiplayer.friends.room.create.InvitationRoomCreatorCallback;
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager;
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationRoomJoiner;
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationRoomJoinerCallback;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The inviter chooses who moves first (1 the inviter, 2 the friend, -1 at random); the game channel
 * gives the first move to that player on both devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TurnChoiceTest {
    private User alice;
    private User bob;

    @Before
    public void setUp() throws Exception {
        MpTestSupport.reset();
        bob = MpTestSupport.signIn("Bob");
        alice = MpTestSupport.signIn("Alice");
    }

    /** The room as both players hold it once the friend has joined: [inviter's, friend's]. */
    private MatchRoom[] meet(int firstTurn) {
        MatchRoom[] rooms = new MatchRoom[2];
        new InvitationRoomCreator(MpTestSupport.VARIANT, alice.buildPlayer(), bob.buildPlayer(), new InvitationRoomCreatorCallback() {
            @Override public void onFail() { }
            @Override public void opponentJoined(MatchRoom room) { rooms[0] = room; }
            @Override public void opponentOldApp(MatchRoom room) { }
            @Override public void roomExpired() { }
        }).createRoom(firstTurn);
        MpTestSupport.idle();
        MatchRoom invitation = new MatchRoom(alice.buildPlayer(), alice.getUid(), null, MpTestSupport.VARIANT, null);
        new InvitationRoomJoiner(MpTestSupport.VARIANT, bob.buildPlayer(), new InvitationRoomJoinerCallback() {
            @Override public void startGame(MatchRoom room) { rooms[1] = room; }
            @Override public void onFail() { }
        }).joinRoom(invitation);
        MpTestSupport.idle();
        return rooms;
    }

    private boolean tossWon(MatchRoom room, User player) {
        MpTestSupport.signIn(player);
        MultiPlayerDataCache.getInstance().setCurrentMatchRoom(com.selrivio.sdk.SdkTestSupport.context(), room);
        GamePlayManager game = MpTestSupport.client().startGame(room.getRoomId(), new GameChannelTest.Events());
        boolean won = game.isTossWon();
        game.onDestroy();
        return won;
    }

    @Test
    public void theChosenPlayerMovesFirst() {
        MatchRoom[] rooms = meet(2);
        assertEquals(2, rooms[0].getFirstTurn());
        assertEquals(2, rooms[1].getFirstTurn());
        assertFalse(tossWon(rooms[0], alice));
        assertTrue(tossWon(rooms[1], bob));

        rooms = meet(1);
        assertTrue(tossWon(rooms[0], alice));
        assertFalse(tossWon(rooms[1], bob));
    }

    @Test
    public void aRandomChoiceGivesTheFirstMoveToExactlyOnePlayer() {
        MatchRoom[] rooms = meet(-1);
        assertEquals(rooms[0].getFirstTurn(), rooms[1].getFirstTurn());
        assertTrue(tossWon(rooms[0], alice) != tossWon(rooms[1], bob));
    }
}
