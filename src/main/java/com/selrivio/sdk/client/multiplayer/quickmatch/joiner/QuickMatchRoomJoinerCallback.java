/*
 * Receives the joiner's outcomes: room claimed, match started, no room found, requery requested,
 * or failure.
 */
package com.selrivio.sdk.client.multiplayer.quickmatch.joiner;

import com.selrivio.sdk.entity.MatchRoom;

public interface QuickMatchRoomJoinerCallback {
    void noRoomsAvailable();

    void onMatchFound(MatchRoom room);

    void onPlayerFound(MatchRoom room);

    void queryAgain();

    void onFail();
}
