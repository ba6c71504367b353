/*
 * Receives join requests and results from a SharableRoomCreator: joined, requested, expired or
 * failed.
 */
package com.selrivio.sdk.client.multiplayer.invitation.select.creator;

import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;

public interface SharableRoomCreatorCallback {
    void opponentJoined(MatchRoom room);

    void opponentRequested(PlayerInfo info);

    void roomExpired();

    void onFail();
}
