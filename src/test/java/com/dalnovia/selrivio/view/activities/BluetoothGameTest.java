package com.dalnovia.selrivio.view.activities;

import static com.dalnovia.selrivio.view.activities.BoardTouch.idle;
import static com.dalnovia.selrivio.view.activities.BoardTouch.tap;
import static com.dalnovia.selrivio.view.activities.BoardTouch.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.ParcelUuid;
import android.widget.ListView;
import android.widget.TextView;

import app.board.BluetoothGameBoard;
import app.res.DrawableIds;
import com.dalnovia.selrivio.model.GameRequestResponse;
import com.dalnovia.selrivio.model.GameResult;
import com.dalnovia.selrivio.model.OnlineModeGameState;
import com.google.gson.Gson;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

import selrivio.search.PositionTables;
import state.AppState;

/** Bluetooth play over a connected socket pair: moves go out and come back, a closed socket is a lost connection, results feed the career screen. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothGameTest {

    private static BluetoothSocket connectedSocket() throws Exception {
        BluetoothDevice peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothServerSocket server = ShadowBluetoothServerSocket.newInstance(BluetoothDevice.TRANSPORT_AUTO, false, false,
                new ParcelUuid(UUID.fromString("2b18082d-db55-43da-bc38-5b55cf787021")));
        return ((ShadowBluetoothServerSocket) Shadow.extract(server)).deviceConnected(peer);
    }

    private static GameRequestResponse readMessage(PipedInputStream in) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (in.available() == 0) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no message sent");
            Thread.sleep(20);
            idle(50);
        }
        byte[] buffer = new byte[in.available()];
        int n = in.read(buffer);
        return new Gson().fromJson(new String(buffer, 0, n, StandardCharsets.UTF_8), GameRequestResponse.class);
    }

    @Test
    public void movesTravelOverTheSocketAndAClosedSocketIsALostConnection() throws Exception {
        BluetoothSocket socket = connectedSocket();
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        PipedInputStream sent = shadow.getOutputStreamSink();
        PipedOutputStream replies = shadow.getInputStreamFeeder();
        AppState.bluetoothSocket = socket;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BluetoothGamePlayActivity.class)
                .putExtra("first_turn", 0).putExtra("player_two_name", "Peer");
        BluetoothGamePlayActivity activity =
                Robolectric.buildActivity(BluetoothGamePlayActivity.class, intent).setup().visible().get();
        waitUntil(() -> activity.gameLogic != null, 5);
        idle(2000);

        tap(activity, 0);
        GameRequestResponse mine = readMessage(sent);
        assertEquals(0, mine.toPosition());
        String reply = new Gson().toJson(new GameRequestResponse.Builder().state(OnlineModeGameState.SEND_LAST_MOVE_STATE)
                .positionFirst(PositionTables.lookupZeroBased(9)).prePosition(PositionTables.lookupZeroBased(-1))
                .opponentPosition(PositionTables.lookupZeroBased(-1)).build());
        replies.write(reply.getBytes(StandardCharsets.UTF_8));
        replies.flush();
        waitUntil(() -> activity.gameLogic.getMoveCount() == 2, 10);
        idle(1500);
        assertNotNull(activity.gameLogic.getStoneView(9));

        tap(activity, 1);
        readMessage(sent);
        replies.close();
        waitUntil(() -> activity.gameLogic.getResult() == GameResult.CONNECTION_LOST, 10);
    }

    @Test
    public void finishedGamesAreSavedAndTheCareerScreenCountsThem() throws Exception {
        database.DatabaseProvider.getInstance().getWritableDatabase().delete("bluetooth_score", null, null);
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        host.setContentView(com.dalnovia.selrivio.R.layout.activity_game_board);
        android.view.ViewGroup root = host.findViewById(com.dalnovia.selrivio.R.id.layout_rules_and_score);
        new BluetoothGameBoard(null, 1, 0, host, root, "Ann").onOpponentLeft();    // a win
        new BluetoothGameBoard(null, 1, 0, host, root, "Bob").quitGame();          // a loss
        new BluetoothGameBoard(null, 1, 0, host, root, "Cid").onConnectionLost();  // neither

        BluetoothCareerActivity career = Robolectric.buildActivity(BluetoothCareerActivity.class).setup().get();
        assertEquals("3", ((TextView) career.findViewById(DrawableIds.games_count_text)).getText().toString());
        assertEquals("1", ((TextView) career.findViewById(DrawableIds.wins_count_text)).getText().toString());
        assertEquals("1", ((TextView) career.findViewById(DrawableIds.losses_count_text)).getText().toString());
        assertEquals("1", ((TextView) career.findViewById(DrawableIds.draws_count_text)).getText().toString());
        assertEquals(4, ((ListView) career.findViewById(DrawableIds.score_list_view)).getAdapter().getCount());
    }
}
