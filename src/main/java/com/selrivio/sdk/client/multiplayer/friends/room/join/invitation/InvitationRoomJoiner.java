/*
 * Joins a friend's invitation room by listening to its database record, writing this player in as
 * joiner, and waiting for the first turn to be set. joinRoom attaches the listener, and
 * onDataChange then moves through the states: a missing room fails, an empty joiner slot is filled
 * and starts a timeout, and a decided first turn starts the game and deletes the record. The timer
 * task, onDataChange and destroyRoom share mRoom, mRoomRef, mCallback and waitingTimer under one
 * reentrant lock. Because the lock is reentrant, the locked timer task and listener can call
 * destroyRoom without blocking themselves. A null mRoomRef is the signal that later events check
 * in order to stop.
 */
package com.selrivio.sdk.client.multiplayer.friends.room.join.invitation;

import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class InvitationRoomJoiner implements ValueEventListener {
    private int gameVariant;
    private DatabaseReference mRoomRef;
    private PlayerInfo mPlayerInfo;
    private InvitationRoomJoinerCallback mCallback;
    private MatchRoom mRoom;
    private Lock lock = new ReentrantLock();
    private Timer waitingTimer;

    public InvitationRoomJoiner(int variant, PlayerInfo playerInfo, InvitationRoomJoinerCallback callback) {
        this.gameVariant = variant;
        mPlayerInfo = playerInfo;
        mCallback = callback;
    }

    public void joinRoom(MatchRoom room) {
        mRoom = room;
        // The record path is built from the game variant, this player's uid and the room id, so
        // joinRoom must run before anything that relies on mRoomRef.
        mRoomRef = SDKRemoteDatabaseHelper.friendsMatchRoomRecord(gameVariant, this.mPlayerInfo.getUid(), room.getRoomId());
        mRoomRef.addValueEventListener(this);
    }

    /**
     * Destroys room
     */
    private void destroyRoom() {
        try {
            mRoom = null;
            lock.lock();
            // The record delete and listener removal run only while a reference is held, and
            // clearing it afterwards makes a second call skip them.
            if (mRoomRef != null) {
                mRoomRef.setValue(null);
                mRoomRef.removeEventListener(this);
            }
            mRoomRef = null;
            if(waitingTimer != null) {
                waitingTimer.cancel();
                waitingTimer = null;
            }
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    /**
     * Starts waiting timer
     */
    private void startWaitingTimer() {
        // Only one timeout runs per joiner, so a second call while a timer exists is ignored.
        if (waitingTimer != null) {
            return;
        }
        waitingTimer = new Timer();
        waitingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    lock.lock();
                    if (mRoom == null || mCallback == null) {
                        return;
                    }
                    // A first turn other than -1 means the game has started, and a null reference
                    // means the room was already left, so only a live room whose first turn is
                    // still undecided times out.
                    if (mRoom.getFirstTurn() != -1 || mRoomRef == null) {
                        return;
                    }
                    destroyRoom();
                    mCallback.onFail();
                } catch (Exception e) {
                    SDKLoggingHelper.logException(InvitationRoomJoiner.class.getSimpleName(), e);
                } finally {
                    lock.unlock();
                }
            }
        }, SDKRemoteConfigHelper.waitingTime());
    }

    /**
     * Removes listener and
     * clears reference to db node
     */
    public void leaveRoom() {
        destroyRoom();
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {

        try {
            lock.lock();

            final MatchRoom room = snapshot.getValue(MatchRoom.class);
            if (mRoomRef == null) { //It means user has left or this has canceled
                return;
            }

            //Any error from the server side (or room is deleted) we try to throw an error
            if (room == null) {
                destroyRoom();
                if (mCallback != null) {
                    mCallback.onFail();
                }
                return;
            }

            //If room found, set joiner player info
            if (room.getJoinerPlayerInfo() == null) {

                // The room is kept locally so the timer task can check its first turn, and the
                // write publishes this player as joiner on the record.
                mRoom = room;

                mRoom.setJoinerPlayerInfo(mPlayerInfo);
                mRoomRef.setValue(mRoom);
                startWaitingTimer();

            } else { //Joiner already set, wait for the first turn

                //Start the game once the first turn is decided
                if (room.getFirstTurn() != -1) {

                    mRoom = room;

                    if (mCallback != null) {
                        mCallback.startGame(room);
                        // Clearing the callback means the timer task, which returns when mCallback
                        // is null, cannot also report a failure after the game starts.
                        mCallback = null;
                    }

                    mRoomRef.removeEventListener(this);
                    mRoomRef.setValue(null);
                    mRoomRef = null;
                    if(waitingTimer != null) {
                        waitingTimer.cancel();
                    }

                    SDKLoggingHelper.log(InvitationRoomJoiner.class.getSimpleName(), "Found match, onComplete");
                }
            }
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        destroyRoom();
        mCallback.onFail();
    }
}
