/*
 * Creates a shareable room under a random eight-digit id and waits for a player to request entry
 * and then join. createRoom picks an id that is unused in the remote database. pushRoom writes the
 * room, listens to it and starts the expiry timer, and onDataChange moves the room from request to
 * join. The listener callbacks and the timer thread share mRoom, mRoomRef and waitingTimer under
 * one lock; once mRoom and mRoomRef are cleared, later events and the timer do nothing. roomId and
 * roomShareUrl read the active room, so they work only between onRoomIdGenerateSuccess and the
 * room being joined, expired or left.
 */
package com.selrivio.sdk.client.multiplayer.friends.room.create;

import androidx.annotation.NonNull;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.GameRoom;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SharableRoomCreator implements ValueEventListener {
    private SharableRoomCreatorCallback mCallback;
    private PlayerInfo mPlayerInfo;
    private MatchRoom mRoom;
    private Lock lock = new ReentrantLock();

    private DatabaseReference mRoomRef;

    private Timer waitingTimer;

    private int gameVariant;

    public SharableRoomCreator(int gameVariant, PlayerInfo mPlayerInfo,
                                 SharableRoomCreatorCallback callback) {
        this.mPlayerInfo = mPlayerInfo;
        mCallback = callback;
        this.gameVariant = gameVariant;
    }

    /**
     * Removes the record by writing null, detaches this listener and cancels the timer.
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

    // Random 8-digit room id
    private String generateRoomId() {
        // min is 10,000,000 and nextInt(9 * min) gives 0 to 89,999,999, so ids fall between
        // 10,000,000 and 99,999,999; a draw of 5 yields "10000005".
        int min = (int) Math.pow(10, 7);
        return min + new Random().nextInt(9 * min) + "";
    }

    /**
     * Called only after the id is found free in the database. The room gets no notification data
     * because no specific opponent is invited.
     */
    private void pushRoom(String roomId) {
        mRoomRef = SDKRemoteDatabaseHelper.getSharedMatchRoomRef(roomId);
        mRoom = new MatchRoom(mPlayerInfo,
                roomId,
                SDKRemoteDatabaseHelper.gameRoomTable().push().getKey(),
                gameVariant, null);
        mRoomRef.setValue(mRoom);
        mRoomRef.addValueEventListener(this);
        startWaitingTimer();
    }

    private void startWaitingTimer() {
        // A timer that is still set, even one already cancelled, stops a new one from being
        // scheduled.
        if(waitingTimer != null) return;

        waitingTimer = new Timer();
        waitingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    lock.lock();
                    // Expires the room only while it is active and no first turn has been decided.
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
                    lock.unlock();
                }
            }
        }, SDKRemoteConfigHelper.sharedRoomExpiryTime());
    }


    /**
     * Starts id generation with an empty collision list; the outcome arrives through
     * onRoomIdGenerateSuccess or onRoomIdGenerateFailed.
     */
    public void createRoom() {
        createRoom(new ArrayList<>());
    }

    public void leaveRoom() {
        destroyRoom();
    }

    /**
     * Reports failure without removing the record, listener or timer.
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
            // Events after the room is finished or left are ignored.
            if(mRoom == null || mRoomRef == null) return;
            // A vanished record ends the room as a failure.
            if (room == null) {
                destroyRoom();
                mCallback.onFail();
            } else if (room.getJoinerPlayerInfo() != null ) {
                // Unlike InvitationRoomCreator, an outdated joiner causes the room to be destroyed
                // before the callback runs.
                if(room.getJoinerPlayerInfo().getSdkVersion() <
                        SelriVioSDK.getInstance().getClient()
                                .minSupportedAppVersion(gameVariant)) {
                    destroyRoom();
                    mCallback.opponentOldApp(room);
                    return;
                }
                // Only a joined room whose first turn is still -1 proceeds.
                if(room.getFirstTurn() != -1) return;
                if(waitingTimer != null) waitingTimer.cancel();
                mRoom = room;
                // The turn is decided with -1 as the creator's choice and written back, and an
                // empty game record is then created under the room's game id.
                mRoom.decideTurn(-1);
                mRoomRef.setValue(mRoom);
                SDKRemoteDatabaseHelper.gameRoomRecord(mRoom.getGameId())
                        .setValue(new GameRoom());

                mCallback.opponentJoined(mRoom);
                // Detaching and clearing the fields ends the room for later events and for the
                // timer.
                mRoom = null;
                mRoomRef.removeEventListener(this);
                mRoomRef = null;

                SDKLoggingHelper.log(InvitationRoomCreator.class.getSimpleName(),
                        "Room Creator, onDataChange found match");
            } else if(room.getToBeJoiner() == null && room.getRequester() != null) {
                if(waitingTimer != null) waitingTimer.cancel();
                mRoom = room;
                mCallback.opponentRequested(mRoom.getRequester());
                mRoom.setToBeJoiner(mRoom.getRequester());
                mRoomRef.setValue(mRoom);
            }

        } finally {
            if(lock != null) lock.unlock();
        }
    }

    /**
     * Reads the active room; mRoom is null before pushRoom and after a join, expiry or leave.
     */
    public String roomId() {
        return mRoom.getRoomId();
    }

    public String roomShareUrl() {
        return SelriVioSDK.getInstance()
                .getClient().sharableRoomUrl(gameVariant, mRoom.getRoomId());
    }

    /**
     * Draws ids until one is not in ids, then checks the database once. A free id is pushed; a
     * taken id is added to ids and the method retries. For example, two taken ids before a free
     * one are reported as "Collision_2".
     */
    private void createRoom(List<String> ids) {
        String roomId = generateRoomId();
        while (ids.contains(roomId)) {
            roomId = generateRoomId();
        }
        SDKAnalyticsCommon.sendCustomEvent(SelriVioSDK.getInstance().getAppContext(),
                "CreateRoomStarted" , "InviteFriends",
                "CreateRoomStarted",
                "CreateRoomStarted");
        String finalRoomId = roomId;
        SDKRemoteDatabaseHelper.getSharedMatchRoomRef(roomId)
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        mCallback.onRoomIdGenerateFailed();
                        SDKAnalyticsCommon.sendCustomEvent(SelriVioSDK.getInstance().getAppContext(),
                                "CreateRoomCancelled" , "InviteFriends",
                                "CreateRoomCancelled",
                                "CreateRoomCancelled");
                    }

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // pushRoom runs before the success callback, so roomId and roomShareUrl
                        // already have a room to read.
                        if (!dataSnapshot.exists()) {
                            SDKAnalyticsCommon.sendCustomEvent(SelriVioSDK.getInstance().getAppContext(),
                                    "CreateRoomFinished" , "InviteFriends",
                                    "Collision_" + ids.size(),
                                    "UniqueRoomId_" + finalRoomId);
                            pushRoom(finalRoomId);
                            mCallback.onRoomIdGenerateSuccess(finalRoomId);
                        } else {
                            ids.add(finalRoomId);
                            createRoom(ids);
                        }
                    }
                });
    }
}
