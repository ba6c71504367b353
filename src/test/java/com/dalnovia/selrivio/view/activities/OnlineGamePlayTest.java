package com.dalnovia.selrivio.view.activities;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.StringIds;
import com.dalnovia.selrivio.model.GameResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selrivio.sdk.dao.PlayerDao;
import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.OnlineMatchResult;
import com.selrivio.sdk.entity.SDKGameResult;
import com.selrivio.sdk.entity.SDKGameResultMethod;
import com.selrivio.sdk.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.board.OnlineGame;
import app.util.GameModePrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alice (the room's owner, first to move) and Bob play the nine-piece game on one database. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGamePlayTest {
    private User alice;
    private User bob;
    private OnlineGamePlayActivity aliceGame;
    private OnlineGamePlayActivity bobGame;

    @Rule
    public final TestName test = new TestName();

    @Before
    public void setUp() {
        // the timer test plays with the SDK's own turn times (30 s, 40 s for the opponent)
        boolean timerTest = test.getMethodName().equals("whoLetsTheTurnTimerRunOutQuitsAndTheOtherPlaysTheBot");
        Map<String, Object> config = new HashMap<>();
        config.put("draw_move_count_normal_new", 1L);
        config.put("draw_move_count_flying_new", 1L);
        config.put("draw_button_delay", 0L);
        config.put("is_rematch_enabled", true);
        // turns long enough that no turn timer runs out unless a test waits for it
        config.put("sdk_own_move_waiting_time", timerTest ? 0L : 600000L);
        config.put("sdk_opponent_move_waiting_time", timerTest ? 0L : 600000L);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        GameModePrefs.setMorrisMode(RuntimeEnvironment.getApplication(), 1);
        OnlinePlayers.emptyDatabase();
        bob = OnlinePlayers.signIn("Bob");
        alice = OnlinePlayers.signIn("Alice");
        MatchRoom room = OnlinePlayers.match(alice, bob);
        aliceGame = OnlinePlayers.open(alice, room, 9012);
        bobGame = OnlinePlayers.open(bob, room, 9012);
        // both are ready, and the toss dialog closes by itself
        for (int i = 0; i < 20 && !(started(aliceGame) && started(bobGame)); i++) {
            OnlinePlayers.idleFor(500);
        }
        assertTrue(state(aliceGame) + " | " + state(bobGame), started(aliceGame) && started(bobGame));
    }

    @After
    public void tearDown() {
        OnlinePlayers.closeAll();
    }

    private static String state(OnlineGamePlayActivity g) {
        return g.gameLogic == null ? "no board" : g.gameLogic.getResult() + " ov=" + g.overlayContainer.getVisibility()
                + " fin=" + g.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast();
    }

    private static boolean started(OnlineGamePlayActivity game) {
        return game.gameLogic != null && game.gameLogic.getResult() == GameResult.IN_PROCESS;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        OnlinePlayers.idleFor(1000);
    }

    private static OnlineMatchResult resultAgainst(User opponent) {
        for (OnlineMatchResult result : PlayerDao.onlineMatchResultList(1, true)) {
            if (result.getOpponentPlayerId().equals(opponent.getPlayerName())) {
                return result;
            }
        }
        return null;
    }

    @Test
    public void placementsAMillAndItsCaptureReachBothBoardsInTurn() {
        assertEquals(0, aliceGame.gameLogic.getCurrentPlayer());
        assertEquals(1, bobGame.gameLogic.getCurrentPlayer());
        // not Bob's turn: his touch does nothing
        OnlinePlayers.touch(bobGame, 9);
        assertNull(bobGame.gameLogic.getStoneView(9));

        int[] order = {0, 9, 1, 10, 2};
        for (int i = 0; i < order.length; i++) {
            OnlinePlayers.touch(i % 2 == 0 ? aliceGame : bobGame, order[i]);
        }
        // Alice's mill: she takes Bob's piece at 9
        OnlinePlayers.touch(aliceGame, 9);
        for (OnlineGamePlayActivity game : new OnlineGamePlayActivity[]{aliceGame, bobGame}) {
            for (int p : new int[]{0, 1, 2, 10}) {
                assertNotNull(game.gameLogic.getStoneView(p));
            }
            assertNull(game.gameLogic.getStoneView(9));
        }
        assertEquals(1, aliceGame.gameLogic.getCurrentPlayer());
        assertEquals(0, bobGame.gameLogic.getCurrentPlayer());
        assertEquals(View.VISIBLE, bobGame.findViewById(DrawableIds.my_turn_indicator).getVisibility());
    }

    @Test
    public void chatAndEmojiReachTheOtherSide() {
        aliceGame.findViewById(DrawableIds.message_button).performClick();
        ((EditText) aliceGame.findViewById(DrawableIds.chat_input)).setText("good luck");
        click(aliceGame, DrawableIds.chat_send);
        assertEquals(View.VISIBLE, bobGame.findViewById(DrawableIds.chat_panel).getVisibility());
        assertEquals("good luck ", ((TextView) bobGame.findViewById(DrawableIds.chat_bubble_text)).getText().toString());

        click(aliceGame, DrawableIds.emoji_button);
        RecyclerView texts = aliceGame.findViewById(com.selrivio.sdk.R.id.rvTextChat);
        texts.measure(0, 0);
        texts.layout(0, 0, 1000, 2000);
        texts.findViewHolderForAdapterPosition(0).itemView.performClick();
        OnlinePlayers.idleFor(2000);
        EmojiChat sent = EmojiChat.textChats().get(0);
        assertEquals(View.VISIBLE, bobGame.findViewById(DrawableIds.opponent_emoji_bubble).getVisibility());
        assertEquals(bobGame.getString(sent.chat()), ((TextView) bobGame.findViewById(DrawableIds.opponent_emoji_text)).getText().toString());
    }

    @Test
    public void aDrawOfferIsDeclinedThenAcceptedAndBothRecordTheDraw() {
        OnlinePlayers.touch(aliceGame, 0);
        assertEquals(View.VISIBLE, bobGame.findViewById(DrawableIds.draw_button).getVisibility());
        click(bobGame, DrawableIds.draw_button);
        click(bobGame, DrawableIds.draw_dialog_yes);
        click(aliceGame, DrawableIds.draw_dialog_no);
        assertEquals(aliceGame.getString(StringIds.draw_declined), ShadowToast.getTextOfLatestToast());

        click(bobGame, DrawableIds.draw_button);
        click(bobGame, DrawableIds.draw_dialog_yes);
        click(aliceGame, DrawableIds.draw_dialog_yes);
        assertEquals(GameResult.DRAW, aliceGame.gameLogic.getResult());
        assertEquals(GameResult.DRAW, bobGame.gameLogic.getResult());
        assertEquals(SDKGameResult.DRAW, resultAgainst(bob).getGameResult());
        assertEquals(SDKGameResult.DRAW, resultAgainst(alice).getGameResult());
        assertTrue(aliceGame.findViewById(DrawableIds.result_play_again).isShown());
        assertTrue(bobGame.findViewById(DrawableIds.result_new_game).isShown());

        // a quick match's result panel: rematch goes back as 104, a new game as 106
        click(aliceGame, DrawableIds.result_play_again);
        assertEquals(104, shadowOf(aliceGame).getResultCode());
        click(bobGame, DrawableIds.result_new_game);
        assertEquals(106, shadowOf(bobGame).getResultCode());
    }

    @Test
    public void leavingLosesAndTheBotPlaysOnForTheOther() throws InterruptedException {
        OnlinePlayers.touch(aliceGame, 0);
        OnlinePlayers.touch(bobGame, 9);
        aliceGame.onBackPressed();
        OnlinePlayers.idle();
        click(aliceGame, DrawableIds.popup_positive);
        assertEquals(GameResult.PLAYER_ONE_LEFT, aliceGame.gameLogic.getResult());
        assertEquals(SDKGameResultMethod.PLAYER_LEFT, resultAgainst(bob).getGameResultMethod());
        assertEquals(SDKGameResult.LOSE, resultAgainst(bob).getGameResult());

        // Bob plays on against the bot: it takes Alice's turn, then answers Bob's placement
        assertTrue(((TextView) bobGame.findViewById(DrawableIds.opponent_name_text)).getText().toString()
                .startsWith(bobGame.getString(StringIds.bot_name)));
        waitForTheBot();
        assertEquals(3, stonesOn(bobGame));
        OnlinePlayers.touch(bobGame, freePoint(bobGame));
        waitForTheBot();
        assertEquals(5, stonesOn(bobGame));
        assertEquals(GameResult.IN_PROCESS, bobGame.gameLogic.getResult());
    }

    /** The bot thinks on a pool thread and hands its move to the main thread. */
    private void waitForTheBot() throws InterruptedException {
        for (int i = 0; i < 100 && bobGame.gameLogic.getCurrentPlayer() == 1; i++) {
            Thread.sleep(100);
            OnlinePlayers.idleFor(1000);
        }
        assertEquals(0, bobGame.gameLogic.getCurrentPlayer());
    }

    private static int stonesOn(OnlineGamePlayActivity game) {
        int stones = 0;
        for (int p = 0; p < 24; p++) {
            stones += game.gameLogic.getStoneView(p) != null ? 1 : 0;
        }
        return stones;
    }

    private static int freePoint(OnlineGamePlayActivity game) {
        int p = 0;
        while (game.gameLogic.getStoneView(p) != null) {
            p++;
        }
        return p;
    }

    @Test
    public void whoLetsTheTurnTimerRunOutQuitsAndTheOtherPlaysTheBot() {
        OnlinePlayers.idleFor(26000);
        assertEquals(GameResult.IN_PROCESS, aliceGame.gameLogic.getResult());
        assertEquals("5 " + aliceGame.getString(StringIds.seconds_left_warning), ShadowToast.getTextOfLatestToast());
        OnlinePlayers.idleFor(5000);
        assertEquals(GameResult.PLAYER_ONE_LEFT, aliceGame.gameLogic.getResult());
        assertEquals(aliceGame.getString(StringIds.game_quit),
                ((TextView) aliceGame.findViewById(DrawableIds.result_title)).getText().toString());
        assertTrue(aliceGame.findViewById(DrawableIds.result_title).isShown());
        assertFalse(aliceGame.findViewById(DrawableIds.result_view_board).isShown());
        assertEquals(GameResult.IN_PROCESS, bobGame.gameLogic.getResult());
        assertTrue(((TextView) bobGame.findViewById(DrawableIds.opponent_name_text)).getText().toString()
                .startsWith(bobGame.getString(StringIds.bot_name)));
    }

    @Test
    public void theRemoteConfiguredMovesWithoutCaptureEndInADrawOnBothBoards() {
        // nine pieces each, no mill
        int[] alicePieces = {2, 3, 4, 8, 9, 10, 14, 20, 22};
        int[] bobPieces = {0, 5, 6, 7, 12, 16, 19, 21, 23};
        for (int i = 0; i < 9; i++) {
            OnlinePlayers.touch(aliceGame, alicePieces[i]);
            OnlinePlayers.touch(bobGame, bobPieces[i]);
        }
        assertEquals(GameResult.IN_PROCESS, aliceGame.gameLogic.getResult());
        // Alice moves 2 -> 1: one move without capture is the configured limit
        OnlinePlayers.drag(aliceGame, 2, 1);
        assertEquals(GameResult.DRAW, aliceGame.gameLogic.getResult());
        assertEquals(GameResult.DRAW, bobGame.gameLogic.getResult());
        assertEquals(SDKGameResult.DRAW, resultAgainst(bob).getGameResult());
    }
}
