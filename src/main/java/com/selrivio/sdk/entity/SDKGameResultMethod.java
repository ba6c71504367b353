/*
 * Maps each game-result method to a fixed integer id and a display text, and turns an id or a
 * draw-request message back into a constant. A static index is built once when the class loads; it
 * backs the id lookup and refuses duplicate ids.
 */
package com.selrivio.sdk.entity;

import java.util.HashMap;
import java.util.Map;

public enum  SDKGameResultMethod {
    NORMAL(1, "Normal"),
    BLOCKED(2, "Blocked"),
    CONNECTION_ERROR(3, "Connection Error"),
    OPPONENT_LEFT(4, "Opponent Left"),
    PLAYER_LEFT(5, "Player Left"),
    DRAW_AGREE(6, "Draw agree"),
    DRAW_MAX_MOVES_WITHOUT_SUCCESS(7, "50 moves with no capture or pawn move"),
    DRAW_THREEFOLD_REPETITION(8, "Repeated moves"),
    CHESS_DRAW_NO_MATE(9, "Win not possible with remaining pieces"),
    CHESS_PLAYER_ONE_STALEMATE(10, "Draw by stalemate"),
    CHESS_PLAYER_TWO_STALEMATE(11, "Draw by stalemate");

    private int id;
    private String description;
    private SDKGameResultMethod(int id, String description) {
        this.id = id;
        this.description = description;
    }

    public String description(){
        return description;
    }

    public int id(){
        return id;
    }
    /**
     * The static block below fills this map after all constants exist. A repeated id throws while
     * the class initializes, so no constant becomes usable.
     */
    private static final Map<Integer, SDKGameResultMethod> results = new HashMap<>();
    static {
        for (SDKGameResultMethod d : SDKGameResultMethod.values()) {
            if (results.get(d.id) != null) {
                throw new RuntimeException("Duplicate id: " + d.id);
            }
            results.put(d.id, d);
        }
    }

    /**
     * Returns null for an id that has no constant, e.g. 0 or 12.
     */
    public static SDKGameResultMethod valueOf(int id){
        return results.get(id);
    }

    /**
     * Only two exact messages map to specific draw kinds, and any other text falls back to
     * DRAW_AGREE. A null reason throws NullPointerException.
     */
    public static SDKGameResultMethod drawMethod(String reason) {
        if(reason.equals("Asking for without result moves Draw!?")) {
            return DRAW_MAX_MOVES_WITHOUT_SUCCESS;
        } else if(reason.equals("Asking for Threefold repetition Draw!?")) {
            return DRAW_THREEFOLD_REPETITION;
        }
        return  DRAW_AGREE;
    }
}
