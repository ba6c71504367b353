/*
 * Receives the invitation joiner's outcome: the started room or a failure.
 */
package com.selrivio.sdk.client.multiplayer.friends.room.join.invitation;

import com.selrivio.sdk.entity.MatchRoom;

public interface InvitationRoomJoinerCallback {
    void startGame(MatchRoom room);
    void onFail();
}
