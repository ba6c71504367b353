/*
 * Which side moves first in a Bluetooth game; messages carry it as its id (-1 when unset).
 */
package com.dalnovia.selrivio.model;

public enum Turn {
    FIRST_TURN(1),
    SECOND_TURN(2);

    private final int id;

    Turn(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static Turn valueOf(int id) {
        for (Turn turn : values()) {
            if (turn.id == id) {
                return turn;
            }
        }
        return null;
    }
}
