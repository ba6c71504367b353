/*
 * Finds and claims a waiting quick-match room for the local player in a Firebase Realtime Database
 * table selected by game variant. queryRooms reads the table once and keeps rooms that have no
 * joiner, belong to someone else and are not expired, deleting own or expired ones. It shuffles
 * these candidates, and joinRoom then tries them in turn with a transaction that writes this
 * player as the joiner. After a claim, the object listens to that room through onDataChange until
 * the owner sets firstTurn, then reports onMatchFound and deletes the record. A timer abandons the
 * room if that takes longer than the remote-config waiting time, and the callback field is cleared
 * after each final report.
 */
package com.selrivio.sdk.client.multiplayer.quickmatch.joiner;

import android.app.Activity;

import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class QuickMatchRoomJoiner implements ValueEventListener {

    /**
     * Reference to the claimed room record; set only after a join transaction completes with mRoom
     * non-null, and cleared whenever the room is dropped.
     */
    private DatabaseReference mRoomRef;
    /**
     * Room written by the last run of the join transaction; onComplete reads it to tell whether
     * the claim worked, and onDataChange replaces it with the started room.
     */
    private MatchRoom mRoom;
    private PlayerInfo mPlayerInfo;
    private QuickMatchRoomJoinerCallback mCallback;
    /**
     * Guards the claimed-room state across the database listener, the timer thread and
     * destroyRoom; reentrant, so destroyRoom can relock it from inside the timer task.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Candidates from the latest query, shuffled and consumed in order through scannedIndex.
     */
    private List<MatchRoom> fetchedRooms;
    /**
     * While true, the next room-query result is processed; once false, a late result only detaches
     * its listener.
     */
    private boolean isLookingForRooms = true;
    private Timer waitingTimer;
    /**
     * Position of the next candidate to try in fetchedRooms; queryRooms resets it to 0.
     */
    private int scannedIndex = 0;
    /**
     * Reference time for the expiry check, fixed at construction, so queryRooms calls made later
     * by the same object all compare against it.
     */
    private long serverTime;
    private int gameVariant;
    /**
     * These two counts only label the RoomJoined analytics event, e.g. join 2 and create 1 give
     * "j_2_c_1".
     */
    private int roomJoinIteration;
    private int roomCreateIteration;
    private Activity activity;

    /**
     * Only stores its arguments; no database work starts until queryRooms is called.
     */
    public QuickMatchRoomJoiner(
        Activity activity,
        int gameVariant,
        PlayerInfo playerInfo,
        long serverTime,
        QuickMatchRoomJoinerCallback callback,
        int joinIteration,
        int createIteration
    ) {
        mCallback = callback;
        mPlayerInfo = playerInfo;
        this.serverTime = serverTime;
        this.activity = activity;
        this.gameVariant = gameVariant;
        roomJoinIteration = joinIteration;
        roomCreateIteration = createIteration;
    }

    /**
     * Schedules one delayed give-up check; an existing timer makes this a no-op, so repeated calls
     * do not stack tasks.
     */
    private void startWaitingTimer() {
        if (waitingTimer != null) {
            return;
        }

        // Give up on the joined room if the match has not started in time
        waitingTimer = new Timer();
        waitingTimer.schedule(
            new TimerTask() {
                @Override
                public void run() {
                    try {
                        lock.lock();
                        // Firing with firstTurn still -1 means the owner never started the match,
                        // so the room is deleted and the search ends with noRoomsAvailable.
                        if (mRoom != null && mCallback != null) {
                            if (mRoom.getFirstTurn() == -1 && mRoomRef != null) {
                                destroyRoom();
                                waitingTimer = null;
                                handleNoRooms();
                            }
                        }
                    } catch (Exception exception) {
                        SDKLoggingHelper.logException(
                            QuickMatchRoomJoiner.class.getSimpleName(),
                            exception
                        );
                    } finally {
                        lock.unlock();
                    }
                }
            },
            SDKRemoteConfigHelper.waitingTime()
        );
    }

    /**
     * Listener on the claimed room with three outcomes: the record is gone, another player holds
     * the joiner slot, or the owner has started the match. Events arriving after the room was
     * dropped hit the early return, and the finally block still unlocks.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            lock.lock();

            MatchRoom room = dataSnapshot.getValue(MatchRoom.class);
            if (mRoom == null || mRoomRef == null) {
                return;
            }

            // A null snapshot means the record was deleted, so the search stops instead of
            // rejoining.
            if (room == null) {
                destroyRoom();
                handleNoRooms();
            } else if (!mPlayerInfo.equals(room.getJoinerPlayerInfo())) {
                mRoom = null;
                mRoomRef.removeEventListener(this);
                mRoomRef = null;
                isLookingForRooms = true;
                queryRooms();
            } else if (room.getFirstTurn() != -1) {
                mRoom = room;
                if (mCallback != null) {
                    mCallback.onMatchFound(room);
                    mCallback = null;
                }
                mRoomRef.removeEventListener(this);
                // Deletes the whole room record after the match starts, removing it from the
                // quick-match table.
                mRoomRef.setValue(null);
                mRoomRef = null;
                if (waitingTimer != null) {
                    waitingTimer.cancel();
                }

                SDKLoggingHelper.log(QuickMatchRoomJoiner.class.getSimpleName(),
                    "Found match, onComplete");
            }
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    /**
     * Abandons the claimed room without reporting anything to the callback.
     */
    public void leaveRoom() {
        destroyRoom();
    }

    /**
     * Deletes the entire room record, detaches this listener and cancels the timer; with no
     * claimed room it only cancels the timer.
     */
    private void destroyRoom() {
        try {
            mRoom = null;
            lock.lock();
            if (mRoomRef != null) {
                mRoomRef.setValue(null);
                mRoomRef.removeEventListener(this);
            }
            mRoomRef = null;

            if (waitingTimer != null) {
                waitingTimer.cancel();
            }
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Error code -3 is treated like losing the room and triggers a fresh query.
        if (databaseError.getCode() == -3) {
            mRoom = null;
            mRoomRef.removeEventListener(this);
            mRoomRef = null;
            isLookingForRooms = true;
            queryRooms();
        } else if (databaseError.getMessage().contains("because the client is offline")) {
            SDKAnalyticsCommon.sendCustomEvent(activity,
                "QuickMatchMakerFailed",
                "OnlineQuickMatch",
                "Failed",
                "Client_Offline");
            mCallback.onFail();
            mCallback = null;
        } else {
            destroyRoom();
            handleNoRooms();
        }
    }

    /**
     * Each call discards the previous candidates and restarts at index 0, then reads the variant's
     * room table once.
     */
    public void queryRooms() {
        SDKLoggingHelper.log(
            "QuickMatchMaker",
            "QuickMatchRoomJoiner queryRooms"
        );
        final DatabaseReference reference =
            SDKRemoteDatabaseHelper.quickMatchRoomsTable(gameVariant);

        SDKLoggingHelper.log(
            "QuickMatchMaker",
            "QuickMatchRoomJoiner queryRooms reference"
        );
        fetchedRooms = new ArrayList<>();
        scannedIndex = 0;
        reference.addListenerForSingleValueEvent(
            new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (databaseError
                        .getMessage()
                        .contains("because the client is offline")
                    ) {
                        SDKAnalyticsCommon.sendCustomEvent(
                            QuickMatchRoomJoiner.this.activity,
                            "QuickMatchMakerFailed",
                            "OnlineQuickMatch",
                            "Failed",
                            "Client_Offline"
                        );
                        QuickMatchRoomJoiner.this.mCallback.onFail();
                        QuickMatchRoomJoiner.this.mCallback = null;
                    } else {
                        SDKLoggingHelper.log(
                            "QuickMatchMaker",
                            "QuickMatchRoomJoiner queryRooms onCancelled"
                        );
                        handleNoRooms();
                    }
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Results that arrive after the search has moved on are ignored apart from
                    // detaching this listener.
                    if (!isLookingForRooms) {
                        reference.removeEventListener(this);
                    } else {
                        SDKLoggingHelper.log(
                            "QuickMatchMaker",
                            "QuickMatchRoomJoiner queryRooms onDataChange"
                        );
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            if (child != null) {
                                MatchRoom room = child.getValue(MatchRoom.class);
                                // Rooms that already have a joiner or lack an owner uid are
                                // skipped but left in the table.
                                if (
                                    room != null &&
                                    room.getJoinerPlayerInfo() == null &&
                                    room
                                        .getOwnerPlayerInfo()
                                        .getUid() !=
                                    null
                                ) {
                                    // Rooms owned by this player, or created before the expiry
                                    // window, are deleted from the table rather than kept as
                                    // candidates.
                                    if (
                                        !room
                                            .getOwnerPlayerInfo()
                                            .getUid()
                                            .equals(
                                                mPlayerInfo.getUid()
                                            ) &&
                                        !isExpiredRoom(room)
                                    ) {
                                        fetchedRooms.add(room);
                                    } else {
                                        SDKLoggingHelper.log(
                                            "QuickMatchMaker",
                                            "QuickMatchRoomJoiner queryRooms ownRoom or Expired Room"
                                        );
                                        SDKRemoteDatabaseHelper.quickMatchRoomRecord(
                                                    room.getRoomId(),
                                                    gameVariant
                                                )
                                                .setValue(null);
                                    }
                                } else {
                                    SDKLoggingHelper.log(
                                        "QuickMatchMaker",
                                        "QuickMatchRoomJoiner queryRooms occupied room"
                                    );
                                }
                            }
                        }

                        // The single-value read is over, so the listener is detached before any
                        // join attempt.
                        reference.removeEventListener(this);

                        if (
                            fetchedRooms != null && fetchedRooms.size() > 0
                        ) {
                            SDKLoggingHelper.log(
                                "QuickMatchMaker",
                                "QuickMatchRoomJoiner empty room"
                            );
                            // Cleared before joining so a later read result on this object is not
                            // processed as a new search.
                            isLookingForRooms = false;
                            // Random order means candidates are tried in no fixed database order.
                            Collections.shuffle(fetchedRooms);
                            joinRoom();
                        } else {
                            SDKLoggingHelper.log(
                                "QuickMatchMaker",
                                "QuickMatchRoomJoiner queryRooms No room found"
                            );
                            handleNoRooms();
                        }
                    }
                }
            }
        );
    }

    /**
     * Tries candidates one at a time; each failed attempt calls back into this method from
     * onComplete until the list is exhausted, which ends in noRoomsAvailable.
     */
    private void joinRoom() {
        if (
            fetchedRooms == null ||
            fetchedRooms.size() == 0 ||
            scannedIndex >= fetchedRooms.size()
        ) {
            SDKLoggingHelper.log(
                "QuickMatchMaker",
                "QuickMatchRoomJoiner queryRooms All rooms scanned," +
                    "No room found"
            );
            handleNoRooms();
        } else {
            final MatchRoom room = fetchedRooms.get(scannedIndex);
            // Advanced before the transaction starts, so a retry from onComplete moves on to the
            // next room.
            scannedIndex++;

            SDKRemoteDatabaseHelper.quickMatchRoomRecord(room.getRoomId(), gameVariant)
                .runTransaction(
                    new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(
                            MutableData currentData
                        ) {
                            // Firebase may run this handler more than once, and it sets mRoom as a
                            // side effect, so only the value left by the last run decides the
                            // outcome in onComplete.
                            MatchRoom remoteRoom = currentData.getValue(MatchRoom.class);
                            if (remoteRoom != null) {
                                SDKLoggingHelper.log(
                                    "QuickMatchMaker",
                                    "QuickMatchRoomJoiner joinRoom start"
                                );
                                // A free joiner slot is filled with this player, and the updated
                                // room becomes mRoom.
                                if (remoteRoom.getJoinerPlayerInfo() == null) {
                                    SDKLoggingHelper.log(
                                        "QuickMatchMaker",
                                        "QuickMatchRoomJoiner joinRoom " +
                                            "set info"
                                    );
                                    remoteRoom.setJoinerPlayerInfo(
                                        mPlayerInfo
                                    );
                                    mRoom = remoteRoom;
                                    currentData.setValue(remoteRoom);

                                    return Transaction.success(
                                        currentData
                                    );
                                } else if (
                                    !remoteRoom
                                        .getJoinerPlayerInfo()
                                        .equals(mPlayerInfo)
                                ) {
                                    SDKLoggingHelper.log(
                                        "QuickMatchMaker",
                                        "QuickMatchRoomJoiner joinRoom " +
                                            "already occupied"
                                    );
                                    mRoom = null;
                                    return Transaction.success(
                                        currentData
                                    );
                                }
                            } else {
                                // No data for this room in this run, so mRoom is cleared and
                                // onComplete will try the next candidate.
                                SDKLoggingHelper.log(
                                    "QuickMatchMaker",
                                    "QuickMatchRoomJoiner joinRoom null" +
                                        " remote"
                                );
                                mRoom = null;
                                return Transaction.success(
                                    currentData
                                );
                            }

                            // Joiner is already this player, e.g. on a rerun, so the data stays as
                            // it is and mRoom keeps its earlier value.
                            return Transaction.success(
                                currentData
                            );
                        }

                        @Override
                        public void onComplete(
                            DatabaseError error,
                            boolean committed,
                            DataSnapshot currentData
                        ) {
                            SDKLoggingHelper.log(
                                "QuickMatchMaker",
                                "QuickMatchRoomJoiner joinRoom " +
                                    "onComplete"
                            );

                            // The committed flag is not read; a non-null mRoom and no error count
                            // as a successful claim.
                            if (mRoom != null && error == null) {
                                SDKLoggingHelper.log(
                                    "QuickMatchMaker",
                                    "QuickMatchRoomJoiner joinRoom " +
                                        "onComplete onPlayerFound"
                                );

                                // A persistent listener on the claimed record routes later changes
                                // to onDataChange, before onPlayerFound tells the caller that a
                                // room was joined.
                                mRoomRef = SDKRemoteDatabaseHelper.quickMatchRoomRecord(
                                        mRoom.getRoomId(),
                                        gameVariant
                                );
                                mRoomRef.addValueEventListener(
                                    QuickMatchRoomJoiner.this
                                );

                                if (mCallback != null) {
                                    mCallback.onPlayerFound(mRoom);
                                }

                                SDKAnalyticsCommon.sendCustomEvent(
                                    QuickMatchRoomJoiner.this.activity,
                                    "RoomJoined",
                                    "OnlineQuickMatch",
                                    "Success",
                                    "j_" +
                                        roomJoinIteration +
                                        "_c_" +
                                        roomCreateIteration
                                );

                                // Started only after the listener is attached, so a match that
                                // starts during the wait cancels the timer in onDataChange.
                                startWaitingTimer();
                            } else if (error != null) {
                                SDKLoggingHelper.log(
                                    "QuickMatchMaker",
                                    "QuickMatchRoomJoiner joinRoom " +
                                        "onComplete databaseError"
                                );
                                joinRoom();
                            } else {
                                SDKLoggingHelper.log(
                                    "QuickMatchMaker",
                                    "QuickMatchRoomJoiner joinRoom " +
                                        "onComplete no error query again"
                                );
                                joinRoom();
                            }
                        }
                    }
                );
        }
    }

    /**
     * Final report for an unsuccessful search; stops further query processing and drops the
     * callback.
     */
    private void handleNoRooms() {
        isLookingForRooms = false;
        mCallback.noRoomsAvailable();
        mCallback = null;
    }

    /**
     * Hands the restart decision to the caller and drops the callback, as a final report.
     */
    private void queryAgain() {
        isLookingForRooms = false;
        mCallback.queryAgain();
        mCallback = null;
    }

    /**
     * Expired means created before serverTime minus the remote-config expiry time, e.g. serverTime
     * 100000 and expiry 30000 mark rooms created before 70000 as expired.
     */
    private boolean isExpiredRoom(MatchRoom room) {
        return room.getCreationTimeLong() <
            serverTime - SDKRemoteConfigHelper.expiryTime();
    }
}
