/*
 * Receives the shared-room request outcome: game start, failure, or another player chosen instead.
 */
package com.selrivio.sdk.client.multiplayer.friends.room.join.sharedroom;

import com.selrivio.sdk.entity.MatchRoom;

public interface SharedRoomJoinerCallback {
    void startGame(MatchRoom room);
    void onFail();
    void declined();
}
