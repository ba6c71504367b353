package com.dalnovia.selrivio.view.activities;

import static com.dalnovia.selrivio.view.activities.BluetoothRadio.idle;
import static com.dalnovia.selrivio.view.activities.BluetoothRadio.tap;
import static com.dalnovia.selrivio.view.activities.BluetoothRadio.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.StringIds;
import app.util.ThreadPools;
import com.dalnovia.selrivio.model.GameResult;

import database.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import state.AppState;

/** Two game screens joined by a socket pair: each one's moves reach the other; leaving and a lost link end the game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothRadio.RadioAdapter.class, BluetoothRadio.RadioDevice.class})
public class BluetoothGamePlayTest {
    private BluetoothGamePlayActivity host;
    private BluetoothGamePlayActivity guest;

    @Before
    public void setUp() throws Exception {
        BluetoothRadio.switchOn();
        DatabaseProvider.getInstance().getWritableDatabase().delete("bluetooth_score", null, null);
        BluetoothSocket[] pair = BluetoothRadio.connectedPair();
        host = open(pair[0], 0, "Bob");
        guest = open(pair[1], 1, "Ann");
        // the who-starts panel closes by itself
        idle(2000);
    }

    /** A reader still waiting ends here, and its reply runs in this test, not in the next one. */
    @After
    public void tearDown() throws Exception {
        BluetoothRadio.dropLinks();
        waitUntil(() -> ((ThreadPoolExecutor) ThreadPools.cachedExecutor).getActiveCount() == 0);
        idle(1000);
    }

    /** As BluetoothActivity hands it on: the socket in AppState, the turn and the opponent's name in the intent. */
    private static BluetoothGamePlayActivity open(BluetoothSocket socket, int firstTurn, String opponent) throws Exception {
        AppState.bluetoothSocket = socket;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BluetoothGamePlayActivity.class)
                .putExtra("first_turn", firstTurn).putExtra("player_two_name", opponent);
        BluetoothGamePlayActivity screen = Robolectric.buildActivity(BluetoothGamePlayActivity.class, intent).setup().visible().get();
        waitUntil(() -> screen.gameLogic != null);
        return screen;
    }

    /** A local tap, and the move's arrival on the other screen. */
    private static void play(BluetoothGamePlayActivity mover, BluetoothGamePlayActivity other, int point) throws Exception {
        int moves = other.gameLogic.getMoveCount();
        tap(mover, point);
        waitUntil(() -> other.gameLogic.getMoveCount() == moves + 1);
        idle(500);
    }

    private static String overlayTitle(GameBoardActivity screen) {
        return ((TextView) screen.overlayContainer.findViewById(DrawableIds.result_title)).getText().toString();
    }

    /** The saved games: result code and text, oldest first. */
    private static List<String> savedResults() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = DatabaseProvider.getInstance().getReadableDatabase()
                .rawQuery("select opponent_name, game_result from bluetooth_score order by game_id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getInt(1));
            }
        }
        return rows;
    }

    @Test
    public void movesTravelBothWaysAndAMillTakesTheOpponentsPiece() throws Exception {
        assertEquals(0, host.gameLogic.getCurrentPlayer());
        assertEquals(1, guest.gameLogic.getCurrentPlayer());

        play(host, guest, 0);
        play(guest, host, 9);
        play(host, guest, 1);
        play(guest, host, 10);
        // 0, 1, 2 is a mill: the host then takes the guest's piece on 9
        tap(host, 2);
        play(host, guest, 9);

        assertEquals(5, host.gameLogic.getMoveCount());
        // one piece taken from the guest, on both boards (the counters the screens show)
        assertEquals(1, host.gameLogic.getPlayerOneRemaining());
        assertEquals(1, guest.gameLogic.getPlayerTwoScore());
        assertEquals(0, guest.gameLogic.getCurrentPlayer());
        assertEquals(GameResult.IN_PROCESS, guest.gameLogic.getResult());
    }

    @Test
    public void aGameThatEndsOnTheBoardIsSavedOnBothDevices() throws Exception {
        // twelve pieces each fill the board with no mill: the host, to move next, is blocked
        int[] hostPoints = {1, 2, 4, 6, 8, 9, 10, 12, 15, 19, 20, 23};
        int[] guestPoints = {0, 3, 5, 7, 11, 13, 14, 16, 17, 18, 21, 22};
        for (int i = 0; i < 12; i++) {
            play(host, guest, hostPoints[i]);
            play(guest, host, guestPoints[i]);
        }

        assertEquals(GameResult.PLAYER_ONE_BLOCKED, host.gameLogic.getResult());
        assertEquals(GameResult.PLAYER_TWO_BLOCKED, guest.gameLogic.getResult());
        // the guest's panel opens first: a win (1) for it, a loss (2) for the host
        assertEquals(List.of("Ann 1", "Bob 2"), savedResults());
    }

    @Test
    public void theOpponentLeavingEndsTheGameAsAWinForTheOneWhoStays() throws Exception {
        play(host, guest, 0);
        // the guest leaves while the host waits for its move
        guest.onBackPressed();
        idle(500);
        guest.overlayView.findViewById(DrawableIds.overlay_primary_button).performClick();
        waitUntil(() -> host.gameLogic.getResult() == GameResult.PLAYER_TWO_LEFT);
        idle(500);

        assertEquals(host.getString(StringIds.opponent_left), overlayTitle(host));
        assertEquals(GameResult.PLAYER_ONE_LEFT, guest.gameLogic.getResult());
        // the one who left is saved as a loss (2), the one who stayed as a win (1)
        assertEquals(List.of("Ann 2", "Bob 1"), savedResults());
    }

    @Test
    public void aLostConnectionEndsTheGameWithoutAWinner() throws Exception {
        // the guest waits for the host's first move when the link drops: its reader sees the end
        BluetoothRadio.dropLinks();
        waitUntil(() -> guest.gameLogic.getResult() == GameResult.CONNECTION_LOST);
        idle(500);

        assertEquals(guest.getString(StringIds.connection_lost), overlayTitle(guest));
        assertEquals(List.of("Ann 3"), savedResults());
        assertFalse(AppState.bluetoothSocket != null && AppState.bluetoothSocket.isConnected());
    }
}
