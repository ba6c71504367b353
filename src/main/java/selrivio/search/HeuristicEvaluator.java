package selrivio.search;

import com.dalnovia.selrivio.model.Move;

import java.util.List;

public class HeuristicEvaluator implements MoveEvaluator {

    @Override
    public int evaluate(BoardState boardState, Move move) {
        // 1. Does this move form a mill for me?
        if (boardState.formsMill(move.getFromPosition(), move.getToPosition(), boardState.getTurn())) {
            return 9;
        }
        // 2. Does this move take a point that would complete an opponent's mill?
        if (boardState.formsMill(move.getFromPosition(), move.getToPosition(), boardState.getOpponent())) {
            for (Integer adj : (List<Integer>) boardState.adjacency.get(move.getToPosition())) {
                if (boardState.getPiece(adj) == boardState.getOpponent() + 1) {
                    // The blocking piece stands next to an opponent piece
                    return 8;
                }
            }
            // Just block an opponent mill threat
            return 4;
        }
        // 3. Does leaving the source point let the opponent complete a mill there?
        if (boardState.formsMill(BoardState.GRAVEYARD, move.getFromPosition(), boardState.getOpponent())) {
            for (Integer adj : (List<Integer>) boardState.adjacency.get(move.getFromPosition())) {
                if (boardState.getPiece(adj) == boardState.getOpponent() + 1) {
                    // An opponent piece can move in right away
                    return -2;
                }
            }
            return -1;
        }
        //4. Neutral move
        return 0;
    }

}
