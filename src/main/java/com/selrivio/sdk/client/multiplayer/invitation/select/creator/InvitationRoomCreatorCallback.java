/*
 * Receives the result of an InvitationRoomCreator: joined room, expiry or failure.
 */
package com.selrivio.sdk.client.multiplayer.invitation.select.creator;

import com.selrivio.sdk.entity.MatchRoom;

public interface InvitationRoomCreatorCallback {
    void opponentJoined(MatchRoom room);

    void roomExpired();

    void onFail();
}
