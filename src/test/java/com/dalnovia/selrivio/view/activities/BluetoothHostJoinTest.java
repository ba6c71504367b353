package com.dalnovia.selrivio.view.activities;

import static com.dalnovia.selrivio.view.activities.BluetoothRadio.idle;
import static com.dalnovia.selrivio.view.activities.BluetoothRadio.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.util.GameModePrefs;
import com.dalnovia.selrivio.model.BluetoothConnectionResponse;
import com.dalnovia.selrivio.model.Turn;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

import state.AppState;

/** Host and join: one device listens, the other picks it from the bonded list; the handshake opens the game on both. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothRadio.RadioAdapter.class, BluetoothRadio.RadioDevice.class})
public class BluetoothHostJoinTest {
    private static final UUID SERVICE = UUID.fromString("2b18082d-db55-43da-bc38-5b55cf787021");

    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        adapter = BluetoothRadio.switchOn();
        AppState.bluetoothSocket = null;
    }

    @After
    public void tearDown() throws IOException {
        BluetoothRadio.dropLinks();
    }

    private BluetoothActivity open(String name) {
        GameModePrefs.setUserName(RuntimeEnvironment.getApplication(), name);
        return Robolectric.buildActivity(BluetoothActivity.class).setup().get();
    }

    private static void click(BluetoothActivity screen, int id) {
        screen.findViewById(id).performClick();
        idle(100);
    }

    private static boolean shows(BluetoothActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The host starts listening; returns its listening socket. */
    private BluetoothServerSocket host(BluetoothActivity screen) throws InterruptedException {
        click(screen, DrawableIds.create_room_button);
        waitUntil(() -> BluetoothRadio.listening.containsKey(SERVICE));
        return BluetoothRadio.listening.get(SERVICE);
    }

    /** Join: the bonded devices are listed, and the first is picked. */
    private static void pickHost(BluetoothActivity guestScreen) {
        click(guestScreen, DrawableIds.join_room_button);
        assertTrue(shows(guestScreen, DrawableIds.device_list_layout));
        RecyclerView list = guestScreen.findViewById(DrawableIds.device_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
    }

    @Test
    public void hostAndJoinHandshakeOpensTheGameOnBothDevices() throws Exception {
        BluetoothDevice hostDevice = adapter.getRemoteDevice(BluetoothRadio.HOST_ADDRESS);
        shadowOf(adapter).setBondedDevices(Collections.singleton(hostDevice));
        BluetoothActivity hostScreen = open("Ann");
        BluetoothActivity guestScreen = open("Bob");

        host(hostScreen);
        Intent discoverable = shadowOf(hostScreen).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
        assertEquals(180, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        assertTrue(shows(hostScreen, DrawableIds.searching_layout));

        pickHost(guestScreen);

        // the started screens are recorded for the whole application, in the order they started
        List<Intent> games = new ArrayList<>();
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                games.add(next);
            }
            return games.size() == 2;
        });
        Intent hostGame = "Bob".equals(games.get(0).getStringExtra("player_two_name")) ? games.get(0) : games.get(1);
        Intent guestGame = games.get(0) == hostGame ? games.get(1) : games.get(0);
        assertEquals(BluetoothGamePlayActivity.class.getName(), hostGame.getComponent().getClassName());
        assertEquals(BluetoothGamePlayActivity.class.getName(), guestGame.getComponent().getClassName());
        assertEquals("Bob", hostGame.getStringExtra("player_two_name"));
        assertEquals("Ann", guestGame.getStringExtra("player_two_name"));
        // one of the two moves first
        assertEquals(1, hostGame.getIntExtra("first_turn", -1) + guestGame.getIntExtra("first_turn", -1));
        assertNotNull(AppState.bluetoothSocket);
        assertTrue(AppState.bluetoothSocket.isConnected());
        // the listening socket is closed once a guest is accepted
        assertThrows(IOException.class, () -> BluetoothRadio.listening.get(SERVICE).accept());
    }

    @Test
    public void changeNameOpensTheEditorAnEmptyNameKeepsTheOldOneANewOneIsKept() {
        BluetoothActivity screen = open("Ann");
        EditText name = screen.findViewById(DrawableIds.name_edit_text);
        click(screen, DrawableIds.change_name_button);
        assertTrue(name.isShown());
        name.setText("");
        click(screen, DrawableIds.name_save_button);
        assertTrue(shows(screen, DrawableIds.main_menu_layout));
        assertEquals("Ann", GameModePrefs.getUserName(screen));
        click(screen, DrawableIds.change_name_button);
        name.setText("Bea");
        click(screen, DrawableIds.name_save_button);
        assertEquals("Bea", GameModePrefs.getUserName(screen));
        assertEquals("Bea", adapter.getName());
    }

    @Test
    public void cancelStopsTheListenerAndClosesItsSocket() throws Exception {
        BluetoothActivity hostScreen = open("Ann");
        BluetoothServerSocket server = host(hostScreen);

        click(hostScreen, DrawableIds.cancel_search_button);
        assertTrue(shows(hostScreen, DrawableIds.main_menu_layout));
        assertFalse(shows(hostScreen, DrawableIds.searching_layout));
        assertThrows(IOException.class, server::accept);

        // a guest that still gets through is dropped by the stopped listener
        ShadowBluetoothServerSocket shadow = Shadow.extract(server);
        BluetoothSocket late = shadow.deviceConnected(adapter.getRemoteDevice(BluetoothRadio.GUEST_ADDRESS));
        waitUntil(() -> !late.isConnected());
        idle(500);
        assertTrue(shadowOf(hostScreen).getNextStartedActivity().getAction().equals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE));
        assertNull(shadowOf(hostScreen).getNextStartedActivity());
        assertNull(AppState.bluetoothSocket);
    }

    private static void write(OutputStream out, BluetoothConnectionResponse message) throws IOException {
        out.write(new Gson().toJson(message).getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static BluetoothConnectionResponse read(InputStream in) throws Exception {
        waitUntil(() -> {
            try {
                return in.available() > 0;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        byte[] buffer = new byte[in.available()];
        int n = in.read(buffer);
        return new Gson().fromJson(new String(buffer, 0, n, StandardCharsets.UTF_8), BluetoothConnectionResponse.class);
    }

    /** The other end is played here by hand, with the same messages. */
    private BluetoothSocket handGuest(BluetoothActivity hostScreen) throws Exception {
        ShadowBluetoothServerSocket server = Shadow.extract(host(hostScreen));
        shadowOf(hostScreen).getNextStartedActivity();
        return server.deviceConnected(adapter.getRemoteDevice(BluetoothRadio.GUEST_ADDRESS));
    }

    /** What the hand-played guest writes, the host's socket reads. */
    private static OutputStream to(BluetoothSocket hostEnd) {
        return ((ShadowBluetoothSocket) Shadow.extract(hostEnd)).getInputStreamFeeder();
    }

    private static InputStream from(BluetoothSocket hostEnd) {
        return ((ShadowBluetoothSocket) Shadow.extract(hostEnd)).getOutputStreamSink();
    }

    private static BluetoothConnectionResponse greeting(String name) {
        return new BluetoothConnectionResponse.Builder().success(true).userName(name).appVersion(84).build();
    }

    @Test
    public void aRefusedOrBrokenHandshakeBringsTheMenuBackAndKeepsNoSocket() throws Exception {
        BluetoothActivity hostScreen = open("Ann");

        // the guest greets, then refuses
        BluetoothSocket guest = handGuest(hostScreen);
        write(to(guest), greeting("Bob"));
        BluetoothConnectionResponse reply = read(from(guest));
        assertEquals("Ann", reply.getUserName());
        assertNull(reply.getTurn());
        write(to(guest), new BluetoothConnectionResponse.Builder().success(false).userName("Bob").build());
        waitUntil(() -> shows(hostScreen, DrawableIds.main_menu_layout));
        assertFalse(guest.isConnected());

        // the guest hangs up before its greeting
        BluetoothSocket silent = handGuest(hostScreen);
        to(silent).close();
        waitUntil(() -> shows(hostScreen, DrawableIds.main_menu_layout));
        assertFalse(silent.isConnected());
        assertNull(shadowOf(hostScreen).getNextStartedActivity());

        // the host refuses the guest's greeting
        BluetoothServerSocket handHost = adapter.listenUsingRfcommWithServiceRecord("hand", SERVICE);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(BluetoothRadio.HOST_ADDRESS)));
        BluetoothActivity guestScreen = open("Bob");
        pickHost(guestScreen);
        BluetoothSocket hostEnd = handHost.accept();
        assertEquals("Bob", read(hostEnd.getInputStream()).getUserName());
        write(hostEnd.getOutputStream(), new BluetoothConnectionResponse.Builder().success(false).userName("Ann").build());
        waitUntil(() -> shows(guestScreen, DrawableIds.main_menu_layout));
        assertNull(shadowOf(guestScreen).getNextStartedActivity());
    }

    @Test
    public void aHandshakeWithNoTurnOpensTheGameWithTheHostFirst() throws Exception {
        BluetoothActivity hostScreen = open("Ann");
        BluetoothSocket guest = handGuest(hostScreen);
        write(to(guest), greeting("Cid"));
        read(from(guest));
        write(to(guest), greeting("Cid"));
        waitUntil(() -> shadowOf(hostScreen).peekNextStartedActivity() != null);
        Intent game = shadowOf(hostScreen).getNextStartedActivity();
        assertEquals("Cid", game.getStringExtra("player_two_name"));
        assertEquals(0, game.getIntExtra("first_turn", -1));
        assertTrue(guest.isConnected());
    }
}
