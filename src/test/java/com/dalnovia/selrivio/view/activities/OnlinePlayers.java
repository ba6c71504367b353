package com.dalnovia.selrivio.view.activities;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalnovia.selrivio.R;
import com.google.firebase.database.FirebaseDatabase;
import com.selrivio.sdk.client.multiplayer.MultiPlayerDataCache;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.entity.GameRoom;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.UUID;

import app.board.BoardView;
import app.board.GameBoard;

import static org.robolectric.Shadows.shadowOf;

/**
 * Two players on the in-memory database: each screen keeps the player who was signed in when it
 * opened, so signing the other player in between two screens gives two SDK clients in one process.
 */
final class OnlinePlayers {
    private OnlinePlayers() {
    }

    static void emptyDatabase() {
        FirebaseDatabase.getInstance().getReference().setValue(null);
        MultiPlayerDataCache.getInstance().setCurrentMatchRoom(RuntimeEnvironment.getApplication(), null);
    }

    /** A player of the current app version, signed in on this device and on the server. */
    static User signIn(String name) {
        User user = new User.Builder().uid(UUID.randomUUID().toString()).playerName(name)
                .searchKey(name.toLowerCase()).playerImg("player_icons/icon1.png")
                .playerType(User.GOOGLE_PLAYER).sdkVersion(72).build();
        SDKRemoteDatabaseHelper.playerRecord(user.getUid()).set(user);
        return signIn(user);
    }

    static User signIn(User user) {
        SignInHelper.saveUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** A found match as the match making leaves it: owner moves first, the game node is open. */
    static MatchRoom match(User owner, User joiner) {
        MatchRoom room = new MatchRoom(owner.buildPlayer(), "40213377",
                SDKRemoteDatabaseHelper.gameRoomTable().push().getKey(), 1, null);
        room.setJoinerPlayerInfo(joiner.buildPlayer());
        room.decideTurn(1);
        SDKRemoteDatabaseHelper.gameRoomRecord(room.getGameId()).setValue(new GameRoom());
        MultiPlayerDataCache.getInstance().setCurrentMatchRoom(RuntimeEnvironment.getApplication(), room);
        return room;
    }

    /** The online game screen of this player, as the dashboard starts it. */
    static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Closes the screens a test opened, so that their game channels stop listening. */
    static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    static OnlineGamePlayActivity open(User player, MatchRoom room, int requestCode) {
        signIn(player);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineGamePlayActivity.class);
        intent.putExtra("match_room_id", room.getRoomId());
        intent.putExtra("extra_request_code", requestCode);
        org.robolectric.android.controller.ActivityController<OnlineGamePlayActivity> screen =
                Robolectric.buildActivity(OnlineGamePlayActivity.class, intent).setup();
        opened.add(screen);
        OnlineGamePlayActivity game = screen.get();
        // the board joins the room once it has been measured, while this player is still signed in
        for (int i = 0; i < 50 && game.gameLogic == null; i++) {
            idleFor(20);
        }
        return game;
    }

    /** Touches a point of the board as the player's finger would (down and up). */
    static void touch(GameBoardActivity screen, int position) {
        drag(screen, position, position);
    }

    /** Puts the finger down on one point and lifts it on another. */
    static void drag(GameBoardActivity screen, int from, int to) {
        GameBoard board = (GameBoard) screen.gameLogic;
        BoardView view = boardView(screen);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                board.getStone(from).x, board.getStone(from).y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                board.getStone(to).x, board.getStone(to).y, 0));
        idleFor(3000);
    }

    static BoardView boardView(GameBoardActivity screen) {
        ViewGroup frame = (FrameLayout) screen.findViewById(R.id.board_container);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof BoardView) {
                return (BoardView) frame.getChildAt(i);
            }
        }
        throw new AssertionError("no board view");
    }

    static void idle() {
        idleFor(0);
    }

    /**
     * Runs the main looper's tasks one by one up to the given time ahead. (The looper's own idle
     * lets the turn bars' long view animations carry the clock to their end.)
     */
    static void idleFor(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        int guard = 0;
        for (Duration next = looper.getNextScheduledTaskTime(); !next.isZero() && next.toMillis() <= end;
                next = looper.getNextScheduledTaskTime()) {
            if (++guard > 200000) throw new AssertionError("tasks without end at " + next);
            looper.runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
    }
}
