package com.dalnovia.selrivio.view.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.board.BoardView;
import app.res.DrawableIds;
import com.dalnovia.selrivio.model.Stone;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: the radio between two devices in one process. A listening RFCOMM service is kept by
 * its UUID; a device's RFCOMM socket to that UUID is accepted by it, and the two sockets' streams are
 * joined (each end's output feeds the other's input), so both ends' own messages travel between them.
 * Also drives a board screen's touches and the main looper.
 */
final class BluetoothRadio {
    static final String HOST_ADDRESS = "00:11:22:33:44:55";
    static final String GUEST_ADDRESS = "66:77:88:99:AA:BB";

    static final Map<UUID, BluetoothServerSocket> listening = new ConcurrentHashMap<>();
    /** Every stream a join made, so a test can drop the link and the next test starts from none. */
    static final List<OutputStream> links = new ArrayList<>();

    private BluetoothRadio() {
    }

    /** The adapter on, the Bluetooth permissions granted, no service listening. */
    static BluetoothAdapter switchOn() {
        listening.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /**
     * Joins a guest's new socket to the host's end: what one writes, the other reads. The host's end
     * may already be in use, so only the guest's streams are set.
     */
    static void join(BluetoothSocket guest, BluetoothSocket host) throws IOException {
        ShadowBluetoothSocket g = Shadow.extract(guest);
        ShadowBluetoothSocket h = Shadow.extract(host);
        g.setOutputStream(new Flushing(h.getInputStreamFeeder()));
        ReflectionHelpers.setField(g, "inputStream", h.getOutputStreamSink());
        synchronized (links) {
            links.add(h.getInputStreamFeeder());
            links.add(host.getOutputStream());
        }
    }

    /** A socket pair joined as the radio joins them: [0] the host's end, [1] the guest's end. */
    static BluetoothSocket[] connectedPair() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        UUID uuid = UUID.randomUUID();
        BluetoothServerSocket server = adapter.listenUsingRfcommWithServiceRecord("test", uuid);
        BluetoothSocket guest = adapter.getRemoteDevice(HOST_ADDRESS).createRfcommSocketToServiceRecord(uuid);
        guest.connect();
        BluetoothSocket host = server.accept();
        ShadowBluetoothSocket h = Shadow.extract(host);
        h.setOutputStream(new Flushing((PipedOutputStream) host.getOutputStream()));
        return new BluetoothSocket[] {host, guest};
    }

    /**
     * Hands each write on at once: a piped stream's reader otherwise waits up to a second for a
     * write that is not flushed, where a radio's reader wakes at once.
     */
    private static final class Flushing extends PipedOutputStream {
        private final PipedOutputStream out;

        Flushing(PipedOutputStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            out.flush();
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            out.flush();
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }

    /** Closes every joined stream: each end's reader sees its input end. */
    static void dropLinks() throws IOException {
        synchronized (links) {
            for (OutputStream out : links) {
                out.close();
            }
            links.clear();
        }
    }

    @Implements(BluetoothAdapter.class)
    public static class RadioAdapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            BluetoothServerSocket server = super.listenUsingRfcommWithServiceRecord(name, uuid);
            listening.put(uuid, server);
            return server;
        }
    }

    @Implements(BluetoothDevice.class)
    public static class RadioDevice extends ShadowBluetoothDevice {
        @RealObject
        BluetoothDevice device;

        /**
         * A new socket to this device each time (the stock shadow hands out one socket, with no device),
         * reaching the service listening on the UUID: it accepts the guest, and the two ends are joined.
         */
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket mine = Shadow.newInstanceOf(BluetoothSocket.class);
            ReflectionHelpers.setField(mine, "mDevice", device);
            BluetoothServerSocket server = listening.get(uuid);
            if (server != null) {
                BluetoothDevice guest = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(GUEST_ADDRESS);
                ShadowBluetoothServerSocket shadow = Shadow.extract(server);
                join(mine, shadow.deviceConnected(guest));
            }
            return mine;
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and the worker threads run until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000; // worker threads on a slow machine
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle(100);
        }
    }

    /** A finger's tap on a point of the board, through the BoardView. */
    static void tap(GameBoardActivity activity, int point) {
        ViewGroup container = activity.findViewById(DrawableIds.board_container);
        View board = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof BoardView) {
                board = container.getChildAt(i);
            }
        }
        Stone at = activity.gameLogic.getStone(point);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at.x, at.y, 0);
            board.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(500);
    }
}
