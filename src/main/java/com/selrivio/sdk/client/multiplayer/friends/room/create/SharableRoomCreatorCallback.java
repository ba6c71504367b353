/*
 * Reports shareable-room progress: the room id result, a player's request to enter, and the join,
 * outdated-app, failure and expiry outcomes.
 */
package com.selrivio.sdk.client.multiplayer.friends.room.create;

import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;

public interface SharableRoomCreatorCallback {
    void onRoomIdGenerateFailed();

    void onRoomIdGenerateSuccess(String roomId);
    void onFail();
    void opponentJoined(MatchRoom room);
    void opponentOldApp(MatchRoom room);
    void roomExpired();

    void opponentRequested(PlayerInfo opponentInfo);
}
