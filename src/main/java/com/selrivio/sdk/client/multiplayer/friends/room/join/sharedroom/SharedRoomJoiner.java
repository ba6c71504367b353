/*
 * Requests a seat in a shared match room and follows the room record until the owner accepts this
 * player, picks someone else, or the wait times out. joinRoom attaches the listener, writes this
 * player as requester and starts the timeout. onDataChange then promotes this player from
 * to-be-joiner to joiner, reports a decline when another uid fills either slot, and starts the
 * game once the first turn is set. destroyRoom, handleDeclined and the timer task each clear
 * mCallback before or while notifying, so later events and the timer find it null and stay silent.
 * All shared state is guarded by one reentrant lock.
 */
package com.selrivio.sdk.client.multiplayer.friends.room.join.sharedroom;

import com.selrivio.sdk.SelriVioSDK;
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

public class SharedRoomJoiner implements ValueEventListener {
    private DatabaseReference mRoomRef;
    private PlayerInfo mPlayerInfo;
    private SharedRoomJoinerCallback mCallback;
    private MatchRoom mRoom;
    private Lock lock = new ReentrantLock();
    private Timer waitingTimer;

    /**
     * The room passed here is updated locally with the request, and it is the copy destroyRoom
     * checks before the owner's reply arrives.
     */
    public SharedRoomJoiner(MatchRoom matchRoom, PlayerInfo playerInfo, SharedRoomJoinerCallback callback) {
        mRoom = matchRoom;
        mPlayerInfo = playerInfo;
        mCallback = callback;
    }

    public void joinRoom(String roomId) {
        mRoomRef = SDKRemoteDatabaseHelper.getSharedMatchRoomRef(roomId);
        mRoomRef.addValueEventListener(this);

        mRoom.addRequester(mPlayerInfo);
        // only the requester is written, so that the owner's or another player's newer changes stay
        mRoomRef.child("requester").setValue(mPlayerInfo);

        startWaitingTimer();
    }

    private void destroyRoom() {
        lock.lock();
        try {

            // Both fields are nulled on the first full pass, so repeated calls from leaveRoom, the
            // timer or the listener do nothing.
            if (mCallback == null || mRoomRef == null) {
                return;
            }

            mCallback = null;
            mRoomRef.removeEventListener(this);

            // The record is deleted only when this player holds the joiner or to-be-joiner slot,
            // so a requester who was never picked leaves the owner's room in place. For example,
            // if uid A requested and the room names B as to-be-joiner, A leaving deletes nothing.
            if (mRoom != null && ((mRoom.getJoinerPlayerInfo() != null && mRoom.getJoinerPlayerInfo().getUid().equals(mPlayerInfo.getUid())) || (mRoom.getToBeJoiner() != null && mRoom.getToBeJoiner().getUid().equals(mPlayerInfo.getUid())))) {
                mRoomRef.setValue(null);
            }
            mRoomRef = null;
            mRoom = null;
            if(waitingTimer != null) {
                waitingTimer.cancel();
            }

        } catch (Exception e) {
            SelriVioSDK.getInstance().getClientCallback().logException(SharedRoomJoiner.class.getSimpleName(), e);
        } finally {
            lock.unlock();
        }
    }

    private void handleDeclined() {

        try {

            if (mCallback == null || mRoomRef == null) {
                return;
            }

            mRoom = null;

            // The callback is cleared before declined is invoked, so any event it triggers finds
            // mCallback null and stops. The record is not deleted here because another player
            // holds the slot.
            final SharedRoomJoinerCallback callback = mCallback;
            mCallback = null;
            mRoomRef.removeEventListener(this);
            mRoomRef = null;
            callback.declined();
            if(waitingTimer != null) {
                waitingTimer.cancel();
            }
        } catch (Exception e) {
            SelriVioSDK.getInstance().getClientCallback().logException(SharedRoomJoiner.class.getSimpleName(), e);
        }
    }

    private void startWaitingTimer() {
        if (waitingTimer != null) {
            return;
        }

        waitingTimer = new Timer();
        waitingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                lock.lock();
                try {
                    if (mRoom == null || mCallback == null) {
                        return;
                    }
                    if (mRoom.getFirstTurn() != -1 || mRoomRef == null) {
                        return;
                    }
                    // destroyRoom clears mCallback, so keep it for the notification
                    final SharedRoomJoinerCallback callback = mCallback;
                    destroyRoom();
                    // Nulling the field lets a later startWaitingTimer call create a new timer
                    // instead of returning early.
                    waitingTimer = null;
                    callback.onFail();
                } catch (Exception e) {
                    SDKLoggingHelper.logException(SharedRoomJoiner.class.getSimpleName(), e);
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
            if (mRoomRef == null || mCallback == null) { //It means user has left or this has canceled
                return;
            }

            //Any error from the server side (or room is deleted) we try to throw an error
            if (room == null) {
                final SharedRoomJoinerCallback callback = mCallback;
                destroyRoom();
                callback.onFail();
                return;
            }

            if (room.getJoinerPlayerInfo() == null) {
                // A null to-be-joiner means the owner has not answered yet, so the event is
                // ignored and the timeout keeps running.
                if (room.getToBeJoiner() != null) {
                    if (room.getToBeJoiner().getUid().equals(mPlayerInfo.getUid())) {

                        // Once accepted, this player moves from to-be-joiner to joiner and the
                        // whole room is written back. The timeout stops because the remaining wait
                        // is only for the first turn.
                        mRoom = room;
                        mRoom.setJoinerPlayerInfo(mPlayerInfo);
                        mRoom.setToBeJoiner(null);
                        mRoomRef.setValue(mRoom);

                        if(waitingTimer != null) {
                            waitingTimer.cancel();
                        }
                    } else {
                        handleDeclined();
                    }
                }
            } else { //Joiner already set
                //Start the game once this player is the joiner and the first turn is decided
                if (room.getJoinerPlayerInfo().getUid().equals(mPlayerInfo.getUid())) {
                    // A first turn of -1 means the owner has not started yet, so nothing happens
                    // until a later update.
                    if (room.getFirstTurn() != -1) {

                        mRoom = room;

                        final SharedRoomJoinerCallback callback = mCallback;
                        if (callback != null) {
                            callback.startGame(room);
                            mCallback = null;
                        }

                        mRoomRef.removeEventListener(this);
                        mRoomRef.setValue(null);
                        mRoomRef = null;
                        SDKLoggingHelper.log(SharedRoomJoiner.class.getSimpleName(), "Found match, onComplete");
                    }
                } else {
                    mRoom = room;
                    handleDeclined();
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
        // Captured first because destroyRoom clears mCallback.
        final SharedRoomJoinerCallback callback = mCallback;
        destroyRoom();
        callback.onFail();
    }
}
