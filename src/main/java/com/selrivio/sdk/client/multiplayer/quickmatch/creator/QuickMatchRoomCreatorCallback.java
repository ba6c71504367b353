package com.selrivio.sdk.client.multiplayer.quickmatch.creator;

import com.selrivio.sdk.entity.MatchRoom;

/**
 * Feedback listener to handle callfunctions for game.
 *
 *
 */
public interface QuickMatchRoomCreatorCallback {
    /**
     * Handles if a match is found by joiner.
     *
     * @param mRoom : room
     */
    void onMatchFound(MatchRoom mRoom);

    /**
     * If unable to create a room for game.
     */
    void onFail();

    /**
     * If an empty room already exists or the room could not be created.
     */
    void emptyRoomExist();

    /**
     * When the waiting timer expires before a joiner arrives.
     */
    void timeout();
}
