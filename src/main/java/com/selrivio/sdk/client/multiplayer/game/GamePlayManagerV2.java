/*
 * Keeps a two-player turn-based match in sync through one Firebase Realtime Database node: both
 * sides write the whole room object and react to each change in onDataChange. The first-turn
 * player seeds the room in startGame, the other side adds its own player info, and once both are
 * present the opponent is reported ready and a turn timer starts. A move carries a running number
 * and an acknowledged flag: the sender writes it unacknowledged, the receiver sets the flag and
 * writes it back, and the sender's listener sees the ack. Three countdowns cover own turn,
 * opponent turn and the ack wait, and their expiry either quits or runs a reachability probe to
 * choose between opponent-left and network-lost. The teardown handlers take mCallback and clear it
 * before cleanup, so events that come after find no callback to notify.
 */
package com.selrivio.sdk.client.multiplayer.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selrivio.sdk.callback.GamePlayCallback;
import com.selrivio.sdk.client.multiplayer.quickmatch.joiner.QuickMatchRoomJoiner;
import com.selrivio.sdk.dao.PlayerDao;
import com.selrivio.sdk.entity.ChatData;
import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.GameRoomV2;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.MoveData;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.SDKGameResultMethod;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.CustomThreadPoolExecutor;
import com.selrivio.sdk.utils.PrefDao;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKNetworkHelper;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;
import java.util.TimerTask;

public class GamePlayManagerV2 implements ValueEventListener, GamePlayManager {
    /**
     * Receiver of game events; set to null on teardown, and most paths check it before calling.
     */
    private GamePlayCallback mCallback;
    private final MatchRoom mMatchRoom;
    /**
     * Last room state this side accepted; null until startGame seeds it or onDataChange adopts a
     * snapshot, and its current move number is the base for judging the next incoming move.
     */
    private GameRoomV2 mGameRoom;
    //Current Player
    private final String mPlayerId;
    /**
     * One-shot join timeout; while it is non-null, startWaitingTimer does not schedule a second
     * one.
     */
    private Timer waitingTimer;
    /**
     * Set once both player infos are in the room; switches onDataChange from join handling to move
     * and chat handling.
     */
    private boolean isOpponentReady;
    /**
     * Set by the caller; suppresses the opponentLeft and onError callbacks and the leave write in
     * onDestroy.
     */
    private boolean isGameFinished = false;
    private final Activity mActivity;
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Each start method cancels all three first, so at most one of these counts down at a time.
     */
    private CountDownTimer myMoveWaitingTimer, opponentMoveWaitingTimer, myMoveAckTimer;
    /**
     * gameRef is the live node; expiredGameRef holds the node after leaveGame wrote an inactive
     * room, so destroyRoomImmediately can still delete it.
     */
    private DatabaseReference gameRef, expiredGameRef;

    /**
     * The listener is attached at once, so onDataChange can fire before startGame; the receiver is
     * only created here and registered in onStart.
     */
    public GamePlayManagerV2(Activity activity, String playerId, MatchRoom room, GamePlayCallback callback) {
        mPlayerId = playerId;
        mMatchRoom = room;
        mCallback = callback;
        mActivity = activity;
        gameRef = SDKRemoteDatabaseHelper.gameRoomRecord(room.getGameId());
        gameRef.addValueEventListener(this);
        networkChangeReceiver = new NetworkChangeReceiver();
    }

    /**
     * The probe runs on the pool executor and its result is posted to the main executor, so the
     * handlers run on the main thread. Reachable means the silence is blamed on the opponent,
     * unreachable on the local network; the tag marks which timer or state asked.
     */
    private void checkNetworkForOpponentLeft(final String tag) {
        try {
            CustomThreadPoolExecutor.threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean isConnected = SDKNetworkHelper.isGoogleAvailable();
                    CustomThreadPoolExecutor.mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isConnected) {
                                SDKAnalyticsCommon.sendEvent(mActivity, "SDK_ConnectionLost", tag + "_checkNetwork_Connected", "checkNetwork_Connected");
                                handleOpponentLeft();
                            } else {
                                SDKAnalyticsCommon.sendEvent(mActivity, "SDK_ConnectionLost", tag + "_checkNetwork_NotConnected", "checkNetwork_NotConnected");
                                handleNetworkLost();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            SDKLoggingHelper.logException(GamePlayManagerV2.class.getSimpleName(), e);
        }
    }

    /**
     * Writing null deletes the node. The listener is removed first so the deletion does not come
     * back as a null snapshot; with no mGameRoom nothing is written and gameRef stays set. With
     * gameRef already null, the node left by leaveGame is deleted instead.
     */
    private void destroyRoomImmediately() {
        if (gameRef != null) {
            gameRef.removeEventListener(this);
            if (mGameRoom != null) {
                gameRef.setValue(null);
                gameRef = null;
            }
        } else if (expiredGameRef != null) {
            expiredGameRef.setValue(null);
            expiredGameRef = null;
        }
        removeListeners();
    }

    /**
     * Reports onNetworkLost even after the game is finished, unlike the two handlers below.
     */
    private void handleNetworkLost() {
        GamePlayCallback callback = mCallback;
        mCallback = null;
        destroyRoomImmediately();
        if (callback != null) {
            callback.onNetworkLost();
        }
    }

    /**
     * The callback is taken before cleanup and mCallback cleared, so a second trigger finds null
     * and reports nothing.
     */
    private void handleOpponentLeft() {
        GamePlayCallback callback = mCallback;
        mCallback = null;
        destroyRoomImmediately();
        if (callback != null && !isGameFinished) {
            callback.opponentLeft();
        }
    }

    private void handleRoomError() {
        GamePlayCallback callback = mCallback;
        mCallback = null;
        destroyRoomImmediately();
        if (callback != null && !isGameFinished) {
            callback.onError();
        }
    }

    /**
     * Reached only from onDataChange after its mCallback check; also records the opponent in the
     * recent-players store.
     */
    private void onOpponentReady() {
        isOpponentReady = true;
        mCallback.opponentReady();
        PlayerDao.insertRecentPlayer(null, opponentInfo().buildRecentPlayerInfo());
    }

    /**
     * Three fixed draw texts, compared after trimming, map to a draw method, and one text means a
     * declined draw. Otherwise the trimmed text is matched against emoji descriptions ignoring
     * case, and anything unmatched is passed on untrimmed as plain chat.
     */
    private void parseMessage(String chatMsg) {
        String chatMsgTrim = chatMsg.trim();
        if ("Asking for  Draw!?".equals(chatMsgTrim) || "Asking for without result moves Draw!?".equals(chatMsgTrim) || "Asking for Threefold repetition Draw!?".equals(chatMsgTrim)) {
            mCallback.onDrawRequestReceived(SDKGameResultMethod.drawMethod(chatMsgTrim));
        } else if ("Declined Draw  Request!!".equals(chatMsg.trim())) {
            mCallback.onDrawRequestDeclined();
        } else {
            //Parse emoji here
            boolean hadFound = false;
            for (EmojiChat chat : EmojiChat.values()) {
                if (chat.description().equalsIgnoreCase(chatMsg.trim())) {
                    hadFound = true;
                    mCallback.onEmojiReceived(chat);
                    break;
                }
            }
            if (!hadFound) {
                mCallback.onChatMessageReceived(chatMsg);
            }
        }
    }

    /**
     * Cancels all timers and unregisters the receiver; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, which is caught and logged
     * here.
     */
    private void removeListeners() {
        stopMyMoveWaitingTimer();
        stopOpponentMoveWaitingTimer();
        stopMyMoveAckWaitingTimer();
        try {
            if (networkChangeReceiver != null) {
                mActivity.unregisterReceiver(networkChangeReceiver);
                networkChangeReceiver = null;
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(GamePlayManagerV2.class.getSimpleName(), e);
        }
    }

    /**
     * Started after sending a move; if no ack arrives within the remote-config time, the probe
     * decides between opponent-left and network-lost.
     */
    private void startMyMoveAckWaitingTimer() {
        try {
            stopMyMoveAckWaitingTimer();
            stopMyMoveWaitingTimer();
            stopOpponentMoveWaitingTimer();
            myMoveAckTimer = new CountDownTimer(SDKRemoteConfigHelper.ownMoveAckWaitingTime(), 1 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    checkNetworkForOpponentLeft("Ack");
                }
            };
            myMoveAckTimer.start();
        } catch (Exception e) {
            SDKLoggingHelper.logException(GamePlayManagerV2.class.getSimpleName(), e);
        }
    }

    /**
     * Own turn: each second the remaining milliseconds go to the callback, and on expiry the room
     * is deleted and quitGame reported.
     */
    private void startMyMoveWaitingTimer() {
        try {
            stopMyMoveAckWaitingTimer();
            stopMyMoveWaitingTimer();
            stopOpponentMoveWaitingTimer();
            myMoveWaitingTimer = new CountDownTimer(SDKRemoteConfigHelper.ownMoveWaitingTime(), 1 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (mCallback != null) {
                        mCallback.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    GamePlayCallback callback = mCallback;
                    mCallback = null;
                    destroyRoomImmediately();
                    if (callback != null) {
                        callback.quitGame();
                    }
                }
            };
            myMoveWaitingTimer.start();
        } catch (Exception e) {
            SDKLoggingHelper.logException(GamePlayManagerV2.class.getSimpleName(), e);
        }
    }

    /**
     * Opponent's turn: ticks are ignored and expiry runs the probe.
     */
    private void startOpponentMoveWaitingTimer() {
        try {
            stopMyMoveAckWaitingTimer();
            stopMyMoveWaitingTimer();
            stopOpponentMoveWaitingTimer();
            opponentMoveWaitingTimer = new CountDownTimer(SDKRemoteConfigHelper.opponentMoveWaitingTime(), 1 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    checkNetworkForOpponentLeft("Opp");
                }
            };
            opponentMoveWaitingTimer.start();
        } catch (Exception e) {
            SDKLoggingHelper.logException(GamePlayManagerV2.class.getSimpleName(), e);
        }
    }

    /**
     * A java.util.Timer runs its task on its own thread, so handleOpponentLeft is posted to the
     * main executor.
     */
    private void startWaitingTimer() {
        if (waitingTimer != null) {
            return;
        }
        final Timer timer = new Timer();
        waitingTimer = timer;
        TimerTask waitingTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the one-shot task ends the timer thread; the opponent is
                // declared gone only if no one joined and a callback is still set.
                timer.cancel();
                try {
                    if (mCallback != null && !isOpponentReady) {
                        waitingTimer = null;
                        CustomThreadPoolExecutor.mainThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                handleOpponentLeft();
                            }
                        });
                    }
                } catch (Exception e) {
                    SDKLoggingHelper.logException(QuickMatchRoomJoiner.class.getSimpleName(), e);
                }
            }
        };
        waitingTimer.schedule(waitingTimerTask, SDKRemoteConfigHelper.waitingTime());
    }

    private void stopMyMoveAckWaitingTimer() {
        try {
            if (myMoveAckTimer != null) {
                myMoveAckTimer.cancel();
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(GamePlayManagerV2.class.getSimpleName(), e);
        }
    }

    private void stopMyMoveWaitingTimer() {
        try {
            if (myMoveWaitingTimer != null) {
                myMoveWaitingTimer.cancel();
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(GamePlayManagerV2.class.getSimpleName(), e);
        }
    }

    private void stopOpponentMoveWaitingTimer() {
        try {
            if (opponentMoveWaitingTimer != null) {
                opponentMoveWaitingTimer.cancel();
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(GamePlayManagerV2.class.getSimpleName(), e);
        }
    }

    /**
     * The animated path hides through the helper; otherwise children are cleared and INVISIBLE
     * keeps the container's layout space.
     */
    @Override
    public void closeChat(ViewGroup viewGroup, boolean isAnimated) {
        if (isAnimated) {
            SDKUiUtils.hideEmojiPopup(viewGroup);
        } else {
            viewGroup.removeAllViews();
            viewGroup.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void closeOpponentInfo(ViewGroup viewGroup, boolean isAnimated) {
        if (isAnimated) {
            SDKUiUtils.hideOpponentInfoPopup(viewGroup);
        } else {
            viewGroup.removeAllViews();
            viewGroup.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isOwner() {
        return mPlayerId.equals(mMatchRoom.getOwnerPlayerInfo().getUid());
    }

    /**
     * firstTurn 1 means the owner moves first and 2 the joiner; for example a joiner with
     * firstTurn 2 gets true.
     */
    @Override
    public boolean isTossWon() {
        if (isOwner()) {
            return mMatchRoom.getFirstTurn() == 1;
        }
        return mMatchRoom.getFirstTurn() == 2;
    }

    /**
     * Instead of deleting, marks the room inactive with this player as quitter and writes it; the
     * other side then sees an inactive room whose quitter is not itself and reports opponent left.
     * If the room is null or already inactive, gameRef stays attached-free but set.
     */
    @Override
    public void leaveGame() {
        if (gameRef != null) {
            gameRef.removeEventListener(this);
            if (mGameRoom != null && mGameRoom.isActive()) {
                mGameRoom.setActive(false, mPlayerId);
                gameRef.setValue(mGameRoom);
                expiredGameRef = gameRef;
                gameRef = null;
            }
        }
        removeListeners();
    }

    /**
     * Needs mGameRoom, so only valid after startGame seeded it or a snapshot was adopted.
     */
    @Override
    public long matchStartTime() {
        return mGameRoom.getCreationDateLong();
    }

    @Override
    public PlayerInfo myInfo() {
        return isOwner() ? mMatchRoom.getOwnerPlayerInfo() : mMatchRoom.getJoinerPlayerInfo();
    }

    @Override
    public synchronized void onCancelled(DatabaseError databaseError) {
        SDKLoggingHelper.log("GameManager", "Cancelled: " + databaseError.getMessage());
        handleRoomError();
    }

    @Override
    public synchronized void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
            GameRoomV2 gameRoom = dataSnapshot.getValue(GameRoomV2.class);
            // A null snapshot while an active room was held means the node was deleted, taken as
            // the opponent leaving.
            if (gameRoom == null && (mGameRoom != null && mCallback != null && mGameRoom.isActive())) {
                handleOpponentLeft();
                return;
            }
            // Updates are handled only while a callback exists and either the opponent is ready or
            // the room holds at least one player info.
            if (gameRoom != null && mCallback != null && (isOpponentReady || gameRoom.getOwnerPlayerInfo() != null || gameRoom.getJoinerPlayerInfo() != null)) {
                if (gameRoom.isActive()) {
                    //Check Movement
                    if (gameRoom.getCreationDateLong() > 0) {
                        // Stored as a server-time reference whenever it is positive.
                        PrefDao.saveLongVal(mActivity, "pref_server_time", gameRoom.getCreationDateLong());
                    }
                    if (!isOpponentReady) {
                        // Each side fills in its own info if it is missing, which happens when the
                        // other side seeded the room. Example: firstTurn 2, the joiner writes
                        // (null, joiner); the owner sees owner null, fills it, writes and is
                        // ready; the joiner then sees both infos and is ready.
                        if (isOwner()) {
                            if (gameRoom.getOwnerPlayerInfo() == null) {
                                gameRoom.setOwnerPlayerInfo(mMatchRoom.getOwnerPlayerInfo());
                                gameRef.setValue(gameRoom);
                                onOpponentReady();
                            } else if (gameRoom.getJoinerPlayerInfo() != null) {
                                onOpponentReady();
                            }
                        } else {
                            if (gameRoom.getJoinerPlayerInfo() == null) {
                                gameRoom.setJoinerPlayerInfo(mMatchRoom.getJoinerPlayerInfo());
                                gameRef.setValue(gameRoom);
                                onOpponentReady();
                            } else if (gameRoom.getOwnerPlayerInfo() != null) {
                                onOpponentReady();
                            }
                        }
                        // Runs on every join-phase snapshot, so the snapshot is adopted and the
                        // turn timer chosen by the toss restarts each time.
                        mGameRoom = gameRoom;
                        if (isTossWon()) {
                            startMyMoveWaitingTimer();
                        } else {
                            startOpponentMoveWaitingTimer();
                        }
                    } else {
                        if (gameRoom.getCurrentMove() != null) {
                            // With no local move yet the base is 0, so the first incoming move
                            // must be number 1.
                            int lastMoveNum = mGameRoom.getCurrentMove() != null ? mGameRoom.getCurrentMove().getMoveNum() : 0;
                            if (gameRoom.getCurrentMove().getSenderId().equals(mPlayerId)) {
                                // Own move echoed back: same number, now acknowledged remotely but
                                // not locally, means the ack arrived; storing it makes later
                                // echoes skip this branch.
                                if (gameRoom.getCurrentMove().getMoveNum() == lastMoveNum
                                        && gameRoom.getCurrentMove().isAcknowledged()
                                        && !mGameRoom.getCurrentMove().isAcknowledged()) {
                                    startOpponentMoveWaitingTimer();
                                    mCallback.onMoveSent();
                                    mGameRoom.setCurrentMove(gameRoom.getCurrentMove());
                                }
                            } else if (gameRoom.getCurrentMove().getMoveNum() == lastMoveNum + 1
                                    && !gameRoom.getCurrentMove().isAcknowledged()) {
                                gameRoom.getCurrentMove().setAcknowledged(true);
                                mGameRoom.setCurrentMove(gameRoom.getCurrentMove());
                                // Writing the flagged move back is the ack the sender's timer
                                // waits for.
                                gameRef.setValue(gameRoom);

                                startMyMoveWaitingTimer();
                                mCallback.onMoveReceived(gameRoom.getCurrentMove().getMove());
                            }
                        }
                        // Chat from the other side is parsed, then cleared and written so it is
                        // handled once; own chat is ignored.
                        if (gameRoom.getCurrentChat() != null && !gameRoom.getCurrentChat().getChatSenderId().equals(mPlayerId)) {
                            /* Handle Chat Message */
                            parseMessage(gameRoom.getCurrentChat().getChatMessage());
                            gameRoom.setCurrentChat(null);
                            gameRef.setValue(gameRoom);
                        }
                    }
                } else if (gameRef != null) {
                    mGameRoom = gameRoom;
                    // An inactive room with no quitter runs the probe, another player's quitter
                    // means the opponent left, and our own quitter is ignored.
                    if (gameRoom.getQuitterId() == null || gameRoom.getQuitterId().isEmpty()) {
                        checkNetworkForOpponentLeft("inactive");
                    } else if (!gameRoom.getQuitterId().equals(mPlayerId)) {
                        handleOpponentLeft();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the callback first means nothing below is reported to the caller.
        mCallback = null;
        Timer timer = waitingTimer;
        if (timer != null) {
            timer.cancel();
        }
        // A still-active unfinished game is first marked as left by this player; leaveGame moves
        // the node to expiredGameRef, which destroyRoomImmediately then deletes.
        if (gameRef != null && mGameRoom != null && mGameRoom.isActive() && !isGameFinished) {
            leaveGame();
        }
        destroyRoomImmediately();
    }

    /**
     * Registers for connectivity broadcasts, recreating the receiver if onStop or removeListeners
     * dropped it.
     */
    @Override
    public void onStart() {
        try {
            if (networkChangeReceiver == null) {
                networkChangeReceiver = new NetworkChangeReceiver();
            }
            mActivity.registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            SDKLoggingHelper.logException(GamePlayManagerV2.class.getSimpleName(), e);
        }
    }

    @Override
    public void onStop() {
        try {
            if (networkChangeReceiver != null) {
                mActivity.unregisterReceiver(networkChangeReceiver);
                networkChangeReceiver = null;
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(GamePlayManagerV2.class.getSimpleName(), e);
        }
    }

    @Override
    public View openChat(ViewGroup viewGroup) {
        return SDKUiUtils.showEmojiPopup(viewGroup, mActivity, mCallback);
    }

    /**
     * Returns the given window unchanged once the callback is gone.
     */
    @Override
    public PopupWindow openLandscapeChat(PopupWindow window, View parent) {
        if (mCallback != null) {
            return SDKUiUtils.showLandscapeEmojiWindow(window, mActivity, parent, mCallback);
        } else {
            return window;
        }
    }

    @Override
    public PlayerInfo opponentInfo() {
        return isOwner() ? mMatchRoom.getJoinerPlayerInfo() : mMatchRoom.getOwnerPlayerInfo();
    }

    /**
     * Same remote-config value that sizes the opponent-turn timer, so a display can match it.
     */
    @Override
    public long opponentMoveWaitingTime() {
        return SDKRemoteConfigHelper.opponentMoveWaitingTime();
    }

    /**
     * Same remote-config value that sizes the own-turn timer.
     */
    @Override
    public long ownMoveWaitingTime() {
        return SDKRemoteConfigHelper.ownMoveWaitingTime();
    }

    /**
     * Writes the whole room with the chat attached; the receiving side clears it. Ignored before a
     * room exists or after leaveGame.
     */
    @Override
    public void sendChatMessage(String chatMsg) {
        if (gameRef != null && mGameRoom != null) {
            ChatData data = new ChatData(chatMsg, mPlayerId);
            mGameRoom.setCurrentChat(data);
            gameRef.setValue(mGameRoom);
        }
    }

    /**
     * The number is the last move's plus one, starting at 1; for example after the opponent's move
     * 6 this sends 7. Any pending chat is cleared, and the ack timer starts.
     */
    @Override
    public void sendMove(String move) {
        if (gameRef != null && mGameRoom != null) {
            int moveNum = 1;
            if (mGameRoom.getCurrentMove() != null) {
                moveNum += mGameRoom.getCurrentMove().getMoveNum();
            }
            MoveData data = new MoveData(move, mPlayerId, false, moveNum);
            mGameRoom.setCurrentMove(data);
            mGameRoom.setCurrentChat(null);
            gameRef.setValue(mGameRoom);
            startMyMoveAckWaitingTimer();
        }
    }

    @Override
    public void setGameFinished(boolean isGameFinished) {
        this.isGameFinished = isGameFinished;
    }

    /**
     * Only the first-turn side seeds the room, with its own info and the other slot empty; the
     * other side waits for that write in onDataChange. Then the game id is saved, the join timeout
     * starts and the receiver is registered.
     */
    @Override
    public void startGame() {
        if (mPlayerId.equals(mMatchRoom.getOwnerPlayerInfo().getUid())) {
            if (mMatchRoom.getFirstTurn() == 1) {
                mGameRoom = new GameRoomV2(mMatchRoom.getOwnerPlayerInfo(), null);
                gameRef.setValue(mGameRoom);
            }
        } else if (mMatchRoom.getFirstTurn() == 2) {
            mGameRoom = new GameRoomV2(null, mMatchRoom.getJoinerPlayerInfo());
            gameRef.setValue(mGameRoom);
        }
        PrefDao.saveStringVal(mActivity, "pref_last_saved_game_id", mMatchRoom.getGameId());
        startWaitingTimer();
        onStart();
    }

    /* Listens for connectivity changes and reports a lost network */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        /**
         * A disconnected report triggers a reachability probe off the main thread, and only an
         * unreachable result ends the game as network lost; connected reports are only logged.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                if (!SDKNetworkHelper.isConnected(context)) {

                    SDKAnalyticsCommon.sendEvent(context, "SDK_ConnectionLost", "NetworkChange_NotConnected", "NetworkChange_NotConnected");
                    CustomThreadPoolExecutor.threadPoolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final boolean isGoogleAvailable = SDKNetworkHelper.isGoogleAvailable();
                                CustomThreadPoolExecutor.mainThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isGoogleAvailable) {
                                            SDKAnalyticsCommon.sendEvent(context, "SDK_ConnectionLost", "NetworkChange_GoogleNotAvailable", "NetworkChange_GoogleNotAvailable");
                                            handleNetworkLost();
                                        } else {
                                            SDKAnalyticsCommon.sendEvent(context, "SDK_ConnectionLost", "NetworkChange_GoogleAvailable", "NetworkChange_GoogleAvailable");
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                SDKLoggingHelper.logException(GamePlayManagerV2.class.getSimpleName(), e);
                            }
                        }
                    });
                } else {
                    SDKAnalyticsCommon.sendEvent(context, "SDK_ConnectionLost", "NetworkChange_Connected", "NetworkChange_Connected");
                }
            } catch (Exception e) {
                SDKLoggingHelper.logException(GamePlayManagerV2.class.getSimpleName(), e);
            }
        }
    }
}
