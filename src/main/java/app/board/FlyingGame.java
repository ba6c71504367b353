/*
 * Runs a local game of mode 2 on GameBoard, with flying allowed or not as the FLYING game config
 * says, and keeps an unfinished game saved so it can be resumed. Each move is logged in
 * moveHistory and applied to the engine, after which the result is decided from the engine's
 * counts and legal moves. onStart writes the paused save, while recordScore and quitGame delete
 * it.
 */
package app.board;

import android.app.Activity;
import android.view.ViewGroup;

import com.dalnovia.selrivio.R;
import app.storage.GameStore;
import com.dalnovia.selrivio.SelriVioApplication;
import com.dalnovia.selrivio.model.GameData;
import com.dalnovia.selrivio.model.GameResult;
import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.MoveData;
import com.dalnovia.selrivio.model.PausedGame;
import app.model.GameConfig.GameFactory;
import app.model.GameConfig.GameType;

public class FlyingGame extends GameBoard {

    public FlyingGame(int gameVariant, int mover, Activity activity,
                      ViewGroup board, PausedGame lastGame) {
        super(gameVariant, GameFactory.create(SelriVioApplication.appContext, GameType.FLYING).isFlyingAllowed(), mover, activity, board);
        // A null lastGame starts a fresh game; otherwise the saved history and result are restored
        // before any move.
        if (lastGame != null) {
            restoreGame(lastGame.getGameData());
        }
    }

    @Override
    public int getGameMode() {
        return 2;
    }

    @Override
    public String getOpponentName() {
        return activity.getResources().getString(R.string.opponent_name);
    }

    @Override
    public void onStart() {
        // Saves only a game with at least one move that has not finished, keyed by the mode-2 game
        // id, so recordScore and quitGame delete that same entry.
        if (moveHistory.size() > 0 && !gameResult.isGameFinished()) {
            GameStore.INSTANCE.savePausedGame(null, new PausedGame(PausedGame.Companion.gameId(getGameMode()),
                    this.gameVariant(), this.online, this.getGameMode(), -1, -1
                    , new GameData(moveHistory, gameResult)));
        }
    }

    @Override
    public void recordScore() {
        GameStore.INSTANCE.deletePausedGame(PausedGame.Companion.gameId(getGameMode()));
    }

    @Override
    public void quitGame() {
        this.gameResult = GameResult.PLAYER_ONE_LEFT;
        GameStore.INSTANCE.deletePausedGame(PausedGame.Companion.gameId(getGameMode()));
    }

    @Override
    public void applyMove(Move move) {
        // The entry records the current player as read before engine.doMove runs.
        moveHistory.add(new MoveData(move, getCurrentPlayer()));
        engine.doMove(move);
        // fewer than three pieces loses the game
        if (engine.getCapturedByCurrent() < 3) {
            gameResult = getCurrentPlayer() == 0 ? GameResult.PLAYER_TWO_WIN
                    : GameResult.PLAYER_ONE_WIN;
        } else if (engine.legalMoves(null).isEmpty()) {
            gameResult = getCurrentPlayer() == 0 ? GameResult.PLAYER_ONE_BLOCKED
                    : GameResult.PLAYER_TWO_BLOCKED;
        }
    }
}
