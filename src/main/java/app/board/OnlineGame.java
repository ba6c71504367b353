/*
 * Runs an online match on GameBoard. applyMove updates the engine and decides win, block or draw,
 * nextMove asks a search engine for a move, and recordScore reports the final result once, to the
 * leaderboard and to the local match log. noCaptureMoves counts player 0 moves since the last
 * capture and drives the two draw limits read from remote config. moveHistory2 holds only moves
 * returned by nextMove and feeds the repetition check. quitGame and handleConnectionLost set and
 * report a result only while the match is in progress.
 */
package app.board;

import android.app.Activity;
import android.view.ViewGroup;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.LeaderboardClient;
import com.selrivio.sdk.dao.PlayerDao;
import com.selrivio.sdk.entity.OnlineMatchResult;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.SDKGameResult;
import com.selrivio.sdk.entity.SDKGameResultMethod;
import com.dalnovia.selrivio.common.firebase.RemoteConfigHelper;
import com.dalnovia.selrivio.model.GameResult;
import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.MoveData;
import app.game.GameUtil;
import app.util.GameModePrefs;
import rules.GameRules;
import selrivio.search.MoveSearcher;

import java.util.Calendar;

public class OnlineGame extends GameBoard {

    private final PlayerInfo localPlayer;
    private final PlayerInfo opponentPlayer;
    private MoveSearcher moveGenerator;
    private int noCaptureMoves;
    /**
     * Moves are stored as from+to pairs joined by '-' and starting with no separator, so after 3→4
     * and 4→3 it reads '3+4-4+3'.
     */
    private String moveHistory2 = "";
    /**
     * Set before any reporting in recordScore, so later calls from quitGame or
     * handleConnectionLost return without reporting again.
     */
    private boolean resultReported = false;

    public OnlineGame(int gameVariant, int mover, Activity activity, ViewGroup board,
                      PlayerInfo localPlayer, PlayerInfo remotePlayer) {
        super(gameVariant, true, mover, activity, board);
        this.opponentPlayer = remotePlayer;
        this.localPlayer = localPlayer;
    }

    @Override
    public void onStart() {

    }

    // true when the move would repeat the same back-and-forth sequence twice
    private boolean isRepeatingMove(Move move) {
        // Example for 3→4: the pattern is '3+4-4+3-3+4-4+3', so this is true when the last four
        // generated moves already went 3→4, 4→3, 3→4, 4→3 and the new move would start another
        // round.
        String possibleHistory = move.getFromPosition() + "+" + move.getToPosition();
        possibleHistory += "-" + move.getToPosition() + "+" + move.getFromPosition();
        possibleHistory += "-" + move.getFromPosition() + "+" + move.getToPosition();
        possibleHistory += "-" + move.getToPosition() + "+" + move.getFromPosition();
        return moveHistory2.endsWith(possibleHistory);
    }

    @Override
    public void recordScore() {
        if (resultReported) {
            return;
        }
        // Points come from the result as it stands before submitResult runs.
        int pointsScored = computePoints();
        resultReported = true;
        // Update player score
        submitResult(gameResult, pointsScored);
        // Leaving, a loss on pieces and a lost connection log 0 points, and only the two
        // piece-based results log piece counts. A result not listed here is still submitted to the
        // leaderboard but writes no match entry.
        if (gameResult == GameResult.DRAW) {
            reportOnlineResult(SDKGameResult.DRAW, pointsScored,
                    SDKGameResultMethod.NORMAL, 0, 0);
        } else if (gameResult == GameResult.PLAYER_ONE_LEFT) {
            reportOnlineResult(SDKGameResult.LOSE, 0,
                    SDKGameResultMethod.PLAYER_LEFT, 0, 0);
        } else if (gameResult == GameResult.PLAYER_TWO_BLOCKED) {
            reportOnlineResult(SDKGameResult.WIN, pointsScored,
                    SDKGameResultMethod.BLOCKED, 0, 0);
        } else if (gameResult == GameResult.PLAYER_ONE_BLOCKED) {
            reportOnlineResult(SDKGameResult.LOSE, pointsScored,
                    SDKGameResultMethod.BLOCKED, 0, 0);
        } else if (gameResult == GameResult.PLAYER_ONE_WIN) {
            reportOnlineResult(SDKGameResult.WIN, pointsScored,
                    SDKGameResultMethod.NORMAL,
                    this.getPlayerOneRemaining(), this.getPlayerTwoScore());
        } else if (gameResult == GameResult.PLAYER_TWO_WIN) {
            reportOnlineResult(SDKGameResult.LOSE, 0,
                    SDKGameResultMethod.NORMAL,
                    this.getPlayerOneRemaining(), this.getPlayerTwoScore());
        } else if (gameResult == GameResult.PLAYER_TWO_LEFT) {
            reportOnlineResult(SDKGameResult.WIN, pointsScored,
                    SDKGameResultMethod.OPPONENT_LEFT, 0, 0);
        } else if (gameResult == GameResult.CONNECTION_LOST) {
            reportOnlineResult(SDKGameResult.LOSE, 0,
                    SDKGameResultMethod.CONNECTION_ERROR, 0, 0);
        }
    }


    private void reportOnlineResult(SDKGameResult gameResult, int points,
                                    SDKGameResultMethod resultMethod, int p1RemPieces, int p2RemPieces) {
        // Stores one match row; the opponent's name fills the player id field, and matchTime is
        // the device clock in milliseconds at the time of reporting.
        PlayerDao.insertOnlineMatchResult(null, new OnlineMatchResult.Builder()
                .opponentPlayerId(this.opponentPlayer.getPlayerName())
                .opponentImg(this.opponentPlayer.getImgUri())
                .playerScore(p1RemPieces)
                .opponentScore(p2RemPieces)
                .gameResult(gameResult)
                .gameResultMethod(resultMethod)
                .pointsWon(points)
                .opponentTotalScore(this.opponentPlayer.getScore())
                .gameVariant(GameUtil.getGameVariant(activity))
                .matchTime(Calendar.getInstance().getTimeInMillis())
                .build());

    }

    @Override
    public void quitGame() {
        // Only a started, unfinished game becomes PLAYER_ONE_LEFT and is reported; otherwise
        // nothing happens.
        if (gameResult.isGameStarted()) {
            if (!gameResult.isGameFinished()) {
                this.gameResult = GameResult.PLAYER_ONE_LEFT;
                recordScore();
            }
        }
    }

    @Override
    public void applyMove(Move move) {
        // Counted before doMove, and only for player 0 moves whose from position is not -1.
        if (getCurrentPlayer() == 0) {
            if (move.getFromPosition() != -1) {
                ++noCaptureMoves;
            }
        }
        moveHistory.add(new MoveData(move, getCurrentPlayer()));
        engine.doMove(move);
        // The reset comes after the increment, so a capture by player 0 leaves the count at 0.
        if (move.getPositionOfTakenPiece() != -1) {
            noCaptureMoves = 0;
        }

        if (engine.getCapturedByCurrent() < 3) {
            gameResult = getCurrentPlayer() == 0 ? GameResult.PLAYER_TWO_WIN
                    : GameResult.PLAYER_ONE_WIN;
        } else if (engine.legalMoves(null).isEmpty()) {
            gameResult = getCurrentPlayer() == 0 ? GameResult.PLAYER_ONE_BLOCKED
                    : GameResult.PLAYER_TWO_BLOCKED;
        } else if (engine.getCapturedByCurrent() == 3
                && noCaptureMoves >= RemoteConfigHelper.getNumber("draw_move_count_flying_new")) {
            gameResult = GameResult.DRAW;
        } else if (noCaptureMoves >= RemoteConfigHelper.getNumber("draw_move_count_normal_new")) {
            gameResult = GameResult.DRAW;
        }
    }

    private void recordMove(Move move) {
        if (!moveHistory2.equals("")) {
            moveHistory2 += "-";
        }
        moveHistory2 += move.getFromPosition() + "+"
                + move.getToPosition();
    }

    @Override
    public int getGameMode() {
        return 1;
    }

    @Override
    public String getOpponentName() {
        return opponentPlayer.getPlayerName();
    }

    public Move nextMove() {
        // Created on first use and bound to this engine, so each search starts from the live
        // position.
        if (null == moveGenerator) {
            moveGenerator = new MoveSearcher(this.engine);
        }
        // Depth and difficulty come from GameRules for this variant, with difficulty level 1.
        int searchDepth = GameRules.getSearchDepth(this.gameVariant());
        Move m = moveGenerator.findBestMove(searchDepth, GameRules.getDifficulty(this.gameVariant(), 1));
        // A repeating best move is swapped once for a different one, and the replacement is not
        // checked again.
        if (null != m && isRepeatingMove(m)) {
            m = moveGenerator.pickDifferentMove(m);
        }
        // Only a non-null move is appended to moveHistory2; a null result is returned to the
        // caller as is.
        if (null != m) {
            recordMove(m);
        }
        return m;
    }

    public void forceDraw() {
        // Sets DRAW only for a game in progress and reports nothing; recordScore must run
        // afterwards to submit it.
        if (gameResult.isGameStarted() && !gameResult.isGameFinished()) {
            this.gameResult = GameResult.DRAW;
        }
    }

    private void submitResult(GameResult result, int points) {
        // submitScore takes the game variant; the SDK picks the leaderboard
        int gameId = gameVariant();
        LeaderboardClient leaderboardClient = SelriVioSDK.getInstance().leaderboardClient(activity);
        // A draw submits its points, or 10 when points is 0 or less, so a draw worth -5 submits
        // 10. The three results where player one wins submit their points, and every other result
        // submits 0 as a loss.
        if (result == GameResult.DRAW) {
            leaderboardClient.submitScore(gameId, points > 0 ? points : 10, SDKGameResult.DRAW);
        } else if (result == GameResult.PLAYER_TWO_LEFT || result ==
                GameResult.PLAYER_ONE_WIN || result == GameResult.PLAYER_TWO_BLOCKED) {
            leaderboardClient.submitScore(gameId, points, SDKGameResult.WIN);
        } else {
            leaderboardClient.submitScore(gameId, 0, SDKGameResult.LOSE);
        }
        // Achievements are updated after the score for every result.
        GameModePrefs.updateOnlineAchievements(activity, result);
    }

    public int computePoints() {
        // The rating gap is opponent score minus local score, or 0 when either player is null; the
        // piece gap is player one remaining minus player two score.
        return GameUtil.calculatePoints(
                gameResult,
                opponentPlayer != null && null != localPlayer ? opponentPlayer.getScore() - localPlayer.getScore() : 0L,
                this.getPlayerOneRemaining() - this.getPlayerTwoScore());
    }

    public PlayerInfo getOpponent() {
        return opponentPlayer;
    }

    public void handleConnectionLost() {
        // Same guard as quitGame; CONNECTION_LOST is then reported as a loss with 0 points.
        if (gameResult.isGameStarted()) {
            if (!gameResult.isGameFinished()) {
                this.gameResult = GameResult.CONNECTION_LOST;
                recordScore();
            }
        }
    }
}
