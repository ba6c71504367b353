/*
 * One entry of a game's move history, as saved, paused and reviewed games keep it: the three
 * points of the move and the player (0 or 1) who made it.
 */
package com.dalnovia.selrivio.model;

public class MoveData {

    private final int fromPosition;
    private final int toPosition;
    private final int positionOfTakenPiece;
    private final int mover;

    public MoveData(Move move, int mover) {
        this.fromPosition = move.getFromPosition();
        this.toPosition = move.getToPosition();
        this.positionOfTakenPiece = move.getPositionOfTakenPiece();
        this.mover = mover;
    }

    public Move buildMove() {
        return new Move(fromPosition, toPosition, positionOfTakenPiece);
    }

    public int getMover() {
        return mover;
    }

    public int getFromPosition() {
        return fromPosition;
    }

    public int getToPosition() {
        return toPosition;
    }

    public int getPositionOfTakenPiece() {
        return positionOfTakenPiece;
    }
}
