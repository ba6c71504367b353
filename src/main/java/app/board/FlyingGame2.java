/*
 * Runs a single-player flying-variant game against a MoveSearcher opponent, with per-level move
 * and point limits taken from GameRules tables. applyMove records each move in moveHistory,
 * updates the counters and decides gameResult. nextMove picks the opponent's reply and keeps a
 * string of its own move keys so it can break four-step back-and-forth loops. onStart stores
 * an unfinished game, and recordScore updates level scores, unlocks and achievements. Both share
 * the finished flag, so only the first of them to run takes effect.
 */
package app.board;

import android.app.Activity;
import android.view.ViewGroup;

import com.dalnovia.selrivio.SelriVioApplication;
import com.dalnovia.selrivio.dto.UserLevelScore;
import com.dalnovia.selrivio.model.GameData;
import com.dalnovia.selrivio.model.GameResult;
import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.MoveData;
import com.dalnovia.selrivio.model.PausedGame;

import app.model.GameConfig.GameFactory;
import app.model.GameConfig.GameType;
import app.res.StringIds;
import rules.GameRules;
import selrivio.search.MoveSearcher;
import app.storage.GameStore;
import app.storage.LevelScoreDao;
import app.util.GameModePrefs;

public class FlyingGame2 extends GameBoard {

    private final int difficulty;
    private final MoveSearcher solver;
    private final int levelIndex;

    /**
     * Both limits stay 0 when level is -1, which is the endless mode; only level play reads them.
     */
    private int maxMoves;
    private int maxPoints;

    /**
     * Set by onStart or recordScore, after which both return early.
     */
    private boolean finished = false;
    /**
     * Counts non-placement moves, meaning moves whose from position is not -1.
     */
    private int playerMoveCount;
    /**
     * Counts every applied move, including restored history; it drops on undo.
     */
    private int moveCount;
    /**
     * Holds keys of the form "from+to" joined by "-", for example "3+7-7+3". Only moves chosen by
     * nextMove are appended.
     */
    private String moveKeys = "";

    /**
     * Flips on every nextMove call at difficulty 1.
     */
    private boolean useAltOpening;

    public FlyingGame2(int variant, int onlineMode, Activity activity,
                       ViewGroup boardView, int difficulty, int level, PausedGame pausedGameData) {

        super(variant, GameFactory.create(SelriVioApplication.appContext, GameType.FLYING).isFlyingAllowed(),
                onlineMode, activity, boardView);

        this.difficulty = difficulty;
        this.levelIndex = level;
        // A level config row holds maxMoves at index 0 and maxPoints at index 1. Variant 1 reads
        // nineMenLevels and every other variant reads twelveMenLevels.
        if (variant == 1) {
            if (level != -1) {
                int[] config = GameRules.nineMenLevels[level];
                maxMoves = config[0];
                maxPoints = config[1];
            }
        } else {
            if (level != -1) {
                int[] config = GameRules.twelveMenLevels[level];
                maxMoves = config[0];
                maxPoints = config[1];
            }
        }
        // Built after super so that it searches the engine set up by the base board.
        solver = new MoveSearcher(engine);
        if (pausedGameData != null) {
            restoreGame(pausedGameData.getGameData());
            // When restoring, playerMoveCount counts restored non-placement moves of player 0,
            // as applyMove does.
            moveCount = pausedGameData.getGameData().getMoveHistory().size();
            for (MoveData moveData : pausedGameData.getGameData().getMoveHistory()) {
                if (moveData.getFromPosition() != -1 && moveData.getMover() == 0) {
                    playerMoveCount++;
                }
            }
        }
    }

    /**
     * Checks whether the recorded moves end in the back-and-forth sequence A→B, B→A, A→B, B→A for this move.
     */
    private boolean isCyclicMove(Move move) {
        String key = move.getFromPosition() + "+" + move.getToPosition();
        String reversedCycle = key + "-" + move.getToPosition() + "+" + move.getFromPosition();
        String forwardCycle = reversedCycle + "-" + move.getFromPosition() + "+" + move.getToPosition();
        // For a move 3→7 the pattern is "3+7-7+3-3+7-7+3", matched against the keys recorded
        // before this move is appended.
        String fullCycle = forwardCycle + "-" + move.getToPosition() + "+" + move.getFromPosition();
        return moveKeys.endsWith(fullCycle);
    }

    private void appendMoveKey(Move move) {
        // The separator goes only between keys, so the string never starts with "-" and suffix
        // matching stays aligned.
        if (!moveKeys.equals("")) {
            moveKeys += "-";
        }
        moveKeys += move.getFromPosition() + "+" + move.getToPosition();
    }

    @Override
    public int getGameMode() {
        return 0;
    }

    @Override
    String getOpponentName() {
        return activity.getResources().getString(StringIds.opponentName);
    }

    public boolean hasHistory() {
        // True only once at least two moves are recorded.
        return moveHistory.size() > 1;
    }

    public Move nextMove() {
        int searchDepth = GameRules.getSearchDepth(gameVariant(), difficulty);

        // At difficulty 1, every other call searches at depth 1, which weakens play in turns.
        if (difficulty == 1) {
            useAltOpening = !useAltOpening;
            if (useAltOpening) {
                searchDepth = 1;
            }
        }

        Move selectedMove;
        // The very first move of a game, when no move has been applied yet, is random instead of
        // searched.
        if (moveCount > 0) {
            selectedMove = solver.findBestMove(searchDepth, GameRules.getSearchLimit(gameVariant(), difficulty));
        } else {
            selectedMove = solver.randomMove();
        }

        // If the chosen move would complete an A→B, B→A loop for the fourth time, the searcher is
        // asked for a different move.
        if (selectedMove != null && isCyclicMove(selectedMove)) {
            selectedMove = solver.pickDifferentMove(selectedMove);
        }
        if (selectedMove != null) {
            appendMoveKey(selectedMove);
        }
        return selectedMove;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getMaxPoints() {
        return maxPoints;
    }

    public int getPlayerMoveCount() {
        return playerMoveCount;
    }

    /**
     * Wins, or a blocked opponent, earn 1 to 3 stars, and endless and level games use the same
     * thresholds. With player one at 6, a score of 2 for player two gives 3 stars, 4 gives 2, and
     * 5 gives 1. A blocked opponent always gives 3. Every other result gives 0.
     */
    public int getStars() {
        if (gameResult == GameResult.PLAYER_ONE_WIN || gameResult == GameResult.PLAYER_TWO_BLOCKED) {
            if (isEndless()) {
                if (gameResult == GameResult.PLAYER_TWO_BLOCKED
                        || getPlayerTwoScore() <= getPlayerOneScore() - 4) {
                    return 3;
                } else if (getPlayerTwoScore() <= getPlayerOneScore() - 2) {
                    return 2;
                } else {
                    int diff = getPlayerTwoScore() - getPlayerOneScore();
                    return 1;
                }
            } else {
                if (gameResult == GameResult.PLAYER_TWO_BLOCKED
                        || getPlayerTwoScore() <= getPlayerOneScore() - 4) {
                    return 3;
                } else if (getPlayerTwoScore() <= getPlayerOneScore() - 2) {
                    return 2;
                } else {
                    int diff = getPlayerTwoScore() - getPlayerOneScore();
                    return 1;
                }
            }
        }
        return 0;
    }

    public int getMaxMoves() {
        return maxMoves;
    }

    @Override
    public void onStart() {
        // Only games still in progress with at least one move are saved.
        if (gameResult != GameResult.IN_PROCESS || moveHistory.size() == 0) {
            return;
        }
        if (finished) {
            return;
        }
        finished = true;
        // The save is keyed by the id derived from the game mode and keeps the history, result,
        // variant, difficulty and level.
        GameStore.INSTANCE.savePausedGame(null, new PausedGame(PausedGame.Companion.gameId(getGameMode()),
                gameVariant(), online, getGameMode(), difficulty, levelIndex,
                new GameData(moveHistory, gameResult)));
    }

    public boolean isEndless() {
        return levelIndex == -1;
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    @Override
    public void recordScore() {
        if (finished) {
            return;
        }
        // Deletes any paused save before recording the outcome.
        GameStore.INSTANCE.deletePausedGame(PausedGame.Companion.gameId(getGameMode()));
        finished = true;
        // The current level is marked unlocked at this difficulty whatever the result is.
        UserLevelScore levelScore = LevelScoreDao.getLevelScore(gameVariant(), levelIndex);
        levelScore.setUnlocked(difficulty, true);
        if (gameResult == GameResult.PLAYER_ONE_WIN || gameResult == GameResult.PLAYER_TWO_BLOCKED) {
            if (levelIndex != -1) {
                // A win unlocks the next level at this difficulty unless this is the last level,
                // and it is saved only when newly unlocked.
                if (levelIndex != GameRules.getLastLevel(gameVariant())) {
                    UserLevelScore nextLevel =
                            LevelScoreDao.getLevelScore(gameVariant(), levelIndex + 1);
                    if (!nextLevel.isUnlocked(difficulty)) {
                        nextLevel.setUnlocked(difficulty, true);
                        LevelScoreDao.saveLevelScore(null, nextLevel);
                    }
                }
            }
            // The win count always rises, while the rating keeps the best star count ever reached.
            int stars = getStars();
            levelScore.setWinCount(difficulty, levelScore.getWinCount(difficulty) + 1);
            if (stars > levelScore.getRating(difficulty)) {
                levelScore.setRating(difficulty, stars);
            }
        } else {
            // Any other result counts as a loss, including PLAYER_ONE_LEFT set by quitGame.
            levelScore.setLoseCount(difficulty, levelScore.getLoseCount(difficulty) + 1);
        }
        LevelScoreDao.saveLevelScore(null, levelScore);
        GameModePrefs.updateSinglePlayerAchievements(activity, gameResult,
                gameVariant(), difficulty, levelIndex);
    }

    public MoveData getLastMoveData() {
        return (MoveData) moveHistory.get(moveHistory.size() - 1);
    }

    public void undoMove(int player, Move move) {
        // Reverses applyMove's bookkeeping: the engine state, moveCount, the last history entry,
        // and playerMoveCount for player 0's non-placement moves.
        engine.undoMove(move);
        moveCount--;
        moveHistory.remove(moveHistory.size() - 1);
        if (player == 0 && move.getFromPosition() != -1) {
            playerMoveCount--;
        }
        // Clearing the whole key string restarts cycle detection after any undo.
        moveKeys = "";
    }

    @Override
    public void quitGame() {
        // Setting this result first makes recordScore record the quit as a loss.
        gameResult = GameResult.PLAYER_ONE_LEFT;
        GameStore.INSTANCE.deletePausedGame(PausedGame.Companion.gameId(getGameMode()));
        recordScore();
    }

    @Override
    public void applyMove(Move move) {
        // Counted before doMove, so getCurrentPlayer is still the mover here; the history entry
        // takes the same player.
        if (getCurrentPlayer() == 0 && move.getFromPosition() != -1) {
            playerMoveCount++;
        }
        moveCount++;
        moveHistory.add(new MoveData(move, getCurrentPlayer()));
        engine.doMove(move);

        // Fewer than three pieces ends the game. If the current player is then 0, player two wins.
        // Otherwise player one wins, subject to the level limits.
        if (engine.getCapturedByCurrent() < 3) {
            if (getCurrentPlayer() == 0) {
                gameResult = GameResult.PLAYER_TWO_WIN;
            } else {
                if (isEndless()) {
                    gameResult = GameResult.PLAYER_ONE_WIN;
                } else {
                    // The points limit is checked before the moves limit. For example, with
                    // maxMoves 20, a 21st player move gives MAX_MOVES_CROSSED even though the
                    // pieces were taken.
                    if (getPlayerTwoScore() > maxPoints) {
                        gameResult = GameResult.MAX_POINTS_CROSSED;
                    } else if (playerMoveCount > maxMoves) {
                        gameResult = GameResult.MAX_MOVES_CROSSED;
                    } else {
                        gameResult = GameResult.PLAYER_ONE_WIN;
                    }
                }
            }
        } else {
            // When no legal move remains, the side reported by getCurrentPlayer is blocked.
            if (engine.legalMoves(null).isEmpty()) {
                gameResult = getCurrentPlayer() == 0 ? GameResult.PLAYER_ONE_BLOCKED
                        : GameResult.PLAYER_TWO_BLOCKED;
            }
        }
    }
}
