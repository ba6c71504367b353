/*
 * Scores one move on a board; legalMoves lists higher scores first.
 */
package selrivio.search;

import com.dalnovia.selrivio.model.Move;

public interface MoveEvaluator {

    int evaluate(BoardState boardState, Move move);

}
