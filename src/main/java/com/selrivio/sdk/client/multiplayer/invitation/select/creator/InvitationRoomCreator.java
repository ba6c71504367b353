/*
 * Sets up a direct match room that invites one chosen opponent, then waits until that opponent
 * joins or a time limit passes. createRoom writes a new MatchRoom, which carries notification data
 * for the opponent, to a record keyed by game variant and both uids. It then hands itself to that
 * record and starts a one-shot timer. onDataChange, the timer task and leaveRoom each take the
 * shared lock while they change mRoom, mRoomRef and waitingTimer. The result reaches
 * InvitationRoomCreatorCallback as opponentJoined, roomExpired or onFail.
 */
package com.selrivio.sdk.client.multiplayer.invitation.select.creator;

import com.selrivio.sdk.entity.GameRoom;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.NotificationData;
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

public class InvitationRoomCreator implements p {
    private MatchRoom mRoom;
    private c_2 mRoomRef;
    private PlayerInfo mPlayerInfo;
    private PlayerInfo mOpponentInfo;
    private InvitationRoomCreatorCallback mCallback;
    /**
     * Reentrant, so the timer task can call destroyRoom, which locks again, while it already holds
     * the lock.
     */
    private Lock lock = new ReentrantLock();
    private Timer waitingTimer;
    private int gameVariant;

    public InvitationRoomCreator(int gameVariant, PlayerInfo mPlayerInfo,
                                 PlayerInfo mOpponentInfo, InvitationRoomCreatorCallback mCallback) {
        this.mPlayerInfo = mPlayerInfo;
        this.mOpponentInfo = mOpponentInfo;
        this.mCallback = mCallback;
        this.gameVariant = gameVariant;
    }

    /**
     * Tears the room down: passes null and then this object to the reference, drops the reference
     * and cancels the timer. Once mRoom and mRoomRef are null, later onDataChange calls and the
     * timer task do nothing.
     */
    private void destroyRoom() {
        try {
            mRoom = null;
            lock.lock();
            if (mRoomRef != null) {
                mRoomRef.a((Object) null);
                mRoomRef.c(this);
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

    /**
     * Creates at most one timer while waitingTimer is set; the delay comes from
     * SDKRemoteConfigHelper.expiryTime().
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
                    if (mRoom != null && mCallback != null) {
                        // Expiry applies only while the room's first turn is still -1, which is
                        // the same state onDataChange requires before it accepts a joiner.
                        if (mRoom.getFirstTurn() == -1 && mRoomRef != null) {
                            destroyRoom();
                            // Cleared after destroyRoom, so the guard in startWaitingTimer no
                            // longer blocks a new timer.
                            waitingTimer = null;
                            mCallback.roomExpired();
                        }
                    }
                } catch (Exception e) {
                    SDKLoggingHelper.logException(InvitationRoomCreator.class.getSimpleName(), e);
                } finally {
                    lock.unlock();
                }
            }
        }, SDKRemoteConfigHelper.expiryTime());
    }

    public void createRoom() {
        // The record is keyed by variant, opponent uid and own uid; leaveRoom and the data
        // callbacks have nothing to act on until createRoom has run.
        mRoomRef = SDKRemoteDatabaseHelper.friendsMatchRoomRecord(
                gameVariant,
                mOpponentInfo.getUid(),
                mPlayerInfo.getUid());

        // The creator's own uid is passed as the room id, and NotificationData is built from the
        // opponent's uid, name and FCM token.
        mRoom = new MatchRoom(mPlayerInfo,
                mPlayerInfo.getUid(),
                SDKRemoteDatabaseHelper.gameRoomTable().e().c(),
                gameVariant,
                new NotificationData(
                        mOpponentInfo.getUid(),
                        mOpponentInfo.getPlayerName(),
                        mOpponentInfo.getFcmToken()
                )
        );
        // The room is written before this object is handed to the reference and before the timer
        // starts.
        mRoomRef.a(mRoom);
        mRoomRef.b(this);
        startWaitingTimer();
    }

    public void leaveRoom() {
        destroyRoom();
    }

    @Override
    public void onCancelled(b_2 databaseError) {
        // Reports the failure to the callback first, then logs the error text.
        mCallback.onFail();
        SDKLoggingHelper.log(InvitationRoomCreator.class.getSimpleName(),
                "Cancelled: " + databaseError.b());
    }

    @Override
    public void onDataChange(a_2 dataSnapshot) {
        try {
            lock.lock();
            // A null MatchRoom here leads to destroyRoom and onFail further down, unless the room
            // is already gone.
            MatchRoom info = dataSnapshot.a(MatchRoom.class);
            // Returns once the room has been torn down or a match has been handled, since both
            // cases leave these fields null.
            if (mRoom == null || mRoomRef == null) {
                return;
            }

            if (info != null) {
                // Needs a joiner and a first turn of -1; any other update with a room present,
                // such as the creator's own write, is ignored.
                if (info.getJoinerPlayerInfo() != null
                        && info.getFirstTurn() == -1) { // Opponent found
                    // Takes the received copy, decides the turn and writes it back, then creates
                    // an empty GameRoom under the room's game id before telling the callback.
                    mRoom = info;
                    mRoom.decideTurn();
                    mRoomRef.a(mRoom);
                    SDKRemoteDatabaseHelper.gameRoomRecord(mRoom.getGameId())
                            .a(new GameRoom());
                    mCallback.opponentJoined(mRoom);
                    // The fields are cleared after the callback, so later snapshots hit the early
                    // return.
                    mRoom = null;
                    mRoomRef.c(this);
                    mRoomRef = null;
                    if (waitingTimer != null) {
                        waitingTimer.cancel();
                    }
                    SDKLoggingHelper.log(InvitationRoomCreator.class.getSimpleName(),
                            "Room Creator, onDataChange found match");
                }
            } else {
                destroyRoom();
                mCallback.onFail();
            }
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }
}
