package com.dalnovia.selrivio.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

import selrivio.search.PositionTables;

public class GameRequestResponseTest {

    /** A move as a Bluetooth game sends it (wire positions) and the peer reads it back. */
    private static Move overTheWire(Move move) {
        GameRequestResponse sent = new GameRequestResponse.Builder()
                .state(OnlineModeGameState.SEND_LAST_MOVE_STATE)
                .success(move.getPositionOfTakenPiece() != -1)
                .positionFirst(PositionTables.lookupZeroBased(move.getToPosition()))
                .prePosition(PositionTables.lookupZeroBased(move.getFromPosition()))
                .opponentPosition(PositionTables.lookupZeroBased(move.getPositionOfTakenPiece()))
                .build();
        GameRequestResponse received = new Gson().fromJson(new Gson().toJson(sent), GameRequestResponse.class);
        assertEquals(OnlineModeGameState.SEND_LAST_MOVE_STATE, received.getState());
        return new Move(received.fromPosition(), received.toPosition(), received.positionOfTakenPiece());
    }

    @Test
    public void everyBoardPointCrossesTheWireAndBack() {
        for (int point = 0; point < 24; point++) {
            assertEquals(new Move(point), overTheWire(new Move(point)));
            assertEquals(new Move(23 - point, point, (point + 5) % 24),
                    overTheWire(new Move(23 - point, point, (point + 5) % 24)));
        }
    }

    @Test
    public void noPointIsWireZeroAndReadsBackAsNone() {
        GameRequestResponse placement = new GameRequestResponse.Builder()
                .prePosition(PositionTables.lookupZeroBased(-1))
                .positionFirst(PositionTables.lookupZeroBased(0))
                .build();
        assertEquals(0, placement.getPrePosition());
        assertEquals(1, placement.getPositionFirst());
        assertEquals(-1, placement.fromPosition());
        assertEquals(-1, placement.positionOfTakenPiece());
    }
}
