/*
 * Creates an invitation room for a chosen opponent in the remote database and waits for that
 * opponent to join. createRoom writes the room, listens to its record and starts an expiry timer.
 * onDataChange reacts to the opponent joining or the record vanishing, and the timer expires the
 * room if no first turn has been decided in time. The listener callbacks and the timer thread
 * share mRoom, mRoomRef and waitingTimer under one lock. Clearing mRoom and mRoomRef marks the
 * room as finished, so later events and the timer then do nothing.
 */
package com.selrivio.sdk.client.multiplayer.friends.room.create;

import androidx.annotation.NonNull;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.GameRoom;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.NotificationData;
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

public class InvitationRoomCreator implements ValueEventListener {

    private InvitationRoomCreatorCallback mCallback;
    private PlayerInfo mPlayerInfo;
    private PlayerInfo mOpponentInfo;
    private MatchRoom mRoom;
    private Lock lock = new ReentrantLock();

    /**
     * The caller's turn choice from createRoom, applied to the room once an opponent joins; it
     * stays -1 until createRoom runs.
     */
    private int firstTurn = -1;

    private DatabaseReference mRoomRef;

    private Timer waitingTimer;

    private int gameVariant;

    public InvitationRoomCreator(int gameVariant, PlayerInfo mPlayerInfo, PlayerInfo opponentInfo,
                                 InvitationRoomCreatorCallback callback) {
        this.mPlayerInfo = mPlayerInfo;
        this.mOpponentInfo = opponentInfo ;
        mCallback = callback;
        this.gameVariant = gameVariant;
    }

    /**
     * Deletes the room record by writing null, detaches this listener and cancels the timer,
     * leaving the creator with no active room.
     */
    private void destroyRoom() {
        try {
            mRoom = null;
            lock.lock();
            if(mRoomRef != null) {
                mRoomRef.setValue(null);
                mRoomRef.removeEventListener(this);
            }
            mRoomRef = null;
            if(waitingTimer != null) waitingTimer.cancel();
        } finally {
            if(lock != null) lock.unlock();
        }
    }

    private void startWaitingTimer() {
        // At most one timer is scheduled while waitingTimer is set.
        if(waitingTimer != null) return;

        waitingTimer = new Timer();
        waitingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    lock.lock();
                    // Expires only a room that is still active and still has no decided first
                    // turn, so a room already matched or left is untouched.
                    if(mRoom != null && mCallback != null
                            && mRoom.getFirstTurn() == -1 && mRoomRef != null) {
                        destroyRoom();
                        waitingTimer = null;
                        mCallback.roomExpired();
                    }
                } catch (Exception e) {
                    SDKLoggingHelper.logException(InvitationRoomCreator.class
                            .getSimpleName(), e);
                } finally {
                    if(lock != null) lock.unlock();
                }
            }
        }, SDKRemoteConfigHelper.expiryTime());
    }


    /**
     * The record path is keyed by game variant, opponent uid and own uid. The room carries a
     * freshly pushed game id and notification data addressed to the opponent. The expiry timer
     * starts only after the listener is attached.
     */
    public void createRoom(int firstTurn) {
        this.firstTurn = firstTurn;
        mRoomRef = SDKRemoteDatabaseHelper.friendsMatchRoomRecord(gameVariant, mOpponentInfo.getUid(), mPlayerInfo.getUid());
        mRoom = new MatchRoom(mPlayerInfo,
                mPlayerInfo.getUid(),
                SDKRemoteDatabaseHelper.gameRoomTable().push().getKey(),
                gameVariant,
                new NotificationData(mOpponentInfo.getUid(), mOpponentInfo.getPlayerName(), mOpponentInfo.getFcmToken()));
        mRoomRef.setValue(mRoom);
        mRoomRef.addValueEventListener(this);
        startWaitingTimer();
    }

    public void leaveRoom() {
        destroyRoom();
    }

    /**
     * Reports failure but leaves the record, listener and timer in place; leaveRoom removes them.
     */
    @Override
    public void onCancelled(DatabaseError error) {
        mCallback.onFail();
        SDKLoggingHelper.log(InvitationRoomCreator.class.getSimpleName(), "Cancelled: " + error.getMessage());
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        try {
            lock.lock();
            MatchRoom room = snapshot.getValue(MatchRoom.class);
            // Events arriving after the room is finished or left are ignored.
            if(mRoom == null || mRoomRef == null) return;
            // A null snapshot means the record was removed, so the room is torn down and reported
            // as failed.
            if (room == null) {
                destroyRoom();
                mCallback.onFail();
            } else if (room.getJoinerPlayerInfo() != null ) {
                // Only a joined room whose first turn is still -1 is handled; a room with a
                // decided turn is skipped.
                if(room.getFirstTurn() != -1) return;

                // A joiner whose SDK version is below the client's minimum for this variant is
                // reported, with the room and listener left active.
                if(room.getJoinerPlayerInfo().getSdkVersion() <
                        SelriVioSDK.getInstance().getClient()
                                .minSupportedAppVersion(gameVariant)) {
                    mCallback.opponentOldApp(room);
                    return;
                }
                // The joined snapshot becomes the room. Its turn is decided from the creator's
                // choice and written back, and an empty game record is created under its game id,
                // all before the callback runs.
                mRoom = room;
                mRoom.decideTurn(firstTurn);
                mRoomRef.setValue(mRoom);
                SDKRemoteDatabaseHelper.gameRoomRecord(mRoom.getGameId())
                        .setValue(new GameRoom());
                mCallback.opponentJoined(mRoom);

                // Detaching and clearing mRoom and mRoomRef ends the wait: later events return
                // early and the timer's check fails.
                mRoom = null;
                mRoomRef.removeEventListener(this);
                mRoomRef = null;

                if(waitingTimer != null) waitingTimer.cancel();
                SDKLoggingHelper.log(InvitationRoomCreator.class.getSimpleName(),
                        "Room Creator, onDataChange found match");
            }
        } finally {
            if(lock != null) lock.unlock();
        }
    }
}
