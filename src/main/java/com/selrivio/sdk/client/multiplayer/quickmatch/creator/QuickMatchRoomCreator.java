/*
 * Reserves a sequential room id for a game variant by incrementing a shared counter in a Firebase
 * transaction, then publishes a MatchRoom record under that id and listens on it until a joiner
 * arrives. createRoom starts the flow; its transaction completion calls insertRoom, which
 * registers this object as the record's value listener and starts a waiting timer and an optional
 * rescan timer. onDataChange finishes the match by deciding the turn, creating the game room and
 * reporting onMatchFound. The waiting timer reports timeout if no turn is decided in time, and the
 * rescan timer gives the room up when more open rooms of other owners have higher ids. mRoom,
 * mRoomRef, mCallback and both timers are shared between Firebase callbacks and timer threads;
 * destroyRoom clears them and deletes the record.
 */
package com.selrivio.sdk.client.multiplayer.quickmatch.creator;

import android.app.Activity;

import com.selrivio.sdk.client.multiplayer.quickmatch.joiner.QuickMatchRoomJoiner;
import com.selrivio.sdk.entity.GameRoom;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.CustomThreadPoolExecutor;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * QuickMatchRoomCreator creates a room for game.
 *
 */
public class QuickMatchRoomCreator implements ValueEventListener {
    /**
     * Owner written into the new room; its uid also lets the rescan skip this player's own rooms.
     */
    private PlayerInfo mPlayerInfo;
    /**
     * Local copy of the room record; it is set to null once a match is reported or the room is
     * destroyed, and every timer and listener check treats null as finished.
     */
    private MatchRoom mRoom;
    /**
     * Set to null after most outcomes are reported, so later checks that require a non-null
     * callback skip any second report.
     */
    private QuickMatchRoomCreatorCallback mCallback;
    /**
     * Written only inside doTransaction when the counter already holds a value; if it stays null,
     * onComplete reports emptyRoomExist.
     */
    private String mRoomId;
    private int gameVariant;
    private DatabaseReference mRoomRef;
    /**
     * Each timer is created at most once per instance, because both start methods return early
     * while the field is non-null.
     */
    private Timer waitingTimer, rescanTimer;
    private Lock lock = new ReentrantLock();
    /**
     * Used only in the match analytics label, e.g. 2 and 1 give "j_2_c_1".
     */
    private int roomJoinIteration, roomCreateIteration;
     private Activity activity;

    public QuickMatchRoomCreator(Activity activity, int gameVariant, PlayerInfo playerInfo, QuickMatchRoomCreatorCallback callback, int roomJoinIteration, int roomCreateIteration) {
        mPlayerInfo = playerInfo;
        mCallback = callback;
        this.activity = activity;
        this.gameVariant = gameVariant;
        this.roomJoinIteration = roomJoinIteration;
        this.roomCreateIteration = roomCreateIteration;
    }

    /**
     * mRoom is cleared before the record is deleted, so the null snapshot caused by this deletion
     * is ignored by onDataChange. The lock is reentrant, so the waiting timer and onDataChange can
     * call this while already holding it.
     */
    private void destroyRoom() {
        try {
            mRoom = null;
            lock.lock();
            if (mRoomRef != null) {
                // Writing null deletes the quick-match record, so other players stop seeing it as
                // an open room.
                mRoomRef.setValue(null);
                mRoomRef.removeEventListener(this);
            }
            mRoomRef = null;
            if (waitingTimer != null) {
                waitingTimer.cancel();
            }
            if (rescanTimer != null) {
                rescanTimer.cancel();
            }
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    /**
     * Inserts a room to quick match table.
     *
     * @param roomId unique room id.
     */
    private void insertRoom(String roomId) {
        //creates room ID in GameRoomTable
        DatabaseReference gameRoomRef = SDKRemoteDatabaseHelper.gameRoomTable().push();
        //creates room ID in QuickMatchRoomsTable
        mRoomRef = SDKRemoteDatabaseHelper.quickMatchRoomRecord(roomId, gameVariant);
        // gameRoomRef only reserves a push key here; onDataChange writes the GameRoom under that
        // key once a joiner arrives.
        mRoom = new MatchRoom(mPlayerInfo, mRoomRef.getKey(), gameRoomRef.getKey(), gameVariant, null);
        //adds event listener to QuickMatchRoomTable record
        mRoomRef.addValueEventListener(this);
        // The listener is attached before this write, so the first event is this room with no
        // joiner, and onDataChange does nothing with it.
        mRoomRef.setValue(mRoom);

        // Timers start only after the record is written, so their checks on mRoom and mRoomRef see
        // the new room.
        startWaitingTimer();
        startRescanTimer();
    }

    private void startRescanTimer() {
        // Rescanning is turned on by remote config; when it is off, only the waiting timer can end
        // an unmatched room.
        if (!SDKRemoteConfigHelper.canRescanForRooms()) {
            return;
        }
        if (rescanTimer != null) {
            return;
        }
        rescanTimer = new Timer();
        TimerTask TimedTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (mRoom != null && mCallback != null && mRoom.getJoinerPlayerInfo() == null && mRoomRef != null) {
                        // The field is cleared before the query, so a later startRescanTimer call
                        // would not return early.
                        rescanTimer = null;
                        DatabaseReference queryRoomRef = SDKRemoteDatabaseHelper.quickMatchRoomsTable(gameVariant);

                        SDKLoggingHelper.log(QuickMatchRoomCreator.class.getSimpleName(), "QuickMatchRoomCreator rescan rooms");
                        queryRoomRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                SDKLoggingHelper.log(QuickMatchRoomCreator.class.getSimpleName(), "QuickMatchRoomCreator room rescan onCancelled");
                            }

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                SDKLoggingHelper.log(QuickMatchRoomCreator.class.getSimpleName(), "QuickMatchRoomCreator rooms rescanned");
                                if (mRoom != null && mCallback != null && mRoom.getJoinerPlayerInfo() == null && mRoomRef != null) {
                                    // Counts other owners' open rooms by whether their numeric id
                                    // is above or below ours. With our id 10 and open rooms 12, 15
                                    // and 7, the result is greater 2 and less 1, so this room is
                                    // given up. Equal counts keep it.
                                    int pluralIdLess = 0, pluralIdGreater = 0;
                                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                                        if (child != null) {
                                            MatchRoom mOuterRoom = child.getValue(MatchRoom.class);
                                            // Rooms that already have a joiner, or whose owner has
                                            // no uid, are counted in neither total.
                                            if (mOuterRoom != null && mOuterRoom.getJoinerPlayerInfo() == null && mOuterRoom.getOwnerPlayerInfo().getUid() != null) {
                                                if (!mOuterRoom.getOwnerPlayerInfo().getUid().equals(mPlayerInfo.getUid()) && mRoom != null) {
                                                    if (Long.parseLong(mRoom.getRoomId()) < Long.parseLong(mOuterRoom.getRoomId())) {
                                                        pluralIdGreater++;
                                                    } else {
                                                        pluralIdLess++;
                                                    }
                                                }
                                            } else {
                                                SDKLoggingHelper.log("QuickMatchMaker", "QuickMatchRoomJoiner queryRooms occupied room");
                                            }
                                        }
                                    }
                                    // Checked again because a joiner may have arrived while the
                                    // snapshot was being scanned.
                                    if (mRoom != null && mCallback != null && mRoom.getJoinerPlayerInfo() == null && mRoomRef != null) {
                                        if (pluralIdGreater > pluralIdLess) {
                                            // The callback is captured and the field cleared
                                            // before destroyRoom, so the waiting timer and
                                            // listener find no callback, and emptyRoomExist goes
                                            // out exactly once.
                                            QuickMatchRoomCreatorCallback tempCallback = mCallback;
                                            mCallback = null;
                                            destroyRoom();
                                            tempCallback.emptyRoomExist();
                                        }
                                    }
                                }
                                queryRoomRef.removeEventListener(this);
                            }
                        });
                    }
                } catch (Exception e) {
                    SDKLoggingHelper.logException(QuickMatchRoomJoiner.class.getSimpleName(), e);
                }
            }
        };
        rescanTimer.schedule(TimedTask, SDKRemoteConfigHelper.rescanTime());
    }

    private void startWaitingTimer() {
        if (waitingTimer != null) {
            return;
        }
        waitingTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    lock.lock();
                    // A first turn of -1 means onDataChange has not yet completed a match. Holding
                    // the lock keeps this check from interleaving with onDataChange.
                    if (mRoom != null && mCallback != null && mRoom.getFirstTurn() == -1 && mRoomRef != null) {
                        destroyRoom();
                        waitingTimer = null;
                        // timeout is posted to the main-thread executor, and the callback is
                        // cleared only after it runs there.
                        CustomThreadPoolExecutor.mainThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.timeout();
                                mCallback = null;
                            }
                        });
                    }
                } catch (Exception e) {
                    SDKLoggingHelper.logException(QuickMatchRoomJoiner.class.getSimpleName(), e);
                } finally {
                    lock.unlock();
                }
            }
        };
        waitingTimer.schedule(timerTask, SDKRemoteConfigHelper.expiryTime());
    }

    /**
     * Creates a room for play.
     */
    public void createRoom() {
        SDKLoggingHelper.log("QuickMatchMaker", "QuickMatchRoomCreator createRoom");
        DatabaseReference lastQuickMatchRoomTable = SDKRemoteDatabaseHelper.lastQuickMatchRoomTable(gameVariant);

        // Firebase may run doTransaction several times under contention; each run overwrites
        // mRoomId with the latest counter value plus one.
        lastQuickMatchRoomTable.runTransaction(new Transaction.Handler() {

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // An empty counter commits unchanged and leaves mRoomId null, which onComplete
                // reports as emptyRoomExist.
                if (mutableData.getValue() == null)
                    return Transaction.success(mutableData);

                Object obj = mutableData.getValue();
                long id;
                // The counter may be stored as a number or a string. For "41", the id becomes "42"
                // and the number 42 is written back.
                if (obj instanceof Long) {
                    id = (long) obj;
                } else {
                    id = Long.parseLong((String) obj);
                }
                SDKLoggingHelper.log("QuickMatchMaker", "QuickMatchRoomCreator createRoom doTransaction");
                mRoomId = Long.toString(id + 1);
                mutableData.setValue(id + 1);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // A missing id or error code -3, which is PERMISSION_DENIED in the Firebase SDK,
                // is checked first, so it reports emptyRoomExist even when an error is present.
                // Any other error, or a transaction that did not commit, reports onFail.
                if (mRoomId == null || mRoomId.isEmpty() || (databaseError != null && databaseError.getCode() == -3)) {
                    SDKLoggingHelper.log("QuickMatchMaker", "QuickMatchRoomCreator createRoom emptyRoomExist");
                     mCallback.emptyRoomExist();
                } else if (databaseError != null || !b) {
                    mCallback.onFail();
                } else {
                    SDKLoggingHelper.log("QuickMatchMaker", "QuickMatchRoomCreator createRoom insertRoom " + mRoomId);
                    insertRoom(mRoomId);
                    SDKAnalyticsCommon.sendCustomEvent(activity,"QuickMatchRoomCreationSuccess","OnlineQuickMatch", "Success","Success");
                }
            }
        });
    }

    /**
     * Call to remove a room if it exists.
     */
    public void leaveRoom() {
        destroyRoom();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Each branch reports once and then clears the callback. An offline client is detected
        // only by the error message text, and the analytics labels tell the three cases apart.
        if (databaseError.getCode() == -3) {
             mCallback.emptyRoomExist();
            mCallback = null;
        } else if (databaseError.getMessage().contains("because the client is offline")) {
            SDKAnalyticsCommon.sendCustomEvent(activity,"QuickMatchRoomCreationFailed","OnlineQuickMatch", "Failed","Client_Offline");
            mCallback.onFail();
            mCallback = null;
        } else {
            SDKAnalyticsCommon.sendCustomEvent(activity,"QuickMatchRoomCreationFailed","OnlineQuickMatch", "Failed","Failed_2");
            mCallback.onFail();
            mCallback = null;
        }
        SDKLoggingHelper.log(QuickMatchRoomCreator.class.getSimpleName(), "Cancelled: " + databaseError.getMessage());
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            lock.lock();
            MatchRoom room = dataSnapshot.getValue(MatchRoom.class);
            if (mRoom != null && mRoomRef != null) {
                if (room != null) {
                    if (room.getJoinerPlayerInfo() != null) {
                        // Only a joined room with no decided turn is completed. The owner decides
                        // the turn and writes the room back, then creates the empty game room,
                        // reports the match, detaches and cancels both timers.
                        if (room.getFirstTurn() == -1) {
                            mRoom = room;
                            mRoom.decideTurn(-1);
                            mRoomRef.setValue(mRoom);
                            SDKRemoteDatabaseHelper.gameRoomRecord(mRoom.getGameId()).setValue(new GameRoom());
                            mCallback.onMatchFound(mRoom);
                            mRoom = null;
                            mRoomRef.removeEventListener(this);
                            mRoomRef = null;
                            SDKAnalyticsCommon.sendCustomEvent(activity,"CreateRoomJoined","OnlineQuickMatch", "Success","j_"+roomJoinIteration+"_c_"+roomCreateIteration);
                            if (waitingTimer != null) {
                                waitingTimer.cancel();
                            }
                            if (rescanTimer != null) {
                                rescanTimer.cancel();
                            }
                            SDKLoggingHelper.log(QuickMatchRoomCreator.class.getSimpleName(), "Room Creator, onDataChange found match");
                        }
                    }
                } else {
                    // The record disappeared while this creator still owned it, so the room is
                    // torn down and reported as a failure.
                    destroyRoom();
                    SDKAnalyticsCommon.sendCustomEvent(activity,"QuickMatchRoomCreationFailed","OnlineQuickMatch", "Failed","Failed_1");
                    mCallback.onFail();
                    mCallback = null;
                }
            }
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }
}
