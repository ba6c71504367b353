package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import app.storage.GameStore;
import app.storage.LevelScoreDao;
import com.dalnovia.selrivio.R;
import com.dalnovia.selrivio.model.GameResult;
import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.PausedGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules of a level game against the computer: how each result comes about, and the unlock. */
@RunWith(RobolectricTestRunner.class)
public class FlyingGame2RulesTest {
    private static final int NINE_MEN = 1;
    private static final int EASY = 1;

    /** The level scores live in the process's one database: leave it as found. */
    @After
    public void forgetLevelScores() {
        database.DatabaseProvider.getInstance().getWritableDatabase().delete("level_data", null, null);
    }

    private static FlyingGame2 game(int firstTurn, int level) {
        return game(firstTurn, level, null);
    }

    private static FlyingGame2 game(int firstTurn, int level, PausedGame paused) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_game_board);
        FlyingGame2 game = new FlyingGame2(NINE_MEN, firstTurn, activity,
                (ViewGroup) activity.findViewById(R.id.layout_rules_and_score), EASY, level, paused);
        game.startGame();
        return game;
    }

    /** Player one takes seven pieces that player two keeps placing at 21: two are left. */
    private static void takeSeven(FlyingGame2 game, int firstPoint) {
        game.applyMove(new Move(firstPoint));
        for (int i = 1; i <= 7; i++) {
            game.applyMove(new Move(21));
            game.applyMove(new Move(-1, firstPoint + i, 21));
        }
    }

    @Test
    public void levelWinWithTwoPiecesLeftUnlocksTheNextLevel() {
        FlyingGame2 game = game(0, 0);
        takeSeven(game, 0);
        assertEquals(GameResult.PLAYER_ONE_WIN, game.getResult());
        assertEquals(3, game.getStars());
        assertFalse(LevelScoreDao.getLevelScore(NINE_MEN, 1).isUnlocked(EASY));
        game.recordScore();
        assertTrue(LevelScoreDao.getLevelScore(NINE_MEN, 1).isUnlocked(EASY));
        assertEquals(3, LevelScoreDao.getLevelScore(NINE_MEN, 0).getRating(EASY));
    }

    @Test
    public void theComputerTakingSevenPiecesWins() {
        FlyingGame2 game = game(1, -1);
        takeSeven(game, 0);
        assertEquals(GameResult.PLAYER_TWO_WIN, game.getResult());
        // the scores count the pieces each side has taken
        assertEquals(0, game.getPlayerOneScore());
        assertEquals(7, game.getPlayerTwoScore());
        game.recordScore();
        assertEquals(1, LevelScoreDao.getLevelScore(NINE_MEN, -1).getLoseCount(EASY));
    }

    @Test
    public void aSideWithNoMoveLeftIsBlocked() {
        // the computer places first, on the outer square and at 7; the human last, on every
        // point next to them: the computer then has no move
        int[] computer = {0, 1, 2, 14, 23, 22, 21, 9, 7};
        int[] human = {4, 10, 13, 19, 6, 8, 3, 5, 18};
        FlyingGame2 game = game(1, -1);
        for (int i = 0; i < 9; i++) {
            game.applyMove(new Move(computer[i]));
            assertEquals(GameResult.IN_PROCESS, game.getResult());
            game.applyMove(new Move(human[i]));
        }
        assertEquals(GameResult.PLAYER_TWO_BLOCKED, game.getResult());
    }

    /** Both sides place nine, then step back and forth: the human's moves count towards the limit. */
    private static void placeAndShuffle(FlyingGame2 game, int shuffles) {
        int[] human = {0, 1, 2, 3, 4, 5, 6, 7, 8};
        int[] computer = {15, 16, 17, 18, 19, 20, 21, 22, 23};
        for (int i = 0; i < 9; i++) {
            game.applyMove(new Move(human[i]));
            game.applyMove(new Move(computer[i]));
        }
        for (int i = 0; i < shuffles; i++) {
            game.applyMove(i % 2 == 0 ? new Move(0, 9) : new Move(9, 0));
            game.applyMove(i % 2 == 0 ? new Move(23, 14) : new Move(14, 23));
        }
    }

    @Test
    public void winningAfterTooManyMovesFailsTheLevel() {
        FlyingGame2 game = game(0, 0);
        int maxMoves = game.getMaxMoves();
        placeAndShuffle(game, maxMoves + 2);
        // seven captures on the human's next moves, the computer stepping 23/14 in between
        int[] taken = {15, 16, 17, 18, 19, 20, 21};
        for (int i = 0; i < taken.length; i++) {
            game.applyMove(i % 2 == 0 ? new Move(0, 9, taken[i]) : new Move(9, 0, taken[i]));
            if (i < taken.length - 1) {
                game.applyMove(i % 2 == 0 ? new Move(23, 14) : new Move(14, 23));
            }
        }
        assertTrue(game.getPlayerMoveCount() > maxMoves);
        assertEquals(GameResult.MAX_MOVES_CROSSED, game.getResult());
    }

    @Test
    public void aResumedLevelGameCountsOnlyTheHumansMoves() {
        FlyingGame2 game = game(0, 0);
        placeAndShuffle(game, 4);
        assertEquals(4, game.getPlayerMoveCount());
        game.onStart();
        PausedGame paused = GameStore.INSTANCE.loadPausedGame(PausedGame.Companion.gameId(0));
        GameStore.INSTANCE.deletePausedGame(PausedGame.Companion.gameId(0));
        assertEquals(4, game(0, 0, paused).getPlayerMoveCount());
    }

    @Test
    public void winningAfterLosingTooManyPiecesFailsTheLevel() {
        FlyingGame2 game = game(0, 8);
        int maxPoints = game.getMaxPoints();
        placeAndShuffle(game, 0);
        // the computer takes one more piece than the level allows, then the human takes seven
        int[] lost = {1, 2, 3, 4, 5, 6, 7, 8};
        int[] taken = {15, 16, 17, 18, 19, 20, 21};
        int human = 0;
        for (int i = 0; i <= maxPoints; i++) {
            game.applyMove(human == 0 ? new Move(0, 9) : new Move(9, 0));
            human = 1 - human;
            game.applyMove(new Move(i % 2 == 0 ? 23 : 14, i % 2 == 0 ? 14 : 23, lost[i]));
        }
        for (int i = 0; i < taken.length; i++) {
            game.applyMove(human == 0 ? new Move(0, 9, taken[i]) : new Move(9, 0, taken[i]));
            human = 1 - human;
            if (i < taken.length - 1) {
                game.applyMove(new Move(i % 2 == 0 ? 22 : 13, i % 2 == 0 ? 13 : 22));
            }
        }
        assertEquals(maxPoints + 1, game.getPlayerTwoScore());
        assertEquals(GameResult.MAX_POINTS_CROSSED, game.getResult());
    }
}
