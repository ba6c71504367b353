package com.selrivio.sdk.client.multiplayer;

import com.selrivio.sdk.callback.GamePlayCallback;
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager;
import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.GameRoom;
import com.selrivio.sdk.entity.GameRoomV2;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.MoveData;
import com.selrivio.sdk.entity.SDKGameResultMethod;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameChannelTest {
    private final Events owner = new Events();
    private final Events joiner = new Events();
    private GamePlayManager ownerGame;
    private GamePlayManager joinerGame;
    private MatchRoom room;

    /** What the game screen hears from its GamePlayManager. */
    static class Events implements GamePlayCallback {
        final List<String> heard = new ArrayList<>();

        @Override public void onTick(long milliSeconds) { }
        @Override public void onMoveReceived(String moveData) { heard.add("move " + moveData); }
        @Override public void onMoveSent() { heard.add("sent"); }
        @Override public void opponentLeft() { heard.add("left"); }
        @Override public void opponentReady() { heard.add("ready"); }
        @Override public void onChatMessageReceived(String chatMessage) { heard.add("chat " + chatMessage); }
        @Override public void onDrawRequestDeclined() { heard.add("draw declined"); }
        @Override public void onDrawRequestReceived(SDKGameResultMethod method) { heard.add("draw " + method); }
        @Override public void onEmojiSent(EmojiChat emoji) { }
        @Override public void onEmojiReceived(EmojiChat emoji) { heard.add("emoji " + emoji); }
        @Override public void onNetworkLost() { heard.add("network lost"); }
        @Override public void onError() { heard.add("error"); }
        @Override public void quitGame() { heard.add("quit"); }

        List<String> take() {
            List<String> taken = new ArrayList<>(heard);
            heard.clear();
            return taken;
        }
    }

    /** A room as a quick match leaves it: the owner moves first, the game node is opened. */
    @Before
    public void setUp() throws Exception {
        MpTestSupport.reset();
        User bob = MpTestSupport.signIn("Bob");
        User alice = MpTestSupport.signIn("Alice");
        room = new MatchRoom(alice.buildPlayer(), "7", SDKRemoteDatabaseHelper.gameRoomTable().push().getKey(),
                MpTestSupport.VARIANT, null);
        room.setJoinerPlayerInfo(bob.buildPlayer());
        room.decideTurn(1);
        SDKRemoteDatabaseHelper.gameRoomRecord(room.getGameId()).setValue(new GameRoom());

        MultiPlayerDataCache.getInstance().setCurrentMatchRoom(com.selrivio.sdk.SdkTestSupport.context(), room);
        ownerGame = MpTestSupport.client().startGame("7", owner);
        MpTestSupport.signIn(bob);
        joinerGame = MpTestSupport.client().startGame("7", joiner);
        MpTestSupport.idle();
    }

    @After
    public void tearDown() {
        ownerGame.onDestroy();
        joinerGame.onDestroy();
        MpTestSupport.idle();
    }

    @Test
    public void movesChatDrawOffersAndLeavingReachTheOtherPlayer() {
        assertEquals(Arrays.asList("ready"), owner.take());
        assertEquals(Arrays.asList("ready"), joiner.take());
        assertTrue(ownerGame.isTossWon());
        assertFalse(joinerGame.isTossWon());

        ownerGame.sendMove("a1");
        MpTestSupport.idle();
        joinerGame.sendMove("b2");
        MpTestSupport.idle();
        assertEquals(Arrays.asList("sent", "move b2"), owner.take());
        assertEquals(Arrays.asList("move a1", "sent"), joiner.take());

        ownerGame.sendChatMessage(EmojiChat.values()[0].description());
        MpTestSupport.idle();
        ownerGame.sendChatMessage("Asking for  Draw!?");
        MpTestSupport.idle();
        joinerGame.sendChatMessage("Declined Draw  Request!!");
        MpTestSupport.idle();
        joinerGame.sendChatMessage("well played");
        MpTestSupport.idle();
        assertEquals(Arrays.asList("emoji " + EmojiChat.values()[0], "draw " + SDKGameResultMethod.DRAW_AGREE),
                joiner.take());
        assertEquals(Arrays.asList("draw declined", "chat well played"), owner.take());

        joinerGame.leaveGame();
        MpTestSupport.idle();
        assertEquals(Arrays.asList("left"), owner.take());
    }

    @Test
    public void aMoveIsTakenOnceAndAcknowledgedToItsSender() {
        owner.take();
        joiner.take();
        ownerGame.sendMove("a1");
        MpTestSupport.idle();
        GameRoomV2 sent = MpTestSupport.read(SDKRemoteDatabaseHelper.gameRoomRecord(room.getGameId()), GameRoomV2.class);
        assertTrue(sent.getCurrentMove().isAcknowledged());
        assertEquals(Arrays.asList("move a1"), joiner.take());
        assertEquals(Arrays.asList("sent"), owner.take());

        // the same move again, as a late copy of the first write: nobody takes it a second time
        sent.setCurrentMove(new MoveData("a1", room.getOwnerPlayerInfo().getUid(), false, 1));
        SDKRemoteDatabaseHelper.gameRoomRecord(room.getGameId()).setValue(sent);
        MpTestSupport.idle();
        assertEquals(new ArrayList<String>(), joiner.take());
        assertEquals(new ArrayList<String>(), owner.take());
    }
}
