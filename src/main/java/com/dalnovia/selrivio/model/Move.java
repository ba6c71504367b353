/*
 * One move on the board: the point a piece leaves (-1 when it is placed from the hand), the point
 * it goes to, and the point of the opponent piece it takes (-1 when it takes none). Two moves are
 * equal when all three points are.
 */
package com.dalnovia.selrivio.model;

public class Move {

    private final int fromPosition;
    private final int toPosition;
    private final int positionOfTakenPiece;

    public Move(int toPosition) {
        this(-1, toPosition, -1);
    }

    public Move(int fromPosition, int toPosition) {
        this(fromPosition, toPosition, -1);
    }

    public Move(int fromPosition, int toPosition, int positionOfTakenPiece) {
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
        this.positionOfTakenPiece = positionOfTakenPiece;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Move)) return false;
        Move other = (Move) o;
        return fromPosition == other.fromPosition && toPosition == other.toPosition
                && positionOfTakenPiece == other.positionOfTakenPiece;
    }

    @Override
    public int hashCode() {
        return (fromPosition * 31 + toPosition) * 31 + positionOfTakenPiece;
    }
}
