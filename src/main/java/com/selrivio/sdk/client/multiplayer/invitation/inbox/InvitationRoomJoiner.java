/*
 * Joins an accepted invitation room by subscribing to its record under the player's inbox, writing
 * this player in as joiner and waiting for a first turn to be set. onDataChange drives these
 * steps, while a Timer task fails the join if no first turn arrives within the remote-config
 * waiting time; both run under one lock because the timer fires on its own thread. Success calls
 * startGame once and deletes the record; failure, cancellation and leaveRoom delete it too and
 * detach the listener.
 */
package com.selrivio.sdk.client.multiplayer.invitation.inbox;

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
    private DatabaseReference mRoomRef;
    private Timer waitingTimer;
    private PlayerInfo mPlayerInfo;
    private InvitationRoomJoinerCallback mCallback;
    private MatchRoom mRoom;
    private Lock lock = new ReentrantLock();
    private int gameVariant;

    public InvitationRoomJoiner(int gameVariant, PlayerInfo playerInfo, InvitationRoomJoinerCallback callback) {
        this.gameVariant = gameVariant;
        this.mPlayerInfo = playerInfo;
        this.mCallback = callback;
    }

    /**
     * End search and destroy scanning
     */
    private void destroyRoom() {
        try {
            mRoom = null;
            lock.lock();
            if (mRoomRef != null) {
                // Deleting the record also removes the invitation from the inbox; nulling mRoomRef
                // makes any later snapshot or timer run treat the join as finished.
                mRoomRef.setValue(null);
                mRoomRef.removeEventListener(this);
            }
            mRoomRef = null;
            if (waitingTimer != null) {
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
     * Starts the waiting timer; if the game hasn't started when it fires, the join fails
     */
    private void startWaitingTimer() {
        // Only one timer runs per join, even if the branch of onDataChange that finds no joiner
        // runs more than once.
        if (waitingTimer != null) {
            return;
        }
        waitingTimer = new Timer();
        waitingTimer.schedule(new TimerTask() {
            public void run() {
                try {
                    lock.lock();
                    // Fails only while the join is still live and no first turn has been set; a
                    // success or teardown before the timeout leaves mRoomRef null, so the task
                    // does nothing.
                    if (mRoom != null && mCallback != null && mRoom.getFirstTurn() == -1 && mRoomRef != null) {
                        // Cleared first so destroyRoom does not cancel the timer whose task is
                        // running now.
                        waitingTimer = null;
                        destroyRoom();
                        mCallback.onFail();
                    }
                } catch (Exception e) {
                    SDKLoggingHelper.logException(InvitationRoomJoiner.class.getSimpleName(), e);
                } finally {
                    lock.unlock();
                }
            }

        }, SDKRemoteConfigHelper.waitingTime());
    }


    /**
     * This initiates the joining scanning
     */
    public void joinRoom(MatchRoom room) {
        mRoom = room;
        // The reference set here is what onDataChange and the timer check to know the join is
        // still live.
        mRoomRef = SDKRemoteDatabaseHelper.friendsMatchRoomRecord(gameVariant, mPlayerInfo.getUid(), mRoom.getRoomId());
        mRoomRef.addValueEventListener(this);
    }

    /**
     * This leave the current room and clear the current state through this method
     */
    public void leaveRoom() {
        destroyRoom();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        destroyRoom();
        mCallback.onFail();
    }

    /**
     * This called whenever there is any update in subscribed path after joining the room
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            lock.lock();
            MatchRoom room = dataSnapshot.getValue(MatchRoom.class);
            // Snapshots that arrive after teardown are ignored.
            if (mRoomRef == null) {
                return;
            }
            // A deleted record ends the join as a failure.
            if (room == null) {
                destroyRoom();
                if (mCallback != null) {
                    mCallback.onFail();
                }
            } else if (room.getJoinerPlayerInfo() == null) {
                mRoom = room;
                mRoom.setJoinerPlayerInfo(mPlayerInfo);
                mRoomRef.setValue(mRoom);
                startWaitingTimer();
            } else if (room.getFirstTurn() != -1) {
                mRoom = room;
                if (mCallback != null) {
                    mCallback.startGame(room);
                    mCallback = null;
                }
                // Detaching before deleting keeps the deletion from coming back as a null snapshot
                // that would take the failure branch; the callback was nulled above so startGame
                // fires only once.
                mRoomRef.removeEventListener(this);
                mRoomRef.setValue(null);
                mRoomRef = null;
                if (waitingTimer != null) {
                    waitingTimer.cancel();
                }
                SDKLoggingHelper.log(InvitationRoomJoiner.class.getSimpleName(), "Found match, onComplete");
            }
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }
}
