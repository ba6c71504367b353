/*
 * Declares what a game screen calls on a board: view handling for stones, hands, hints and
 * selection; move checks, application and history stepping; scores and the result; and saving,
 * logging and ending a game. GameBoard and its subclasses implement it.
 */
package app.board;

import android.view.View;
import android.view.ViewGroup;

import com.dalnovia.selrivio.model.GameResult;
import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.MoveData;
import com.dalnovia.selrivio.model.Stone;

public interface GameBoardApi {
    void onStart();

    int gameVariant();

    View getHandView(int currentTurnIndex);

    int getPlayerOneScore();

    int getPlayerTwoScore();

    void logMove(Move selectedMove);

    void initBoardViews();

    View getStoneView(int stonePos);

    int getCurrentPlayer();

    boolean canPlaceStone(int fromPos);

    int getPlayerOneRemaining();

    void applyMove(Move move);

    int getLegalMoveCount();

    void startGame();

    int getCurrentMover();

    void undoMove(MoveData previousMoveData);

    void redoMove(MoveData nextMoveData);

    MoveData getNextMove();

    int getMoveNumber();

    MoveData getPreviousMove();

    void saveForReview(MoveData moveData);

    Stone getStone(int stonePos);

    boolean isMoveAllowed(Move selectedMove);

    void clearHints();

    /**
     * In GameBoard this is true when moving from fromPos to the second point forms a mill for the
     * player to move and the opponent has a removable piece.
     */
    boolean canMoveFromTo(int fromPos, int i);

    View createView(ViewGroup moveContainer);

    void placeStone(int stonePos, View boardStone1);

    void showSelection(int boardPos);

    void removeSelection();

    View createStoneView(ViewGroup moveContainer, int currentTurnIndex);

    void removeStone(int removePosition);

    int[] getLastMoveLocation();

    void showCaptureHints();

    void showNextHints(int moveFrom);

    void recordScore();

    void quitGame();

    boolean isCapturing();

    int getMoveCount();

    void saveGame();

    int findNearestPosition(float x, float y);

    boolean isLegalMove(Move move);

    GameResult getResult();

    void resetBoard();
}
