/*
 * Lets InvitationRoomJoiner report a failed join or a started game.
 */
package com.selrivio.sdk.client.multiplayer.invitation.inbox;

import com.selrivio.sdk.entity.MatchRoom;

public interface InvitationRoomJoinerCallback {
    void onFail();

    void startGame(MatchRoom room);
}
