/*
 * Carries one player's request to join a shared match room and follows the room until the outcome
 * is known. joinRoom registers this object with the room reference, adds the player as a
 * requester, passes the room back to that reference and starts a timeout. onDataChange then reacts
 * to each room snapshot, and the timer fails the request if no first turn is set in time. Both run
 * under one lock, and startGame, destroyRoom and handleDeclined clear mCallback so later snapshots
 * and the timer stop reporting.
 */
package com.selrivio.sdk.client.multiplayer.invitation.sharedroom;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c_2;
import com.google.firebase.database.p;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SharedRoomJoiner implements p {
    private MatchRoom mRoom;
    private c_2 mRoomRef;
    private PlayerInfo mPlayerInfo;
    private SharedRoomJoinerCallback mCallback;
    private Timer waitingTimer;
    /**
     * Shared by the timer thread and onDataChange so a timeout and a snapshot never act on mRoom,
     * mRoomRef and mCallback at the same time.
     */
    private Lock lock = new ReentrantLock();

    public SharedRoomJoiner(MatchRoom room, PlayerInfo playerInfo, SharedRoomJoinerCallback callback) {
        mRoom = room;
        mPlayerInfo = playerInfo;
        mCallback = callback;
    }

    public void joinRoom(String roomId) {
        mRoomRef = SDKRemoteDatabaseHelper.getSharedMatchRoomRef(roomId);
        mRoomRef.b(this);

        // The request is added to the local copy of the room, which is then passed whole to the
        // reference.
        mRoom.addRequester(mPlayerInfo);
        mRoomRef.a(mRoom);

        startWaitingTimer();
    }

    /**
     * A second call keeps the existing timer. When it fires after
     * SDKRemoteConfigHelper.waitingTime(), it fails the request only if the request is still live
     * and the first turn is still -1, the value onDataChange treats as not started.
     */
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
                    if (mRoom != null && mCallback != null && mRoom.getFirstTurn() == -1 && mRoomRef != null) {
                        // Copied first because destroyRoom sets mCallback to null.
                        SharedRoomJoinerCallback callback = mCallback;
                        destroyRoom();
                        waitingTimer = null;
                        callback.onFail();
                    }
                } catch (Exception e) {
                    SDKLoggingHelper.logException(SharedRoomJoiner.class.getSimpleName(), e);
                } finally {
                    lock.unlock();
                }
            }
        }, SDKRemoteConfigHelper.waitingTime());
    }

    public void leaveRoom() {
        destroyRoom();
    }

    @Override
    public void onDataChange(a_2 dataSnapshot) {
        try {
            lock.lock();
            MatchRoom room = dataSnapshot.a(MatchRoom.class);
            // Once the request has ended, mRoomRef or mCallback is null and later snapshots are
            // ignored.
            if (mRoomRef == null || mCallback == null) {
                return;
            }
            if (room == null) {
                SharedRoomJoinerCallback callback = mCallback;
                destroyRoom();
                callback.onFail();
            } else if (room.getJoinerPlayerInfo() != null) {
                if (room.getJoinerPlayerInfo().getUid().equals(mPlayerInfo.getUid())) {
                    if (room.getFirstTurn() != -1) {
                        mRoom = room;
                        if (mCallback != null) {
                            mCallback.startGame(room);
                            mCallback = null;
                        }
                        // After the start, this object unregisters, passes null to the reference
                        // and drops it; mCallback is already null, so a later leaveRoom does
                        // nothing.
                        mRoomRef.c(this);
                        mRoomRef.a((Object) null);
                        mRoomRef = null;
                        SDKLoggingHelper.log(SharedRoomJoiner.class.getSimpleName(), "Found match, onComplete");
                    }
                } else {
                    mRoom = room;
                    handleDeclined();
                }
            } else if (room.getToBeJoiner() != null) {
                if (room.getToBeJoiner().getUid().equals(mPlayerInfo.getUid())) {
                    mRoom = room;
                    room.setJoinerPlayerInfo(mPlayerInfo);
                    mRoom.setToBeJoiner(null);
                    mRoomRef.a(mRoom);
                    if (waitingTimer != null) {
                        waitingTimer.cancel();
                    }
                } else {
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
    public void onCancelled(b_2 databaseError) {
        // Copies the callback before destroyRoom clears it, then reports failure.
        SharedRoomJoinerCallback callback = mCallback;
        destroyRoom();
        callback.onFail();
    }

    /**
     * Unlike destroyRoom it never passes null to the reference: it only unregisters, drops mRoom
     * and the reference, reports declined and stops the timeout.
     */
    private void handleDeclined() {
        try {
            if (mCallback != null && mRoomRef != null) {
                mRoom = null;
                SharedRoomJoinerCallback callback = mCallback;
                mCallback = null;
                mRoomRef.c(this);
                mRoomRef = null;
                callback.declined();

                if (waitingTimer != null) {
                    waitingTimer.cancel();
                }
            }
        } catch (Exception e) {
            SelriVioSDK.getInstance().getClientCallback().logException(SharedRoomJoiner.class.getSimpleName(), e);
        }
    }

    /**
     * Does nothing unless the request is still live, so repeated calls from leaveRoom, the timer
     * or onCancelled have no further effect.
     */
    private void destroyRoom() {
        try {
            if (mCallback != null && mRoomRef != null) {
                mCallback = null;

                mRoomRef.c(this);

                // Clear the room only if this player had already been accepted into it
                if (mRoom != null &&
                        ((mRoom.getJoinerPlayerInfo() != null && mRoom.getJoinerPlayerInfo().getUid()
                                .equals(mPlayerInfo.getUid())) ||
                                (mRoom.getToBeJoiner() != null && mRoom.getToBeJoiner().getUid()
                                        .equals(mPlayerInfo.getUid())))) {
                    mRoomRef.a((Object) null);
                }
                mRoomRef = null;
                mRoom = null;

                if (waitingTimer != null) {
                    waitingTimer.cancel();
                }
            }
        } catch (Exception e) {
            SelriVioSDK.getInstance().getClientCallback().logException(SharedRoomJoiner.class.getSimpleName(), e);
        }
    }
}
