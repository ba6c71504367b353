/*
 * Rebuilds a board from a SavedGame: variant, flying flag and mode come from the save, and the
 * saved move history replaces the one set up by GameBoard.
 */
package app.board;

import android.app.Activity;
import android.view.ViewGroup;

import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.MoveData;
import com.dalnovia.selrivio.model.SavedGame;

public class ResumedGame extends GameBoard {

    private SavedGame savedGame;

    public ResumedGame(SavedGame savedGame, Activity activity,
                       ViewGroup board) {
        // The first mover is read from history entry 0, so the save must hold at least one move.
        super(savedGame.getGameVariant(), savedGame.isFlayingAllowed(),
                ((MoveData) savedGame.getGameData().getMoveHistory().get(0)).getMover(), activity, board);
        this.savedGame = savedGame;
        this.moveHistory = savedGame.getGameData().getMoveHistory();
    }

    @Override
    public int getGameMode() {
        return savedGame.getGameMode();
    }

    @Override
    String getOpponentName() {
        return null;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void recordScore() {

    }

    @Override
    public void quitGame() {

    }

    @Override
    public void applyMove(Move move) {

    }
}
