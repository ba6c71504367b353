/*
 * What a Bluetooth game message carries: the turn hand-over or the last move; messages carry it as
 * its id (-1 when unset).
 */
package com.dalnovia.selrivio.model;

public enum OnlineModeGameState {
    SEND_TURN_STATE(1),
    SEND_LAST_MOVE_STATE(2);

    private final int id;

    OnlineModeGameState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static OnlineModeGameState valueOf(int id) {
        for (OnlineModeGameState state : values()) {
            if (state.id == id) {
                return state;
            }
        }
        return null;
    }
}
