/*
 * Callback for starting a match between two players, reporting failure, or leaving a room.
 */
package com.selrivio.sdk.client.multiplayer.invitation.select;

import com.selrivio.sdk.entity.PlayerInfo;

public interface FriendsListCallback {
    void play(PlayerInfo playerInfo, PlayerInfo opponentInfo);

    void onFail();

    void leaveRoom();
}
