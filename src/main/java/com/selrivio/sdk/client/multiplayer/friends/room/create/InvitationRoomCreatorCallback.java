/*
 * Reports the outcomes of waiting for an invited opponent: failure, join, outdated opponent app,
 * or expiry.
 */
package com.selrivio.sdk.client.multiplayer.friends.room.create;

import com.selrivio.sdk.entity.MatchRoom;

public interface InvitationRoomCreatorCallback {
    void onFail();
    void opponentJoined(MatchRoom room);
    void opponentOldApp(MatchRoom room);
    void roomExpired();
}
