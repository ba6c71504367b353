/*
 * Sets up a two-player game over Bluetooth RFCOMM, with one device hosting and the other joining,
 * then hands the open socket to the game screen. Hosting makes the device discoverable and runs
 * runServerListen on a pooled thread. Joining lists bonded devices and runs runClientConnect
 * against the one picked. Each worker posts its outcome to a MutableLiveData that a main-thread
 * callback observes; the callback reads the opponent's name and turn and starts
 * BluetoothGamePlayActivity. connectionState is shared between the UI thread and the workers,
 * whose loops continue only while it keeps the value they started under, so the cancel buttons
 * stop them by resetting it to 1.
 */
package com.dalnovia.selrivio.view.activities;

import com.google.gson.Gson;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnovia.selrivio.model.BluetoothConnectionResponse;
import com.dalnovia.selrivio.model.Turn;
import com.skyfishjy.library.RippleBackground;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import com.dalnovia.selrivio.view.adapters.DeviceListAdapter;
import analytics.Analytics;
import com.dalnovia.selrivio.view.util.BluetoothPermissions;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import state.AppState;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.GameModePrefs;
import app.util.ThreadPools;

public class BluetoothActivity extends BaseGameActivity {
    /**
     * Set by connectToDevice before the client worker starts; runClientConnect reads it from the
     * pooled thread.
     */
    private BluetoothDevice remoteDevice;
    /** The host's listening socket while it waits; cancel closes it, which ends the blocking accept. */
    private volatile BluetoothServerSocket listenSocket;
    // 1 = idle, 2 = discoverable (hosting), 3 = device list shown, 4 = connecting to a device
    private volatile int connectionState = 1;
    /**
     * Replaced only when a connect result carries a non-null turn, so a result without one keeps
     * whatever value was here before.
     */
    private Turn turn = Turn.FIRST_TURN;
    private String localUserName;
    /**
     * Filled from the connect result just before startBluetoothGame passes it on as
     * "player_two_name".
     */
    private String opponentName;

    /**
     * Continues the action that had to wait for Bluetooth to be switched on: 999 comes from the
     * join button and 998 from the host button. If the user declines, neither action runs here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 999) {
                startJoining();
            } else if (requestCode == 998) {
                startDiscoverable();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_bluetooth);
        // Runs before any view is wired, so without permissions the screen closes with no
        // listeners attached.
        if (!BluetoothPermissions.isGranted()) {
            finish();
            return;
        }

        UiHelper.initContainer(this, (ViewGroup) findViewById(DrawableIds.container_layout));

        Analytics.logScreen("BluetoothModeScreen");
        EditText nameEditText = findViewById(DrawableIds.name_edit_text);
        nameEditText.getBackground().mutate().setColorFilter(getResources().getColor(ColorIds.name_field_tint), PorterDuff.Mode.SRC_ATOP);

        AppUtils.applyBoldFontToTextView((TextView) findViewById(DrawableIds.create_room_button), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(DrawableIds.change_name_button), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(DrawableIds.career_button), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(DrawableIds.join_room_button), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(DrawableIds.bluetooth_settings_button), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(DrawableIds.settings_hint_text), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(DrawableIds.bluetooth_settings_link), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(DrawableIds.settings_note_text), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(DrawableIds.screen_title_text), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(DrawableIds.name_save_button), this);

        RecyclerView recyclerView = findViewById(DrawableIds.device_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(BluetoothActivity.this));

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returning here leaves every button without a listener, so the click handlers below can
        // assume getDefaultAdapter() is non-null.
        if (bluetoothAdapter == null) {
            findViewById(DrawableIds.no_bluetooth_text).setVisibility(View.VISIBLE);
            findViewById(DrawableIds.main_menu_layout).setVisibility(View.GONE);
            return;
        }

        localUserName = GameModePrefs.getUserName(this);
        // Fallback chain: the saved name, then the adapter's name, then a fixed text. An empty
        // saved name counts as missing.
        if (localUserName == null || localUserName.equals("")) {
            localUserName = bluetoothAdapter.getName();
        }
        if (localUserName == null) {
            localUserName = "Not Available";
        }

        findViewById(DrawableIds.change_name_button).setOnClickListener(this::onNameButtonClick);
        findViewById(DrawableIds.career_button).setOnClickListener(this::openCareerScreen);
        findViewById(DrawableIds.create_room_button).setOnClickListener(this::onHostButtonClick);
        findViewById(DrawableIds.join_room_button).setOnClickListener(this::onJoinButtonClick);
        findViewById(DrawableIds.cancel_search_button).setOnClickListener(this::onCancelSearchClick);
        findViewById(DrawableIds.bluetooth_settings_button).setOnClickListener(this::onSettingsButtonClick);
        findViewById(DrawableIds.bluetooth_settings_link).setOnClickListener(this::onSettingsLinkClick);
        findViewById(DrawableIds.cancel_join_button).setOnClickListener(this::onCancelWaitingClick);

        // Paired with clearKeepScreenOn in onStop.
        keepScreenOn();
    }

    @Override
    public void onResume() {
        super.onResume();
        keepScreenOn();
        // State 3 means the device list was showing, so the bonded list is rebuilt on every
        // return, for example after pairing in the system Bluetooth settings. It also runs after
        // the enable prompt from the join button, since that button sets state 3 first.
        if (connectionState == 3) {
            startJoining();
        }
    }

    @Override
    public void onStop() {
        clearKeepScreenOn();
        super.onStop();
    }

    @Override
    public View getOverlayView() {
        return findViewById(DrawableIds.root_view);
    }

    /**
     * Closes the socket left by an earlier game before a new host or join attempt. Errors are
     * recorded and swallowed, and the static field is not cleared.
     */
    private void closeActiveSocket() {
        try {
            if (AppState.bluetoothSocket != null) {
                AppState.bluetoothSocket.close();
            }
        } catch (Exception e) {
            CrashReporter.recordException("BluetoothActivity", e);
        }
    }

    /**
     * Called by DeviceListAdapter when a bonded device is tapped. State 4 is what keeps the first
     * read loop in runClientConnect running.
     */
    private void connectToDevice(BluetoothDevice device) {
        connectionState = 4;
        remoteDevice = device;
        findViewById(DrawableIds.searching_layout).setVisibility(View.VISIBLE);
        findViewById(DrawableIds.device_list_layout).setVisibility(View.GONE);
        ((RippleBackground) findViewById(DrawableIds.ripple_background)).stopRippleAnimation();
        findViewById(DrawableIds.main_menu_layout).setVisibility(View.GONE);

        MutableLiveData<Pair<Boolean, BluetoothConnectionResponse>> future = new MutableLiveData<>();
        // With this activity as lifecycle owner, the callback runs on the main thread and only
        // while the activity is started; a value posted while it is stopped arrives on return.
        future.observe(this, this::onClientConnectResult);
        ThreadPools.cachedExecutor.execute(() -> runClientConnect(future));
    }

    private void keepScreenOn() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            CrashReporter.recordException("BluetoothActivity", e);
        }
    }

    private void onClientConnectResult(Pair<Boolean, BluetoothConnectionResponse> result) {
        try {
            findViewById(DrawableIds.searching_layout).setVisibility(View.GONE);
            ((RippleBackground) findViewById(DrawableIds.ripple_background)).stopRippleAnimation();
            // On success result.second is the host's reply carrying the turn this device chose for
            // itself.
            if (result != null && result.first) {
                opponentName = result.second.getUserName();
                if (result.second.getTurn() != null) {
                    turn = result.second.getTurn();
                }
                startBluetoothGame();
            } else {
                connectionState = 1;
                findViewById(DrawableIds.main_menu_layout).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while applying the result is treated like a failed connection and brings
            // the menu back.
            CrashReporter.recordException("BluetoothActivity", e);
            connectionState = 1;
            findViewById(DrawableIds.main_menu_layout).setVisibility(View.VISIBLE);
        }
    }

    // Client side: send our name, wait for the host's reply, then pick the turn order and send it back.
    private void runClientConnect(MutableLiveData<Pair<Boolean, BluetoothConnectionResponse>> future) {
        // Ownership flag: once the socket is stored in AppState, the finally block must leave it
        // open.
        BluetoothSocket socket = null;
        boolean socketKept = false;
        try {
            // This UUID must match the one the host listens on in runServerListen.
            socket = remoteDevice.createRfcommSocketToServiceRecord(UUID.fromString("2b18082d-db55-43da-bc38-5b55cf787021"));
            socket.connect();
            InputStream inputStream = socket.getInputStream();
            OutputStream outputStream = socket.getOutputStream();
            BluetoothConnectionResponse requestResponse = new BluetoothConnectionResponse.Builder()
                    .success(true)
                    .userName(localUserName)
                    .appVersion(84)
                    .build();
            // First message: success, name and appVersion only; no turn has been chosen yet.
            outputStream.write(new Gson().toJson(requestResponse).getBytes());

            byte[] buffer = new byte[1024];
            int mRecognizedBytes = 0;

            // Only the bytes of one successful read are parsed, at most 1024. A zero count retries
            // while still connecting; -1 ends the loop and takes the failure branch below. A
            // cancel is seen only after a read returns, because read blocks.
            while (connectionState == 4 && mRecognizedBytes == 0) {
                try {
                    mRecognizedBytes = inputStream.read(buffer);
                } catch (IOException e) {
                    CrashReporter.recordException("BluetoothActivity", e);
                    break;
                }
            }

            if (mRecognizedBytes > 0 && connectionState == 4) {
                byte[] resultBuff = new byte[mRecognizedBytes];
                System.arraycopy(buffer, 0, resultBuff, 0, mRecognizedBytes);
                String js = new String(resultBuff, "UTF-8");
                BluetoothConnectionResponse response = new Gson().fromJson(js, BluetoothConnectionResponse.class);
                // Stays null when the host reports appVersion 0 or less; the result then carries
                // no turn and the callback keeps the current one.
                Turn clientTurn = null;
                if (response != null && response.isSuccess()) {
                    if (response.getAppVersion() > 0) {
                        SecureRandom random = new SecureRandom();
                        // The two sides always get opposite turns. For example, nextInt returning
                        // 42 gives 42 % 2 == 0, so this device goes first and the host is told
                        // SECOND_TURN.
                        if (random.nextInt(100) % 2 == 0) {
                            clientTurn = Turn.FIRST_TURN;
                            requestResponse.setTurn(Turn.SECOND_TURN);
                        } else {
                            clientTurn = Turn.SECOND_TURN;
                            requestResponse.setTurn(Turn.FIRST_TURN);
                        }
                    }
                    // Second message: the same fields plus the host's turn, which the host reads
                    // in its second read.
                    outputStream.write(new Gson().toJson(requestResponse).getBytes());

                    // The host's reply is reused to carry this device's own turn, which the
                    // callback reads.
                    // No agreed turn leaves the message's own (unset) turn, which reads back as null.
                    if (clientTurn != null) {
                        response.setTurn(clientTurn);
                    }
                    AppState.bluetoothSocket = socket;
                    socketKept = true;
                    future.postValue(new Pair<>(true, response));
                } else {
                    future.postValue(new Pair<>(false, null));
                }
            } else {
                future.postValue(new Pair<>(false, null));
            }
        } catch (Exception e) {
            CrashReporter.recordException("BluetoothActivity", e);
            future.postValue(new Pair<>(false, null));
        } finally {
            // Runs on every path that did not hand the socket to AppState, including exceptions.
            if (!socketKept && socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    CrashReporter.recordException("BluetoothActivity", e);
                }
            }
        }
    }

    private void onNameButtonClick(View v) {
        showNameEditor();
    }

    private void openCareerScreen(View v) {
        Intent intent = new Intent(this, BluetoothCareerActivity.class);
        startActivity(intent);
    }

    /**
     * If Bluetooth is off, the system prompt is shown and onActivityResult starts hosting with
     * code 998.
     */
    private void onHostButtonClick(View v) {
        closeActiveSocket();
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            startDiscoverable();
        } else {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 998);
        }
        Analytics.logEvent("CreateRoomClick", "CreateRoomClick", "CreateRoomClick");
    }

    private void onJoinButtonClick(View v) {
        closeActiveSocket();
        // Set before the enable prompt so that onResume opens the device list when the prompt
        // closes.
        connectionState = 3;
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            startJoining();
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 999);
        }
        Analytics.logEvent("JoinRoomClick", "JoinRoomClick", "JoinRoomClick");
    }

    /**
     * Resetting the state stops a waiting worker; closing the listening socket ends its blocking
     * accept at once.
     */
    private void onCancelSearchClick(View v) {
        connectionState = 1;
        closeListenSocket();
        closeActiveSocket();
        ((RippleBackground) findViewById(DrawableIds.ripple_background)).stopRippleAnimation();
        findViewById(DrawableIds.searching_layout).setVisibility(View.GONE);
        findViewById(DrawableIds.main_menu_layout).setVisibility(View.VISIBLE);
    }

    private void onSettingsButtonClick(View v) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    private void onSettingsLinkClick(View v) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    /**
     * Leaving state 3 stops onResume from reopening the device list.
     */
    private void onCancelWaitingClick(View v) {
        connectionState = 1;
        findViewById(DrawableIds.device_list_layout).setVisibility(View.GONE);
        findViewById(DrawableIds.main_menu_layout).setVisibility(View.VISIBLE);
    }

    private void startDiscoverable() {
        // State 2 is the condition runServerListen loops on.
        connectionState = 2;
        findViewById(DrawableIds.searching_layout).setVisibility(View.VISIBLE);
        findViewById(DrawableIds.main_menu_layout).setVisibility(View.GONE);
        ((RippleBackground) findViewById(DrawableIds.ripple_background)).startRippleAnimation();
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 180);
        startActivity(discoverableIntent);
        // Taken when discoverability is requested, so the listen timeout in runServerListen counts
        // from this moment.
        long requestTime = System.currentTimeMillis();
        MutableLiveData<Pair<Boolean, BluetoothConnectionResponse>> future = new MutableLiveData<>();
        future.observe(this, this::onServerConnectResult);
        ThreadPools.cachedExecutor.execute(() -> runServerListen(requestTime, future));
    }

    private void onServerConnectResult(Pair<Boolean, BluetoothConnectionResponse> result) {
        try {
            ((RippleBackground) findViewById(DrawableIds.ripple_background)).stopRippleAnimation();
            findViewById(DrawableIds.searching_layout).setVisibility(View.GONE);
            // Unlike the client callback, the main menu is shown on both branches; on success the
            // game screen covers it.
            if (result != null && result.first) {
                opponentName = result.second.getUserName();
                if (result.second.getTurn() != null) {
                    turn = result.second.getTurn();
                }
                startBluetoothGame();
            } else {
                connectionState = 1;
            }
            findViewById(DrawableIds.main_menu_layout).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CrashReporter.recordException("BluetoothActivity", e);
            connectionState = 1;
            findViewById(DrawableIds.main_menu_layout).setVisibility(View.VISIBLE);
        }
    }

    private void startBluetoothGame() {
        // Reset first so that coming back from the game does not reopen the device list in
        // onResume.
        connectionState = 1;
        Intent intent = new Intent(this, BluetoothGamePlayActivity.class);
        // The game screen receives 0 when this device goes first and 1 for any other turn.
        if (turn == Turn.FIRST_TURN) {
            intent.putExtra("first_turn", 0);
        } else {
            intent.putExtra("first_turn", 1);
        }
        intent.putExtra("player_two_name", opponentName);
        intent.putExtra("beating_points", 0);
        // The menu is restored before launching, so it is what shows when the game screen closes.
        findViewById(DrawableIds.main_menu_layout).setVisibility(View.VISIBLE);
        findViewById(DrawableIds.searching_layout).setVisibility(View.GONE);
        ((RippleBackground) findViewById(DrawableIds.ripple_background)).stopRippleAnimation();
        findViewById(DrawableIds.device_list_layout).setVisibility(View.GONE);
        startActivity(intent);
        Analytics.logEvent("BluetoothGameStarted", "BluetoothGameStarted", "BluetoothGameStarted");
    }

    // Host side: accept one client, answer its greeting with our name, then read the turn order it chose.
    private void runServerListen(long requestTime, MutableLiveData<Pair<Boolean, BluetoothConnectionResponse>> future) {
        // Ownership flag: true only when the client's second message reports success, which is the
        // case where the socket stays in AppState.
        BluetoothSocket socket = null;
        boolean socketKept = false;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The service name and UUID are what the client's createRfcommSocketToServiceRecord
            // looks up.
            BluetoothServerSocket serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("Align it", UUID.fromString("2b18082d-db55-43da-bc38-5b55cf787021"));
            listenSocket = serverSocket;
            // Ends when a client is accepted, the state leaves 2 through cancel, or accept times out.
            // accept blocks, so the state is checked only after it returns.
            while (connectionState == 2 && socket == null) {
                socket = serverSocket.accept((int) Math.max(1L, 180000L - (System.currentTimeMillis() - requestTime)));
                if (socket != null) {
                    // Closing the server socket after the first client means only one connection
                    // is ever accepted.
                    serverSocket.close();
                } else if (System.currentTimeMillis() - requestTime > 180000L) {
                    connectionState = 1;
                }
            }

            boolean bClientConnect = false;
            // If the user cancelled while accept was blocked, the accepted socket is dropped here
            // and closed in finally.
            if (socket != null && connectionState == 2) {
                InputStream inputStream = socket.getInputStream();
                OutputStream outputStream = socket.getOutputStream();
                // Stored before the handshake ends; if the handshake fails, finally closes it.
                AppState.bluetoothSocket = socket;
                byte[] buffer = new byte[1024];
                int mRecognizedBytes = 0;
                boolean waitForData = true;
                // Unlike the client loop there is no state check; it leaves on a count, on the end
                // of the stream (-1, the guest hung up) or on an IOException.
                while (waitForData) {
                    try {
                        mRecognizedBytes = inputStream.read(buffer);
                        if (mRecognizedBytes != 0) {
                            waitForData = false;
                        }
                    } catch (IOException e) {
                        CrashReporter.recordException("BluetoothActivity", e);
                        break;
                    }
                }

                if (mRecognizedBytes > 0) {
                    byte[] resultBuff = new byte[mRecognizedBytes];
                    System.arraycopy(buffer, 0, resultBuff, 0, mRecognizedBytes);
                    String js = new String(resultBuff, "UTF-8");
                    BluetoothConnectionResponse response = new Gson().fromJson(js, BluetoothConnectionResponse.class);
                    // This local shadows the field and holds the name from the client's first
                    // message.
                    String opponentName = response.getUserName();
                    // Reply with this device's name and no turn; the client chooses the turn order
                    // after reading it.
                    BluetoothConnectionResponse requestResponse = new BluetoothConnectionResponse.Builder()
                            .success(true)
                            .appVersion(84)
                            .userName(localUserName)
                            .build();
                    byte[] bytes = new Gson().toJson(requestResponse).getBytes();
                    Turn clientTurn = null;

                    try {
                        outputStream.write(bytes);
                        waitForData = true;
                        // The second read waits for the client's choice of turn order.
                        while (waitForData) {
                            try {
                                mRecognizedBytes = inputStream.read(buffer);
                                if (mRecognizedBytes != 0) {
                                    waitForData = false;
                                }
                            } catch (IOException e) {
                                CrashReporter.recordException("BluetoothActivity", e);
                                break;
                            }
                        }

                        if (mRecognizedBytes > 0) {
                            byte[] resultBuff2 = new byte[mRecognizedBytes];
                            System.arraycopy(buffer, 0, resultBuff2, 0, mRecognizedBytes);
                            String js2 = new String(resultBuff2, "UTF-8");
                            BluetoothConnectionResponse response2 = new Gson().fromJson(js2, BluetoothConnectionResponse.class);
                            // The second message decides both the success flag and whether the
                            // socket is kept. Its turn is the one the client assigned to this
                            // host, the opposite of the one it kept.
                            if (response2 != null) {
                                bClientConnect = response2.isSuccess() && connectionState == 2;
                                socketKept = bClientConnect;
                                clientTurn = response2.getTurn();
                                opponentName = response2.getUserName();
                            }
                        }
                    } catch (IOException e) {
                        CrashReporter.recordException("BluetoothActivity", e);
                    }

                    // The first message object is reused to carry the name and turn that
                    // onServerConnectResult reads.
                    response.setUserName(opponentName);
                    // No agreed turn leaves the message's own (unset) turn, which reads back as null.
                    if (clientTurn != null) {
                        response.setTurn(clientTurn);
                    }
                    Pair<Boolean, BluetoothConnectionResponse> result = new Pair<>(bClientConnect, response);
                    future.postValue(result);
                } else {
                    future.postValue(new Pair<>(false, null));
                }
            } else {
                future.postValue(new Pair<>(false, null));
            }
        } catch (Exception e) {
            // Covers failures before any socket exists, such as listen failing.
            future.postValue(new Pair<>(false, null));
        } finally {
            closeListenSocket();
            if (!socketKept && socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void closeListenSocket() {
        BluetoothServerSocket serverSocket = listenSocket;
        listenSocket = null;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                CrashReporter.recordException("BluetoothActivity", e);
            }
        }
    }

    /**
     * Lists only devices already bonded and starts no discovery scan, so an unpaired host never
     * appears. An empty set gives an empty list. A new adapter is built on each call.
     */
    private void showBondedDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        ArrayList<BluetoothDevice> deviceList = new ArrayList<>(pairedDevices);
        DeviceListAdapter adapter = new DeviceListAdapter(this, deviceList, this::connectToDevice);
        RecyclerView recyclerView = findViewById(DrawableIds.device_recycler_view);
        recyclerView.setAdapter(adapter);
    }

    private void onNameConfirmed(EditText nameEditText, View v) {
        // Empty text keeps the current name. A new name also renames the adapter and is saved, and
        // onCreate reads the saved name first.
        if (nameEditText.getText() != null && !nameEditText.getText().toString().equals("")) {
            localUserName = nameEditText.getText().toString();
            BluetoothAdapter.getDefaultAdapter().setName(localUserName);
            GameModePrefs.setUserName(this, localUserName);
        }
        findViewById(DrawableIds.name_edit_layout).setVisibility(View.GONE);
        findViewById(DrawableIds.main_menu_layout).setVisibility(View.VISIBLE);
    }

    private void onNameCancelled(View v) {
        findViewById(DrawableIds.name_edit_layout).setVisibility(View.GONE);
        findViewById(DrawableIds.main_menu_layout).setVisibility(View.VISIBLE);
    }

    private void startJoining() {
        // Shared by the join button, onActivityResult and onResume. It always rebuilds the list
        // from the current bonded devices.
        connectionState = 3;
        findViewById(DrawableIds.main_menu_layout).setVisibility(View.GONE);
        findViewById(DrawableIds.device_list_layout).setVisibility(View.VISIBLE);
        showBondedDevices();
    }

    private void showNameEditor() {
        findViewById(DrawableIds.name_edit_layout).setVisibility(View.VISIBLE);
        findViewById(DrawableIds.main_menu_layout).setVisibility(View.GONE);
        EditText nameEditText = findViewById(DrawableIds.name_edit_text);
        nameEditText.setText(localUserName);
        // The listeners are set again each time the editor opens; the save lambda captures this
        // EditText.
        findViewById(DrawableIds.name_save_button).setOnClickListener(v -> onNameConfirmed(nameEditText, v));
        findViewById(DrawableIds.name_cancel_button).setOnClickListener(this::onNameCancelled);
    }

    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
