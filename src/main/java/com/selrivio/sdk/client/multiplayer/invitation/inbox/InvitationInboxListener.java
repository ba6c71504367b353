/*
 * Watches the player's friend-match invitation node for one game variant and reports every room
 * that has not expired to the inbox activity. startScan must be called after construction to
 * attach, and leaveRoom detaches and drops the callback so later events are ignored.
 */
package com.selrivio.sdk.client.multiplayer.invitation.inbox;

import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class InvitationInboxListener implements ValueEventListener {
    private DatabaseReference mInboxRef;

    private InvitationInboxActivity.InvitationListenerCallback mCallback;
    private PlayerInfo playerInfo;
    /**
     * Server time captured when the inbox opened; it stays fixed for the listener's life, so
     * expiry is judged against that moment.
     */
    private long serverTime;
    private int gameVariant;

    public InvitationInboxListener(int gameVariant, PlayerInfo playerInfo, InvitationInboxActivity.InvitationListenerCallback callback, long serverTime) {
        this.playerInfo = playerInfo;
        this.mCallback = callback;
        this.serverTime = serverTime;
        this.gameVariant = gameVariant;
    }

    private void destroyRoom() {
        if (mInboxRef != null) {
            mInboxRef.removeEventListener(this);
            mCallback = null;
        }
        mInboxRef = null;
    }

    private boolean isExpiredRoom(MatchRoom room) {
        // With serverTime 1,000,000 and expiryTime 300,000, a room created at 699,999 is dropped
        // and one created at 700,000 is kept.
        return room.getCreationTimeLong() < (serverTime - SDKRemoteConfigHelper.expiryTime());
    }


    /**
     * Leave current match room and clears the previous state
     */
    public void leaveRoom() {
        destroyRoom();
    }

    /**
     * This is called when there is an error while loading the inbox
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        mCallback.onError();
        destroyRoom();
    }

    /**
     * This will called whenever there is any change in the inbox
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A null callback means leaveRoom already ran, so late snapshots are dropped.
        if (mCallback != null) {
            List<MatchRoom> rooms = new ArrayList<>();
            // A missing node still reports an empty list, which the activity shows as no
            // invitations; children that do not map to a MatchRoom are skipped.
            if (dataSnapshot.exists()) {

                for (DataSnapshot roomSnapshot : dataSnapshot.getChildren()) {
                    MatchRoom room = roomSnapshot.getValue(MatchRoom.class);
                    if (room != null && !isExpiredRoom(room)) {
                        rooms.add(room);
                    }
                }
            }
            mCallback.onDataChange(rooms);
        }

    }

    /**
     * starts scanning and listening the inbox
     */
    public void startScan() {
        mInboxRef = SDKRemoteDatabaseHelper.friendsMatchRoomRecords(gameVariant, playerInfo.getUid());
        mInboxRef.addValueEventListener(this);
    }
}
