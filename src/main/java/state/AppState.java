/*
 * The Bluetooth connection shared between screens: BluetoothActivity sets the socket it connected,
 * the game screen plays over it, and the game clears it when the connection ends.
 */
package state;

import android.bluetooth.BluetoothSocket;

public abstract class AppState {
    public static BluetoothSocket bluetoothSocket;
}
