package selrivio.search;

import static org.junit.Assert.assertEquals;

import com.dalnovia.selrivio.model.Move;

import org.junit.Test;

public class MoveSearcherTest {

    @Test
    public void closesAMillAndTakesAPiece() {
        BoardState board = new BoardState(0, BoardStateTest.NINE_PIECES, false);
        BoardStateTest.placeAll(board, 0, 10, 1, 22);
        Move best = new MoveSearcher(board).findBestMove(2, 5000);
        assertEquals(2, best.getToPosition());
        assertEquals(true, best.getPositionOfTakenPiece() == 10 || best.getPositionOfTakenPiece() == 22);
    }

    @Test
    public void blocksTheOpponentsOpenMill() {
        BoardState board = new BoardState(0, BoardStateTest.NINE_PIECES, false);
        BoardStateTest.placeAll(board, 23, 3, 16, 4);
        Move best = new MoveSearcher(board).findBestMove(2, 5000);
        assertEquals(new Move(5), best);
    }
}
