package selrivio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnovia.selrivio.model.Move;

import java.util.List;

import org.junit.Test;

public class BoardStateTest {

    static final int NINE_PIECES = 1;

    static void placeAll(BoardState board, int... points) {
        for (int point : points) {
            board.doMove(new Move(point));
        }
    }

    @Test
    public void placingOffersEveryEmptyPointAndAMillTakesAPiece() {
        BoardState board = new BoardState(0, NINE_PIECES, false);
        assertEquals(24, board.legalMoves(null).size());
        placeAll(board, 0, 9, 1, 10);
        // player one closes 0-1-2: every placement at 2 carries a taken piece
        assertTrue(board.formsMill(BoardState.GRAVEYARD, 2, 0));
        List<Move> moves = board.legalMoves(null);
        assertTrue(moves.contains(new Move(-1, 2, 9)));
        assertTrue(moves.contains(new Move(-1, 2, 10)));
        assertFalse(moves.contains(new Move(2)));
    }

    @Test
    public void aPieceInAMillIsTakenOnlyWhenEveryPieceIsInOne() {
        BoardState board = new BoardState(0, NINE_PIECES, false);
        placeAll(board, 0, 21, 1, 22, 3, 23);
        // every piece of player two stands in 21-22-23: any of them may be taken
        assertEquals(List.of(21, 22, 23), board.removablePositions());
        placeAll(board, 4, 12);
        // with a loose piece at 12, only that one may go
        assertEquals(List.of(12), board.removablePositions());
        assertFalse(board.isValidMove(new Move(-1, 2, 21)));
        assertTrue(board.isValidMove(new Move(-1, 2, 12)));
        // a placement that forms no mill takes nothing
        assertFalse(board.isValidMove(new Move(-1, 6, 12)));
    }

    @Test
    public void movingGoesToAdjacentPointsAndFlyingAnywhereAtThree() {
        BoardState board = new BoardState(0, NINE_PIECES, true);
        // player two's first six placements each take one of player one's pieces
        int[] one = {0, 1, 2, 3, 4, 5, 6, 7, 8};
        int[] two = {9, 10, 11, 12, 13, 14, 15, 16, 17};
        for (int i = 0; i < 9; i++) {
            board.doMove(new Move(one[i]));
            board.doMove(i < 6 ? new Move(-1, two[i], one[i]) : new Move(two[i]));
        }
        assertEquals(3, board.getCapturedByCurrent());
        assertTrue(board.canFlyNow());
        assertTrue(board.legalMoves(null).contains(new Move(6, 23)));

        // player two, with nine pieces, only moves to neighbouring points
        board.doMove(new Move(6, 23));
        for (Object m : board.legalMoves(null)) {
            Move move = (Move) m;
            assertTrue(move + " is a neighbour move", board.emptyTargets(move.getFromPosition()).contains(move.getToPosition()));
        }
        assertFalse(board.isValidMove(new Move(9, 20)));
    }

    @Test
    public void undoRestoresThePositionAndItsHash() {
        BoardState board = new BoardState(0, NINE_PIECES, false);
        placeAll(board, 0, 9, 1, 10);
        long hash = board.getHash();
        Move mill = new Move(-1, 2, 9);
        board.doMove(mill);
        assertEquals(0, board.getPiece(9));
        assertEquals(8, board.getCapturedByCurrent());
        board.undoMove(mill);
        assertEquals(hash, board.getHash());
        assertEquals(2, board.getPiece(9));
        assertEquals(0, board.getPiece(2));
        assertEquals(0, board.getTurn());
        assertEquals(7, board.getHandCount());
        assertEquals(9, board.getCapturedByOpponent());
    }

    @Test
    public void hashTellsTheSideToMoveApartFromAPieceOnAPoint() {
        // player one to move with a piece on 9, and player two to move with 9 empty
        BoardState a = new BoardState(0, NINE_PIECES, false);
        placeAll(a, 9, 0, 3, 1);
        BoardState b = new BoardState(1, NINE_PIECES, false);
        b.doMove(new Move(0));
        b.doMove(new Move(9));
        b.doMove(new Move(-1, 1, 9));
        b.doMove(new Move(3));
        assertFalse(a.getHash() == b.getHash());
    }

    @Test
    public void boardsOfBothSizesKeepTheirOwnTables() {
        BoardState nine = new BoardState(0, NINE_PIECES, false);
        new BoardState(0, 2, false);
        // 0-3-6 is a mill only on the twelve-piece board
        placeAll(nine, 0, 21, 3, 22);
        assertFalse(nine.formsMill(BoardState.GRAVEYARD, 6, 0));
    }
}
