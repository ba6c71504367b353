/*
 * Runs one online match of the board game on top of the shared game-board screen. layoutBoard
 * opens a room session through the multiplayer SDK and shows a waiting dialog until the opponent
 * is ready. It then shows the toss result and alternates the two turn timers. Local touches become
 * moves through onTouchBoard and playMove, and onMoveApplied sends each local move as a
 * Gson-encoded GameRequestResponse. The GamePlayCallback turns incoming moves, chat, emoji, draw
 * offers and disconnects back into board and overlay changes, and a local search plays the
 * opponent's side once they leave mid-game. End paths go through showGameOver, whose integer code
 * picks the cleanup and exit route.
 */
package com.dalnovia.selrivio.view.activities;

import analytics.Analytics;

import com.dalnovia.selrivio.view.util.ViewAnimator;

import selrivio.search.PositionTables;

import com.google.gson.Gson;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.board.BoardView;
import app.board.OnlineGame;
import app.res.ColorIds;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.GameModePrefs;
import app.util.ThreadPools;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.GamePlayCallback;
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager;
import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.SDKGameResultMethod;
import com.bumptech.glide.Glide;
import com.dalnovia.selrivio.common.firebase.RemoteConfigHelper;
import com.dalnovia.selrivio.model.GameResult;
import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.GameRequestResponse;
import com.dalnovia.selrivio.model.SoundType;
import com.dalnovia.selrivio.view.util.DotsProgressBar;

import java.util.Calendar;

/**
 * Player index 0 is the local user and 1 is the opponent: layoutBoard passes 0 to OnlineGame when
 * the toss is won, and touches are refused while the current player is 1.
 */
public class OnlineGamePlayActivity extends GameBoardActivity {
    /**
     * Next countdown warning that onTick may show: 30, then 15, then 5, then 0, after which no
     * more warnings appear. Only startOwnTurnTimer resets it to 30, so the warnings track the
     * local player's turn.
     */
    private int secondsLeft = 30;
    /**
     * Created lazily by scheduleChatBubbleHide and used only to time the hiding of the opponent's
     * emoji bubble.
     */
    private Handler chatBubbleHandler;
    /**
     * Created lazily by scheduleEmojiHide and used only to time the hiding of the local player's
     * emoji bubble.
     */
    private Handler emojiHandler;
    /**
     * Set once the opponent leaves mid-game. From then on sendGameData drops outgoing moves and
     * onMoveApplied starts a local search for the opponent's turns. Nothing in this class sets it
     * back to false.
     */
    private boolean botMode;

    /**
     * Read from the saved state in onCreate. layoutBoard uses it when no session can be started: a
     * recreated screen shows the connection-lost dialog instead of just finishing.
     */
    private boolean activityRestarted = false;
    private GamePlayManager gamePlayManager;
    /**
     * While set, outgoing chat and emoji are refused with a toast, and incoming chat and emoji are
     * dropped before any sound or UI change.
     */
    private boolean chatBlocked = false;
    /**
     * Only changes the description text on the draw result screen, telling a draw the local user
     * accepted apart from other draws.
     */
    private boolean drawAccepted = false;
    /**
     * Captured when the activity object is constructed. startOwnTurnTimer measures the
     * remote-config draw-button delay from this moment.
     */
    private long gameStartMillis = Calendar.getInstance().getTimeInMillis();
    /**
     * Counts draw requests sent. At 3 the draw button stays hidden and further requests get a
     * limit toast instead.
     */
    private int drawRequestSendCount = 0;
    /**
     * Each Pair holds 1 for a message the local user sent or 2 for one received, and then the
     * message text. Only these two newest messages are kept. After messages A, B and C,
     * previousChat holds B and latestChat holds C.
     */
    private Pair latestChat, previousChat;


    private ImageView chatIcon;

    /**
     * Review button on the result screen: acts only while panelVisible is false, hides the result
     * panel and restarts the board so the finished game can be replayed.
     */
    private void onReviewClicked(View v) {
        if (!panelVisible) {
            hideBottomPanel(cachedView);
            Analytics.logEvent("OnlineGameReviewClicked", "OnlineGameReviewClicked", "OnlineGameReviewClicked");
            startGame();
        }
    }

    /**
     * Saves the finished game through gameLogic and hides the save button, so a second save cannot
     * be started from the same result screen.
     */
    private void onSaveClicked(TextView saveGame, View v) {
        gameLogic.saveGame();
        Analytics.logEvent("OnlineGameSaveClicked", "OnlineGameSaveClicked", "OnlineGameSaveClicked");
        Toast.makeText(this, getString(StringIds.game_saved), Toast.LENGTH_LONG).show();
        saveGame.setVisibility(View.INVISIBLE);
    }

    /**
     * Posted 200 ms after the result screen is added, so the glow and trophy pop-in run once the
     * overlay is already on screen.
     */
    private void fadeInResultIcon(ImageView trophyIcon) {
        View glow = cachedView.findViewById(DrawableIds.result_glow);
        ViewAnimator.animateIn(glow, this);
        animatePopIn(trophyIcon);
    }

    /**
     * Close icon on the result screen. When panelVisible is false it leaves the game through
     * showGameOver(2), which destroys the session. Otherwise it only brings the bottom panel back.
     */
    private void onResultCloseClicked(View view) {
        if (!panelVisible) {
            hideOverlayContainer();

            showGameOver(2);

            //Analytics Event
            Analytics.logEvent("OnlineGameCloseClicked", "OnlineGameCloseClicked", "OnlineGameCloseClicked_" + gameLogic.gameVariant());
        } else
            showBottomPanel(cachedView);

    }

    /**
     * Runs the opponent search off the main thread. computeBotMove hands the chosen move back to
     * the main executor.
     */
    private void startBotMoveTask() {
        ThreadPools.cachedExecutor.execute(() -> computeBotMove());
    }

    /**
     * Called from the opponentReady callback: replaces the waiting dialog with the toss result,
     * which then starts the first turn.
     */
    private void handleOpponentReady() {
        hideOverlayContainer();
        showGameOutcome();
    }

    /**
     * Rebuilds the chat bubble list from the two stored messages and slides the panel up if it is
     * not already shown.
     */
    private void showChatPanel() {
        ConstraintLayout chatView = findViewById(DrawableIds.chat_panel);
        LinearLayout bubbleList = findViewById(DrawableIds.chat_bubble_list);
        // The list is cleared first, so each call shows exactly previousChat then latestChat, with
        // no duplicates from earlier calls.
        bubbleList.removeAllViews();
        if (previousChat != null)
            addChatBubble(previousChat);

        if (latestChat != null)
            addChatBubble(latestChat);

        // Only a hidden panel is animated in, so a new message arriving while the panel is open
        // just refreshes the bubbles.
        if (chatView.getVisibility() != View.VISIBLE) {
            EditText chatInput = findViewById(DrawableIds.chat_input);
            chatInput.setText("");

            // Moves the panel from one full own-height below its place (y delta 1) up to its place
            // (0) over 500 ms.
            TranslateAnimation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
            slideUp.setDuration(500);
            slideUp.setFillAfter(true);
            slideUp.setFillEnabled(true);
            chatView.startAnimation(slideUp);
            chatView.setVisibility(View.VISIBLE);
            chatView.setVisibility(View.VISIBLE);
            // Clearing the animation at the end removes the fill-after transform, so the view's
            // real position and visibility alone decide what is drawn.
            slideUp.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    chatView.clearAnimation();
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * Holds the view returned by the SDK's openChat. Whenever it is non-null, code that needs the
     * overlay calls closeChat first and resets it to null, so this view and other dialogs do not
     * stack.
     */
    private View drawOfferView;

    /**
     * Shown when the opponent offers a draw. Accept sends the draw payload and ends the game,
     * while Decline only answers through chat.
     */
    private void showDrawOfferDialog() {
        // Any chat view the SDK opened in the overlay is closed before the dialog is inflated into
        // the same container.
        if (drawOfferView != null) {
            if (gamePlayManager != null) {
                gamePlayManager.closeChat(overlayContainer, false);
            }
            drawOfferView = null;
        }
        hideChatPanel();
        View dialogView = getLayoutInflater().inflate(LayoutIds.dialog_draw, overlayContainer, false);
        AppUtils.applyBoldFontToTextView(dialogView.findViewById(DrawableIds.draw_dialog_message), this);
        AppUtils.applyBoldFontToTextView(dialogView.findViewById(DrawableIds.draw_dialog_no), this);
        AppUtils.applyBoldFontToTextView(dialogView.findViewById(DrawableIds.draw_dialog_yes), this);
        ((TextView) dialogView.findViewById(DrawableIds.draw_dialog_yes)).setText(getString(StringIds.accept));
        ((TextView) dialogView.findViewById(DrawableIds.draw_dialog_no)).setText(getString(StringIds.decline));
        ((TextView) dialogView.findViewById(DrawableIds.draw_dialog_message)).setText(gamePlayManager.opponentInfo().getPlayerName() + " " + getString(StringIds.offers_draw));
        // Decline goes to onDeclineDrawClicked and accept goes to onAcceptDrawClicked, the reverse
        // of the request dialog, whose buttons send a request instead.
        dialogView.findViewById(DrawableIds.draw_dialog_no).setOnClickListener(v -> onDeclineDrawClicked(v));
        dialogView.findViewById(DrawableIds.draw_dialog_yes).setOnClickListener(v -> onAcceptDrawClicked(v));

        showOverlay(dialogView);
    }

    /**
     * Writes "name score" into the name label with the score part colored, and shows the SDK score
     * delta in a second label only when it is positive.
     */
    private void updateScoreView(TextView playerTextView, String playerText, TextView scoreView, long delta, int score) {
        String prefix = playerText + " ";
        String scoreText = prefix + score;
        SpannableString spannableString = new SpannableString(scoreText);
        // The span starts at the end of the name and runs to the end, so it covers the space and
        // the score. For "You" and score 12 the text is "You 12" and indices 3 to 6 (" 12") are
        // colored.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.score_highlight)), playerText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        playerTextView.setText(spannableString);

        // Zero or negative SDK scores make the label INVISIBLE rather than GONE, so it still takes
        // up its space in the layout.
        if (delta > 0) {
            scoreView.setVisibility(View.VISIBLE);
            scoreView.setText(getResources().getString(StringIds.score_label) + " " + delta);
        } else {
            scoreView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Leave-game confirmation reached through showGameOver(7) from the back button. Yes leaves the
     * match, while No and the close icon only dismiss the overlay.
     */
    private void showGameMenu() {
        // A fresh overlayView is inflated when the current one is still attached to a parent, so
        // the same view is not handed to showOverlay while it sits in a layout.
        if (overlayView.getParent() != null)
            inflateOverlay();
        bindNativeAd(overlayView);
        TextView messageText = overlayView.findViewById(DrawableIds.popup_message);
        AppUtils.applyBoldFontToTextView(messageText, this);
        TextView leaveBtn = overlayView.findViewById(DrawableIds.popup_positive);
        TextView dismissBtn = overlayView.findViewById(DrawableIds.popup_negative);
        leaveBtn.setText(getResources().getString(StringIds.yes));
        dismissBtn.setText(getResources().getString(StringIds.no));
        dismissBtn.setVisibility(View.VISIBLE);
        AppUtils.applyBoldFontToTextView(leaveBtn, this);
        AppUtils.applyBoldFontToTextView(dismissBtn, this);
        ImageView closeIcon = overlayView.findViewById(DrawableIds.popup_close);
        messageText.setText(getResources().getString(StringIds.leave_game_question));
        leaveBtn.setOnClickListener(v -> onLeaveGameClicked(v));
        dismissBtn.setOnClickListener(v -> onDismissClicked(v));
        closeIcon.setOnClickListener(v -> onPopupDismissed(v));
        showOverlay(overlayView);
    }

    /**
     * End screen for a match cut short. opponentLeft picks the "game quit" title and false picks
     * the connection-lost title. Its buttons lead to showGameOver(9) or showGameOver(2).
     */
    private void showLeaveResultDialog(boolean opponentLeft) {
        try {
            // Closes any SDK chat view and the chat panel first, so the result dialog is the only
            // thing left in the overlay.
            if (drawOfferView != null) {
                if (gamePlayManager != null) {
                    gamePlayManager.closeChat(overlayContainer, false);
                }
                drawOfferView = null;
            }
            hideChatPanel();
            View resultView = getLayoutInflater().inflate(LayoutIds.layout_result, overlayContainer, false);
            TextView titleText = resultView.findViewById(DrawableIds.result_title);
            AppUtils.applyBoldFontToTextView(titleText, this);
            TextView descText = resultView.findViewById(DrawableIds.result_description);
            ImageView trophyIcon = resultView.findViewById(DrawableIds.result_icon);
            trophyIcon.setImageDrawable(getResources().getDrawable(DimenIds.ic_lost));
            TextView newGameBtn = resultView.findViewById(DrawableIds.result_play_again);
            newGameBtn.setText(getResources().getString(StringIds.new_game));
            AppUtils.applyBoldFontToTextView(newGameBtn, this);
            TextView closeBtn = resultView.findViewById(DrawableIds.result_points);
            AppUtils.applyBoldFontToTextView(closeBtn, this);
            AppUtils.applyBoldFontToTextView(descText, this);
            AppUtils.applyBoldFontToTextView(newGameBtn, this);
            if (opponentLeft) {
                titleText.setText(getResources().getString(StringIds.game_quit));
            } else {
                titleText.setText(getResources().getString(StringIds.connection_lost));
            }
            descText.setText(getResources().getString(StringIds.game_ended_message));
            resultView.findViewById(DrawableIds.result_optional_view).setVisibility(View.GONE);
            closeBtn.setVisibility(View.VISIBLE);
            ImageView closeIcon = resultView.findViewById(DrawableIds.result_close);

            newGameBtn.setOnClickListener(v -> onPlayAgainClicked(v));
            closeIcon.setOnClickListener(v -> onCloseGameClicked(v));
            showOverlay(resultView);
        } catch (Exception e) {
            CrashReporter.recordException(logTag, e);
        }
    }

    /**
     * Reveals the draw-request button. startOwnTurnTimer calls it only when the SDK version,
     * request limit and delay checks all pass.
     */
    private void showHintButton() {
        findViewById(DrawableIds.draw_button).setVisibility(View.VISIBLE);
    }

    /**
     * Covers the board with a five-dot progress animation until the opponentReady callback
     * replaces it with the toss result.
     */
    private void showWaitingDialog() {
        View waitingView = getLayoutInflater().inflate(LayoutIds.dialog_waiting, overlayContainer, false);
        TextView messageText = waitingView.findViewById(DrawableIds.popup_message);
        DotsProgressBar spinner = waitingView.findViewById(DrawableIds.waiting_progress);
        spinner.setDotsCount(5);
        spinner.startProgress();
        messageText.setText(StringIds.waiting_for_opponent);
        AppUtils.applyBoldFontToTextView(messageText, this);

        showOverlay(waitingView);
    }

    /**
     * Set when an opponent move arrives and cleared at the start of each turn. switchToBotGame
     * reads it so the bot does not move a second time in a turn the opponent already played.
     */
    private boolean opponentMoved;

    private void hideHintButton() {
        findViewById(DrawableIds.draw_button).setVisibility(View.INVISIBLE);
    }

    /**
     * Builds one bubble for a stored message: the first Pair value 1 selects the local user's
     * layout and avatar, and any other value selects the opponent's.
     */
    private void addChatBubble(Pair pair) {
        View bubble;
        if ((int) pair.first == 1)
            bubble = getLayoutInflater().inflate(LayoutIds.item_chat_mine, findViewById(DrawableIds.chat_bubble_list), false);
        else {
            bubble = getLayoutInflater().inflate(LayoutIds.item_chat_opponent, findViewById(DrawableIds.chat_bubble_list), false);

        }
        TextView text = bubble.findViewById(DrawableIds.chat_bubble_text);
        AppUtils.applyBoldFontToTextView(text, this);
        text.setText((CharSequence) pair.second);
        ImageView playerImage = bubble.findViewById(DrawableIds.chat_bubble_avatar);
        PlayerInfo playerInfo;
        // The avatar comes from the SDK player info, so this needs gamePlayManager to be non-null
        // when the panel is shown.
        if ((int) pair.first == 1)
            playerInfo = gamePlayManager.myInfo();
        else {
            playerInfo = gamePlayManager.opponentInfo();
        }
        SelriVioSDK.getInstance().setPlayerImage(this, playerInfo, playerImage, true);
        ((LinearLayout) findViewById(DrawableIds.chat_bubble_list)).addView(bubble);
    }

    /**
     * Slides the chat panel down and marks it GONE when the animation ends, then hides the soft
     * keyboard.
     */
    private void hideChatPanel() {
        // A panel already GONE is left alone, so the many callers that close chat before showing a
        // dialog can call this freely.
        if (findViewById(DrawableIds.chat_panel).getVisibility() == View.GONE) return;
        TranslateAnimation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f);
        slideDown.setDuration(500);
        slideDown.setFillAfter(true);
        slideDown.setFillEnabled(true);
        findViewById(DrawableIds.chat_panel).startAnimation(slideDown);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            // Visibility changes only after the 500 ms slide, so the panel stays visible while it
            // moves and a caller checking visibility right away still sees it as shown.
            public void onAnimationEnd(Animation animation) {
                findViewById(DrawableIds.chat_panel).setVisibility(View.GONE);
                findViewById(DrawableIds.chat_panel).clearAnimation();
                hideKeyboard();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Logs the match start and shows who won the toss. The board turn starts when restartGame
     * runs, either from the close icon or automatically 1500 ms later.
     */
    private void showGameOutcome() {
        //Analytics Event
        Analytics.logEvent("OnlineGameStarted", "OnlineGameStarted", "OnlineGameStarted_" + gameLogic.gameVariant());
        // The flag is stored on the device, so the first-online-game event is logged at most once
        // there.
        if (!Analytics.isFlagSet(this, "FIRSTTIME_ONLINEPLAYER_GAME_STARTED")) {
            //Analytics Event
            Analytics.logEvent("FirstOnlineGameStarted", "FirstOnlineGameStarted", "FirstOnlineGameStarted_" + gameLogic.gameVariant());
            Analytics.setFlag(this, "FIRSTTIME_ONLINEPLAYER_GAME_STARTED", true);
        }
        View promptView = getLayoutInflater().inflate(LayoutIds.dialog_toss, overlayContainer, false);
        TextView messageText = promptView.findViewById(DrawableIds.toss_message);
        ImageView resultIcon = promptView.findViewById(DrawableIds.toss_icon);
        AppUtils.applyBoldFontToTextView(messageText, this);
        // gameLogic was built with player 0 starting when the toss was won, so a current player of
        // 0 here means the local user moves first.
        if (gameLogic.getCurrentPlayer() == 0) {
            AppUtils.playSound(SoundType.WIN_GAME);
            messageText.setText(getResources().getString(StringIds.toss_won));
            resultIcon.setImageDrawable(getResources().getDrawable(DimenIds.ic_won));
        } else {
            AppUtils.playSound(SoundType.LOOSE_GAME);
            messageText.setText(getResources().getString(StringIds.toss_lost));
            resultIcon.setImageDrawable(getResources().getDrawable(DimenIds.ic_lost));
        }
        // Marks the prompt as pending, so the delayed runnable knows restartGame has not already
        // run.
        resultShown = true;
        showOverlay(promptView);
        ImageView closeIcon = promptView.findViewById(DrawableIds.popup_close);
        // Pressing close starts the game at once. restartGame clears resultShown, so the delayed
        // runnable then does nothing.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                restartGame();
            }
        });

        // Auto-advances after 1500 ms only while the prompt is still pending, so the game is not
        // started twice.
        promptView.postDelayed(new Runnable() {
            public void run() {
                if (resultShown) {
                    restartGame();
                }
            }
        }, 1500);
    }

    /**
     * True from the toss prompt until restartGame runs. showGameOver(7) reads it so back presses
     * during the toss prompt are not treated as a game that never started.
     */
    private boolean resultShown;

    /**
     * Confirmation before the local user asks for a draw. Yes sends the request as a chat message
     * through onDrawRequestYes, and No only logs the choice.
     */
    private void showDrawRequestDialog() {
        //Analytics Event
        Analytics.logEvent("askDrawPopupShown", "Draw", "askDrawPopupShown", "askDrawPopupShown");
        if (drawOfferView != null) {
            if (gamePlayManager != null) {
                gamePlayManager.closeChat(overlayContainer, false);
            }
            drawOfferView = null;
        }
        hideChatPanel();
        View dialogView = getLayoutInflater().inflate(LayoutIds.dialog_draw, overlayContainer, false);
        AppUtils.applyBoldFontToTextView(dialogView.findViewById(DrawableIds.draw_dialog_message), this);
        AppUtils.applyBoldFontToTextView(dialogView.findViewById(DrawableIds.draw_dialog_no), this);
        AppUtils.applyBoldFontToTextView(dialogView.findViewById(DrawableIds.draw_dialog_yes), this);
        ((TextView) dialogView.findViewById(DrawableIds.draw_dialog_yes)).setText(getString(StringIds.yes));
        ((TextView) dialogView.findViewById(DrawableIds.draw_dialog_no)).setText(getString(StringIds.no));
        ((TextView) dialogView.findViewById(DrawableIds.draw_dialog_message)).setText(getString(StringIds.ask_draw_with) + " " + gamePlayManager.opponentInfo().getPlayerName());
        dialogView.findViewById(DrawableIds.draw_dialog_no).setOnClickListener(v -> onDrawRequestNo(v));
        dialogView.findViewById(DrawableIds.draw_dialog_yes).setOnClickListener(v -> onDrawRequestYes(v));

        showOverlay(dialogView);
    }

    /**
     * Refreshes both labels from two sources: the SDK player info gives the delta line, and
     * gameLogic gives the in-game score beside each name.
     */
    private void updateScores() {
        updateScoreView((TextView) findViewById(DrawableIds.my_name_text), playerOneName, (TextView) findViewById(DrawableIds.my_score_text),
                gamePlayManager.myInfo().getScore(), gameLogic.getPlayerOneScore());

        updateScoreView(findViewById(DrawableIds.opponent_name_text), playerTwoName, findViewById(DrawableIds.opponent_score_text),
                gamePlayManager.opponentInfo().getScore(), gameLogic.getPlayerTwoScore());
    }

    /**
     * Sends a move or draw payload to the opponent as JSON. The turn timer text is hidden first
     * because the turn is ending.
     */
    private void sendGameData(GameRequestResponse gamePlayData) {
        // Hidden even in bot mode or without a session, so the local timer text disappears
        // whenever the local side hands over the turn.
        findViewById(DrawableIds.turn_timer_text).setVisibility(View.INVISIBLE);
        // In bot mode the session has been destroyed and the opponent is local, so nothing is
        // sent.
        if (gamePlayManager != null && !botMode) {
            gamePlayManager.sendMove(new Gson().toJson(gamePlayData));
        }
    }

    /**
     * Turns a received payload into a board move: a successful payload yields a three-position
     * move including the captured piece, and otherwise only from and to are used.
     */
    private Move buildMoveFromData(GameRequestResponse data) {
        if (data.isSuccess())
            return new Move(data.fromPosition(), data.toPosition(), data.positionOfTakenPiece());
        return new Move(data.fromPosition(), data.toPosition());
    }

    /**
     * Piece picked up on touch-down and being dragged, or -1 when none. Both turn timers reset it
     * so a drag cannot carry into the next turn.
     */
    private int selectedPosition = -1;
    /**
     * A move already played this turn that may still need its capture target. The next touch-down
     * that isMoveAllowed accepts supplies that third position.
     */
    private Move pendingMove = null;
    private ScaleAnimation myTurnAnimation, opponentTurnAnimation;
    /**
     * Durations in milliseconds from the SDK for the shrinking timer bars. layoutBoard reads them
     * once after the session starts.
     */
    private long ownMoveWaitTime;
    private long opponentMoveWaitTime;

    /**
     * Starts the local player's turn: clears touch state, allows touches again, swaps the active
     * timer bar and may reveal the draw button.
     */
    private void startOwnTurnTimer() {
        // A finished game keeps its final board, so neither timer bar restarts.
        if (gameLogic.getResult().isGameFinished()) return;
        selectedPosition = -1;
        pendingMove = null;
        // awaitingRemoval gates onTouchBoard, so setting it here re-enables board input for the
        // new turn.
        awaitingRemoval = true;
        opponentMoved = false;
        if (!botMode)
            findViewById(DrawableIds.turn_timer_text).setVisibility(View.VISIBLE);
        // Restarting the warnings at 30 lets onTick show the 30, 15 and 5 second toasts again for
        // this turn.
        secondsLeft = 30;
        try {
            if (opponentTurnAnimation != null) {
                opponentTurnAnimation.cancel();
            }
        } catch (Exception e) {
            CrashReporter.recordException(OnlineGamePlayActivity.class.getSimpleName(), e);
        }
        findViewById(DrawableIds.opponent_turn_indicator).setVisibility(View.GONE);
        ((ImageView) findViewById(DrawableIds.opponent_timer_bar)).setImageDrawable(getResources().getDrawable(DimenIds.timer_bar_inactive));
        ((ImageView) findViewById(DrawableIds.my_timer_bar)).setImageDrawable(getResources().getDrawable(DimenIds.timer_bar_active));
        findViewById(DrawableIds.my_turn_indicator).setVisibility(View.VISIBLE);
        // Scales the bar's width from 0.99 down to 0 while keeping its height, pivoting on its
        // left edge (relative x 0, y 0.5). The bar empties from right to left over
        // ownMoveWaitTime.
        myTurnAnimation = new ScaleAnimation(0.99f, 0.0f, 1.0f, 1.0f, 1, 0.0f, 1, 0.5f);
        myTurnAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        myTurnAnimation.setDuration(ownMoveWaitTime);
        findViewById(DrawableIds.my_timer_bar).startAnimation(myTurnAnimation);
        // The draw button appears only if the opponent's SDK version is at least 25, fewer than 3
        // requests were sent, and the remote-config delay has passed since the activity was
        // created. With a 60000 ms delay it first shows on an own turn starting after one minute.
        if (gamePlayManager.opponentInfo().getSdkVersion() >= 25 && drawRequestSendCount < 3 && Calendar.getInstance().getTimeInMillis() > gameStartMillis + RemoteConfigHelper.getDrawButtonDelay()) {
            showHintButton();
        }
    }

    /**
     * Mirror of startOwnTurnTimer for the opponent's turn. It does not reset secondsLeft or show
     * the turn timer text, so countdown warnings only follow the local user's turns.
     */
    private void startOpponentTurnTimer() {
        if (gameLogic.getResult().isGameFinished()) return;

        selectedPosition = -1;
        pendingMove = null;
        awaitingRemoval = true;
        opponentMoved = false;

        try {
            if (myTurnAnimation != null) {
                myTurnAnimation.cancel();
            }
        } catch (Exception e) {
            CrashReporter.recordException(OnlineGamePlayActivity.class.getSimpleName(), e);
        }
        findViewById(DrawableIds.my_turn_indicator).setVisibility(View.GONE);
        ((ImageView) findViewById(DrawableIds.my_timer_bar)).setImageDrawable(getResources().getDrawable(DimenIds.timer_bar_inactive));
        ((ImageView) findViewById(DrawableIds.opponent_timer_bar)).setImageDrawable(getResources().getDrawable(DimenIds.timer_bar_active));
        findViewById(DrawableIds.opponent_turn_indicator).setVisibility(View.VISIBLE);
        opponentTurnAnimation = new ScaleAnimation(0.99f, 0.0f, 1.0f, 1.0f, 1, 0.0f, 1, 0.5f);
        opponentTurnAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        // The opponent's bar empties over opponentMoveWaitTime with the same left-edge shrink as
        // the local bar.
        opponentTurnAnimation.setDuration(opponentMoveWaitTime);
        findViewById(DrawableIds.opponent_timer_bar).startAnimation(opponentTurnAnimation);
    }

    /**
     * Handles the opponent leaving. A match in progress continues against a local search, a match
     * that never started ends with a toast, and a finished match is left as is.
     */
    private void switchToBotGame() {
        if (gameLogic.getResult().isGameStarted() && !gameLogic.getResult().isGameFinished()) {
            // The botMode guard makes the switch happen once, even if the leave callback fires
            // more than once.
            if (!botMode) {
                botMode = true;
                // The session is destroyed, so later sends, chat and timer ticks from the SDK
                // stop, and sendGameData skips the network once botMode is set.
                if (gamePlayManager != null) {
                    gamePlayManager.onDestroy();
                }
                Analytics.logEvent("OnlineGameBotStarted", "OnlineGameBotStarted", "OnlineGameBotStarted");

                playerTwoName = getResources().getString(StringIds.bot_name);
                updateScores();
                // If the opponent had the turn and had not moved yet, the bot plays that turn now.
                // Otherwise onMoveApplied starts the bot after the local user's next move.
                if (gameLogic.getCurrentPlayer() == 1 && !opponentMoved) {
                    startBotMoveTask();
                }
            }

        } else if (!gameLogic.getResult().isGameStarted()) {
            // showGameOver(1) destroys the session and finishes the screen.
            Toast.makeText(this, getResources().getString(StringIds.game_start_failed), Toast.LENGTH_LONG).show();
            showGameOver(1);
        }
    }

    /**
     * Total games read from preferences in onCreate. A value of 0 marks this as the user's first
     * game for the first-game analytics events.
     */
    private int gamesPlayed;

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(DrawableIds.chat_input).getWindowToken(), 0);
    }

    /**
     * Hides the opponent's emoji bubble 3 seconds after the latest emoji arrives.
     */
    private void scheduleChatBubbleHide() {
        if (chatBubbleHandler == null) chatBubbleHandler = new Handler();

        // Dropping earlier pending hides gives a new emoji its full 3 seconds instead of vanishing
        // with the previous one.
        chatBubbleHandler.removeCallbacksAndMessages(null);
        chatBubbleHandler.postDelayed(() -> hideChatBubble(), 3000);
    }

    private void scheduleEmojiHide() {
        if (emojiHandler == null) emojiHandler = new Handler();

        emojiHandler.removeCallbacksAndMessages(null);
        emojiHandler.postDelayed(() -> hideEmojiSent(), 3000);
    }

    /**
     * Starts play on the board after the toss prompt, giving the first turn to whoever gameLogic
     * reports as the current player.
     */
    private void restartGame() {
        hideOverlayContainer();
        // Clearing this before starting stops the toss prompt's delayed runnable from restarting
        // the game a second time.
        resultShown = false;
        gameLogic.startGame();
        updateScores();
        if (gameLogic.getCurrentPlayer() == 0) {
            startOwnTurnTimer();
        } else {
            startOpponentTurnTimer();
        }
    }

    private void onDrawRequestNo(View v) {
        hideOverlayContainer();
        //Analytics Event
        Analytics.logEvent("askDrawPopupNo", "Draw", "askDrawPopupNo", "askDrawPopupNo");
    }

    /**
     * Sends the draw request through the chat channel and counts it. The opponent side raises
     * onDrawRequestReceived for it.
     */
    private void onDrawRequestYes(View v) {
        hideOverlayContainer();
        // The dialog can stay open while the limit is reached, so the count is checked again here.
        // After 3 requests only the limit toast and event remain.
        if (drawRequestSendCount < 3) {
            gamePlayManager.sendChatMessage("Asking for  Draw!?");
            //Analytics Event
            Analytics.logEvent("askDrawPopupYes", "Draw", "askDrawPopupYes", drawRequestSendCount + " time");

            drawRequestSendCount++;
            Toast.makeText(this, getString(StringIds.draw_request_sent), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(StringIds.draw_limit_reached), Toast.LENGTH_LONG).show();
            //Analytics Event
            Analytics.logEvent("askDrawLimitCrossed", "Draw", "askDrawLimitCrossed", drawRequestSendCount + " time");
        }
    }

    /**
     * Despite its name this hides the opponent's emoji bubble; scheduleChatBubbleHide posts it.
     */
    private void hideChatBubble() {
        findViewById(DrawableIds.opponent_emoji_bubble).setVisibility(View.GONE);
    }

    /**
     * Hides the local user's emoji bubble; scheduleEmojiHide posts it.
     */
    private void hideEmojiSent() {
        findViewById(DrawableIds.my_emoji_bubble).setVisibility(View.GONE);
    }

    private void applyBotMove(Move bestMove) {
        playMove(bestMove);
    }

    /**
     * Runs on a background thread: searches for the opponent's move, pads the time so the bot
     * never answers faster than 1500 ms, then plays it on the main thread.
     */
    private void computeBotMove() {
        long startTime = System.currentTimeMillis();
        Move move = ((OnlineGame) gameLogic).nextMove();
        long timeTaken = System.currentTimeMillis() - startTime;

        // A search that took 400 ms sleeps another 1100 ms. A search of 1500 ms or more plays at
        // once.
        if (timeTaken < 1500) {
            try {
                Thread.sleep(1500 - timeTaken);
            } catch (Exception exception) {
                CrashReporter.recordException(logTag, exception);
            }
        }
        // playMove changes views, so the result is posted to the main executor instead of running
        // on the worker thread.
        ThreadPools.mainExecutor.execute(() -> applyBotMove(move));
    }

    private void onHideChatClicked(View v) {
        hideChatPanel();
    }

    /**
     * Sends the typed chat text unless chat is blocked. The panel closes first, and the message is
     * stored as the newest local message before sending.
     */
    private void onSendChatClicked(View v) {
        if (chatBlocked) {
            Toast.makeText(this, getString(StringIds.chat_blocked_message), Toast.LENGTH_LONG).show();
        } else {
            // An empty input does nothing, with no toast and no panel change.
            if (((EditText) findViewById(DrawableIds.chat_input)).getText() != null && ((EditText) findViewById(DrawableIds.chat_input)).getText().length() > 0) {
                try {
                    hideChatPanel();
                    // A trailing space is appended to the typed text, and that form is both stored
                    // and sent.
                    String message = ((EditText) findViewById(DrawableIds.chat_input)).getText() + " ";
                    // Shifting the older message down keeps previousChat and latestChat as the
                    // last two messages in order.
                    if (latestChat != null)
                        previousChat = latestChat;


                    latestChat = new Pair(1, message);
                    AppUtils.playSound(SoundType.BUTTON_CLICK);
                    //Analytics Event
                    Analytics.logEvent("ChatMessageSent", "ChatMessageSent", "ChatMessageSent");
                    if (gamePlayManager != null) {
                        gamePlayManager.sendChatMessage(message);
                    }
                } catch (Exception e) {
                    CrashReporter.recordException(logTag, e);
                }
            }
        }
    }

    private void onBackButtonClicked(View v) {
        onBackPressed();
    }

    /**
     * Draw-request button: ignored once the game is over, and otherwise opens the confirmation or
     * shows the limit toast after 3 requests.
     */
    private void onDrawButtonClicked(View v) {
        if (gameLogic.getResult().isGameFinished()) {
            return;
        }

        if (drawRequestSendCount < 3) {
            showDrawRequestDialog();

        } else {
            Toast.makeText(this, getString(StringIds.draw_limit_reached), Toast.LENGTH_LONG).show();
            //Analytics Event
            Analytics.logEvent("askDrawLimitCrossed", "Draw", "askDrawLimitCrossed", drawRequestSendCount + " time");
        }
    }

    /**
     * Given to the chat panel so taps on the panel's empty space are consumed there instead of
     * reaching the board or buttons behind it.
     */
    private static void onEmptyClick(View v) {
    }

    /**
     * Bound to the emoji button in onCreate: closes the text chat panel and opens the SDK's chat
     * view in the overlay, keeping it so it can be closed later.
     */
    private void onOpenChatClicked(View v) {
        hideChatPanel();
        if (gamePlayManager != null) {
            drawOfferView = gamePlayManager.openChat(overlayContainer);
        }
    }

    /**
     * Bound to the message button in onCreate: closes any SDK chat view and shows the text chat
     * panel with the stored messages.
     */
    private void onCloseChatClicked(View v) {
        if (drawOfferView != null) {
            if (gamePlayManager != null) {
                gamePlayManager.closeChat(overlayContainer, false);
            }
            drawOfferView = null;
        }
        showChatPanel();
    }

    /**
     * Flips chatBlocked and relabels the toggle with the action a tap would do next.
     */
    private void onToggleChatBlockClicked(View v) {
        if (chatBlocked) {
            Toast.makeText(this, getString(StringIds.chat_unblocked_toast), Toast.LENGTH_LONG).show();
            ((TextView) findViewById(DrawableIds.chat_block_toggle)).setText(getString(StringIds.block_chat));
            chatBlocked = false;
            //Analytics Event
            Analytics.logEvent("ChatUnBlocked", "ChatUnBlocked", "ChatUnBlocked", "ChatUnBlocked");
        } else {
            Toast.makeText(this, getString(StringIds.chat_blocked_toast), Toast.LENGTH_LONG).show();

            ((TextView) findViewById(DrawableIds.chat_block_toggle)).setText(getString(StringIds.unblock_chat));
            chatBlocked = true;
            //Analytics Event
            Analytics.logEvent("ChatBlocked", "ChatBlocked", "ChatBlocked", "ChatBlocked");
        }
    }

    /**
     * Declining only sends a chat message back. The game keeps going and the opponent's session
     * reports the decline.
     */
    private void onDeclineDrawClicked(View v) {
        hideOverlayContainer();
        gamePlayManager.sendChatMessage("Declined Draw  Request!!");
        //Analytics Event
        Analytics.logEvent("DrawDeclineYou", "Draw", "DrawDeclineYou", "DrawDeclineYou");
    }

    /**
     * Ends the game as a draw on both sides and shows the result screen.
     */
    private void onAcceptDrawClicked(View v) {
        hideOverlayContainer();
        // The draw payload is sent before the local draw, so the opponent's onMoveReceived also
        // forces a draw and shows its result.
        sendGameData(new GameRequestResponse.Builder().drawGame(true).build());
        ((OnlineGame) gameLogic).forceDraw();
        gamePlayManager.setGameFinished(true);
        drawAccepted = true;
        showResultScreen();
        //Analytics Event
        Analytics.logEvent("DrawAccepted", "Draw", "DrawAccepted", "DrawAccepted");
    }

    private void onDismissClicked(View v) {
        hideOverlayContainer();
    }

    /**
     * Confirms leaving mid-game: tells the session, marks the game quit, logs the result and then
     * leaves through showGameOver(2).
     */
    private void onLeaveGameClicked(View v) {
        hideOverlayContainer();
        try {
            if (gamePlayManager != null) {
                gamePlayManager.leaveGame();
                gameLogic.quitGame();
                //Analytics Event
                Analytics.logEvent("OnlineResult", "OnlineResult_LeftInMiddle", "LIM_" + gameLogic.gameVariant());
                if (!Analytics.isFlagSet(this, "FIRSTTIME_ONLINEPLAYER_RESULT")) {
                    //Analytics Event
                    Analytics.logEvent("FirstOnlineResult", "FirstOnlineResult_LeftInMiddle", "LIM_" + gameLogic.gameVariant());
                    Analytics.setFlag(this, "FIRSTTIME_ONLINEPLAYER_RESULT", true);
                }

                if (gamesPlayed == 0) {
                    //Analytics Event
                    Analytics.logEvent("OnlineFirstGameFinishInMiddle", "OnlineFirstGameFinishInMiddle", "OnlineFirstGameFinishInMiddle");
                }
            }
            // Runs even without a session, so the leave button always closes the screen unless an
            // exception is thrown before it.
            showGameOver(2);
        } catch (Exception e) {
            CrashReporter.recordException(logTag, e);
        }
    }

    private void onPopupDismissed(View v) {
        hideOverlayContainer();
    }

    /**
     * Play-again button on the leave dialog: routes to showGameOver(9), which destroys the session
     * and reports game end code 10.
     */
    private void onPlayAgainClicked(View v) {
        showGameOver(9);
        if (gameLogic != null) {
            //Analytics Event
            Analytics.logEvent("OnlineGamePlayAgainClicked", "OnlineGamePlayAgainClicked", "OnlineGamePlayAgainClicked_" + gameLogic.gameVariant());
        } else {
            //Analytics Event
            Analytics.logEvent("OnlineGamePlayAgainClicked", "OnlineGamePlayAgainClicked", "OnlineGamePlayAgainClicked_");
        }
    }

    /**
     * Close icon on the leave dialog: routes to showGameOver(2), which destroys the session and
     * reports game end code 1.
     */
    private void onCloseGameClicked(View v) {
        hideOverlayContainer();
        showGameOver(2);
        if (gameLogic != null) {
            //Analytics Event
            Analytics.logEvent("OnlineGameCloseClicked", "OnlineGameCloseClicked", "OnlineGameCloseClicked_" + gameLogic.gameVariant());
        } else {
            //Analytics Event
            Analytics.logEvent("OnlineGameCloseClicked", "OnlineGameCloseClicked", "OnlineGameCloseClicked_");
        }
    }

    /**
     * New-game button, shown on the result screen only when the launch request code is 9012; it
     * also ends through showGameOver(9).
     */
    private void onNewGameClicked(View v) {
        hideOverlayContainer();
        //Analytics Event
        Analytics.logEvent("OnlineGameNewGameClicked", "OnlineGameNewGameClicked", "OnlineGameNewGameClicked", "OnlineGameNewGameClicked");
        showGameOver(9);
    }

    /**
     * Rematch button on the result screen: leaves through showGameOver(3), which reports game end
     * code 4. The launch request code is logged, using 9007 when the extra is missing.
     */
    private void onPlayAgainRequested(View v) {
        hideOverlayContainer();
        //Analytics Event
        Analytics.logEvent("OnlineGamePlayAgainClicked", "OnlineGamePlayAgainClicked", "OnlineGamePlayAgainClicked_" + getIntent().getIntExtra("extra_request_code", 9007), "OnlineGamePlayAgainClicked_" + getIntent().getIntExtra("extra_request_code", 9007));
        showGameOver(3);
    }

    /**
     * Hides the result panel so the final board can be seen. onBackPressed or the result close
     * icon brings the panel back.
     */
    private void onViewBoardClicked(View v) {
        if (!panelVisible) {
            //Analytics Event
            Analytics.logEvent("OnlineGameViewBoardClicked", "OnlineGameViewBoardClicked", "OnlineGameViewBoardClicked");

            hideBottomPanel(cachedView);
        }

    }

    @Override
    int getPlayerMode() {
        return 1;
    }


    /**
     * Single exit point chosen by requestCode. Codes 1, 2, 3, 8 and 9 destroy the session first, 6
     * destroys it only when the game is in progress, and 4 and 10 set an activity result and
     * finish. Unknown codes only let the screen sleep.
     */
    @Override
    void showGameOver(int requestCode) {
        try {
            // Runs for every code, so the screen can turn off once the game is ending or a menu is
            // shown.
            allowScreenSleep();

            switch (requestCode) {
                // Back-button path. Without game logic it closes only if an overlay was showing.
                // It leaves directly when the game is over or never got past the toss, and
                // otherwise toggles the leave-game menu.
                case 7:
                    // gameLogic is null when layoutBoard returned early, so the result checks
                    // below cannot run.
                    if (gameLogic == null) {
                        if (overlayContainer.getVisibility() == View.VISIBLE) {
                            showGameOver(1);
                        }
                        break;
                    }
                    // A game that has not started but has its toss prompt pending goes to the menu
                    // branch instead of closing.
                    if (gameLogic.getResult().isGameFinished()
                            || (!gameLogic.getResult().isGameStarted() && !resultShown)) {
                        showGameOver(2);
                        break;
                    }

                    // A second back press with the menu open closes it, like the No button does.
                    if (overlayContainer.getVisibility() == View.VISIBLE) {
                        hideOverlayContainer();
                    } else
                        showGameMenu();
                    break;
                // Network loss or SDK error during a game in progress: the session is dropped,
                // gameLogic records the lost connection and the connection-lost dialog is shown.
                // Before start or after the end nothing changes.
                case 6:
                    if (!gameLogic.getResult().isGameFinished()
                            && gameLogic.getResult().isGameStarted()) {
                        if (gamePlayManager != null) {
                            gamePlayManager.onDestroy();
                        }
                        ((OnlineGame) gameLogic).handleConnectionLost();
                        showLeaveResultDialog(false);
                    }
                    break;
                // Reached from the quitGame callback: only a game in progress is ended, with the
                // dialog in its "game quit" form.
                case 8:
                    if (gameLogic.getResult().isGameStarted()
                            && !gameLogic.getResult().isGameFinished()) {
                        if (gamePlayManager != null) {
                            gamePlayManager.onDestroy();
                        }
                        gameLogic.quitGame();
                        showLeaveResultDialog(true);
                    }


                    break;
                // The session is released before handing end code 10 to onGameFinished.
                case 9:
                    if (gamePlayManager != null) {
                        gamePlayManager.onDestroy();
                    }
                    onGameFinished(10);
                    break;
                // The session is released before handing end code 1 to onGameFinished.
                case 2:
                    if (gamePlayManager != null) {
                        gamePlayManager.onDestroy();
                    }
                    onGameFinished(1);
                    break;
                // Finishes with activity result 104 without touching the session. onDestroy still
                // releases it.
                case 4:
                    allowScreenSleep();
                    setResult(104, getIntent());
                    finish();

                    break;
                // Rematch path: the session is released before handing end code 4 to
                // onGameFinished.
                case 3:
                    if (gamePlayManager != null) {
                        gamePlayManager.onDestroy();
                    }
                    onGameFinished(4);
                    break;

                // The launch extra, 9007 when missing, decides the activity result: 9012 returns
                // 106 and any other value returns 104.
                case 10:
                    allowScreenSleep();
                    if (getIntent().getIntExtra("extra_request_code", 9007) == 9012) {
                        setResult(106, getIntent());
                    } else {
                        setResult(104, getIntent());
                    }
                    finish();
                    break;
                // Releases the session and finishes without setting a result or calling
                // onGameFinished.
                case 1:
                    if (gamePlayManager != null) {
                        gamePlayManager.onDestroy();
                    }
                    finish();
                    break;
            }
        } catch (Exception e) {
            CrashReporter.recordException(logTag, e);
        }
    }

    /**
     * Builds and shows the end-of-game panel for the current result, hiding in-game controls and
     * recording the score. Leave and connection-loss results show showLeaveResultDialog instead.
     */
    public void showResultScreen() {
        try {
            // Both bars are stopped here because the game can end on either side's turn.
            if (myTurnAnimation != null) {
                myTurnAnimation.cancel();
            }
            if (opponentTurnAnimation != null) {
                opponentTurnAnimation.cancel();
            }
        } catch (Exception e) {
            try {
                CrashReporter.recordException(OnlineGamePlayActivity.class.getSimpleName(), e);
            } catch (Exception exception) {
                e = exception;
                CrashReporter.recordException(logTag, e);
                return;
            }
        }

        try {
            // Told again here because showResultScreen is also reached from paths that did not
            // mark the game finished.
            gamePlayManager.setGameFinished(true);
            findViewById(DrawableIds.my_timer_bar).setVisibility(View.GONE);
            findViewById(DrawableIds.opponent_timer_bar).setVisibility(View.GONE);
            findViewById(DrawableIds.back_button).setVisibility(View.INVISIBLE);
            findViewById(DrawableIds.draw_button).setVisibility(View.INVISIBLE);
            findViewById(DrawableIds.game_option_view).setVisibility(View.GONE);
            findViewById(DrawableIds.game_extra_button).setVisibility(View.GONE);
            findViewById(DrawableIds.turn_timer_text).setVisibility(View.GONE);
            findViewById(DrawableIds.emoji_button).setVisibility(View.GONE);
            findViewById(DrawableIds.message_button).setVisibility(View.GONE);

            // The panel is kept in cachedView, so onReviewClicked, onViewBoardClicked,
            // onSaveClicked, fadeInResultIcon and onBackPressed all act on this same view.
            cachedView = getLayoutInflater().inflate(LayoutIds.layout_result, overlayContainer, false);

            TextView titleText = cachedView.findViewById(DrawableIds.result_title);
            TextView descText = cachedView.findViewById(DrawableIds.result_description);
            TextView closeBtn = cachedView.findViewById(DrawableIds.result_points);
            TextView newGameBtn = cachedView.findViewById(DrawableIds.result_play_again);
            TextView dialogCloseBtn = cachedView.findViewById(DrawableIds.result_new_game);
            TextView saveScoreBtn = cachedView.findViewById(DrawableIds.result_save_score);
            TextView reviewGameBtn = cachedView.findViewById(DrawableIds.result_review);
            TextView viewBoardBtn = cachedView.findViewById(DrawableIds.result_view_board);
            TextView saveGameBtn = cachedView.findViewById(DrawableIds.result_save_game);
            AppUtils.applyBoldFontToTextView(titleText, this);
            AppUtils.applyBoldFontToTextView(descText, this);
            AppUtils.applyBoldFontToTextView(closeBtn, this);
            AppUtils.applyBoldFontToTextView(newGameBtn, this);
            AppUtils.applyBoldFontToTextView(dialogCloseBtn, this);
            AppUtils.applyBoldFontToTextView(saveScoreBtn, this);
            AppUtils.applyBoldFontToTextView(reviewGameBtn, this);
            AppUtils.applyBoldFontToTextView(viewBoardBtn, this);
            AppUtils.applyBoldFontToTextView(saveGameBtn, this);
            saveScoreBtn.setVisibility(View.VISIBLE);
            reviewGameBtn.setVisibility(View.VISIBLE);
            viewBoardBtn.setVisibility(View.VISIBLE);
            saveGameBtn.setVisibility(View.VISIBLE);
            cachedView.findViewById(DrawableIds.result_optional_view).setVisibility(View.GONE);
            ImageView trophyIcon = cachedView.findViewById(DrawableIds.result_icon);
            trophyIcon.setVisibility(View.INVISIBLE);
            // 9007 stands in when the launch extra is missing, so only an explicit 9012 shows the
            // new-game button.
            final int requestCode = getIntent().getIntExtra("extra_request_code", 9007);
            if (requestCode == 9012) {
                dialogCloseBtn.setVisibility(View.VISIBLE);
                dialogCloseBtn.setOnClickListener(v -> onNewGameClicked(v));
            }
            // Rematch is offered only when remote config enables it, the match is not against the
            // bot, and the opponent's SDK version meets the client's minimum for rematches. If any
            // check fails the button is removed.
            if (!RemoteConfigHelper.isRematchEnabled() || botMode || SelriVioSDK.getInstance().getClient().minSupportedSDKVersionRematch() > ((OnlineGame) gameLogic).getOpponent().getSdkVersion()) {
                newGameBtn.setVisibility(View.GONE);
            } else {
                newGameBtn.setText(getString(StringIds.rematch));
                newGameBtn.setOnClickListener(v -> onPlayAgainRequested(v));
            }
            viewBoardBtn.setOnClickListener(v -> onViewBoardClicked(v));

            reviewGameBtn.setOnClickListener(v -> onReviewClicked(v));

            saveGameBtn.setOnClickListener(v -> onSaveClicked(saveGameBtn, v));

            // Closes SDK chat and the chat panel, so the result panel is not covered by either.
            if (drawOfferView != null) {
                if (gamePlayManager != null) {
                    gamePlayManager.closeChat(overlayContainer, false);
                }
                drawOfferView = null;
            }

            hideChatPanel();
            // Points are computed once before the branches. Only the draw and win branches show
            // them, and the loss branches clear and hide the label.
            int currentScore = ((OnlineGame) gameLogic).computePoints();
            // A draw uses the winning sound and icon. drawAccepted selects the accepted-draw text
            // over the general draw text.
            if (gameLogic.getResult() == GameResult.DRAW) {
                AppUtils.playSound(SoundType.WIN_GAME);
                trophyIcon.setImageDrawable(getResources().getDrawable(DimenIds.ic_won));
                titleText.setText(getResources().getString(StringIds.draw_title));
                if (drawAccepted) {
                    descText.setText(getResources().getString(StringIds.draw_accepted));
                } else {
                    descText.setText(getResources().getString(StringIds.draw_description));
                }
                closeBtn.setText(getResources().getString(StringIds.points) + ": " + currentScore);
                closeBtn.setVisibility(View.VISIBLE);

                //Analytics Event
                Analytics.logEvent("OnlineResult", "OnlineResult_Draw", "Draw_" + gameLogic.gameVariant());
                if (!Analytics.isFlagSet(this, "FIRSTTIME_ONLINEPLAYER_RESULT")) {
                    //Analytics Event
                    Analytics.logEvent("FirstOnlineResult", "FirstOnlineResult_Draw", "Draw_" + gameLogic.gameVariant());
                    Analytics.setFlag(this, "FIRSTTIME_ONLINEPLAYER_RESULT", true);
                }

                if (gamesPlayed == 0) {
                    //Analytics Event
                    Analytics.logEvent("OnlineFirstGameFinishDraw", "OnlineFirstGameFinishDraw", "OnlineFirstGameFinishDraw");
                }
            } else if (gameLogic.getResult() == GameResult.PLAYER_TWO_BLOCKED) {
                // The opponent being blocked counts as a local win, and the description names the
                // opponent.
                trophyIcon.setImageDrawable(getResources().getDrawable(DimenIds.ic_won));
                AppUtils.playSound(SoundType.WIN_GAME);
                titleText.setText(getResources().getString(StringIds.you_won));
                descText.setText(playerTwoName + " " + getResources().getString(StringIds.is_blocked));
                closeBtn.setText(getResources().getString(StringIds.points) + ": " + currentScore);
                closeBtn.setVisibility(View.VISIBLE);
                //Analytics Event
                Analytics.logEvent("OnlineResult", "OnlineResult_Won", "Won_" + gameLogic.gameVariant());
                if (!Analytics.isFlagSet(this, "FIRSTTIME_ONLINEPLAYER_RESULT")) {
                    //Analytics Event
                    Analytics.logEvent("FirstOnlineResult", "FirstOnlineResult_Won", "Won_" + gameLogic.gameVariant());
                    Analytics.setFlag(this, "FIRSTTIME_ONLINEPLAYER_RESULT", true);
                }

                if (gamesPlayed == 0) {
                    //Analytics Event
                    Analytics.logEvent("OnlineFirstGameWon", "OnlineFirstGameWon", "OnlineFirstGameWon");
                }
            } else if (gameLogic.getResult() == GameResult.PLAYER_ONE_BLOCKED) {
                trophyIcon.setImageDrawable(getResources().getDrawable(DimenIds.ic_lost));
                AppUtils.playSound(SoundType.LOOSE_GAME);
                titleText.setText(getResources().getString(StringIds.you_lost));
                descText.setText(getResources().getString(StringIds.you_are_blocked));
                closeBtn.setText("");
                closeBtn.setVisibility(View.GONE);
                //Analytics Event
                Analytics.logEvent("OnlineResult", "OnlineResult_Lost", "Lost_" + gameLogic.gameVariant());

                if (!Analytics.isFlagSet(this, "FIRSTTIME_ONLINEPLAYER_RESULT")) {
                    //Analytics Event
                    Analytics.logEvent("FirstOnlineResult", "FirstOnlineResult_Lost", "Lost_" + gameLogic.gameVariant());
                    Analytics.setFlag(this, "FIRSTTIME_ONLINEPLAYER_RESULT", true);
                }
                if (gamesPlayed == 0) {
                    //Analytics Event
                    Analytics.logEvent("OnlineFirstGameLoose", "OnlineFirstGameLoose", "OnlineFirstGameLoose");
                }
            } else if (gameLogic.getResult() == GameResult.PLAYER_ONE_WIN) {
                AppUtils.playSound(SoundType.WIN_GAME);
                trophyIcon.setImageDrawable(getResources().getDrawable(DimenIds.ic_won));
                titleText.setText(getResources().getString(StringIds.you_won));
                descText.setText(getResources().getString(StringIds.won_by) + " " + gameLogic.getPlayerOneScore() + ":" + gameLogic.getPlayerTwoScore());
                closeBtn.setText(getResources().getString(StringIds.points) + ": " + currentScore);
                closeBtn.setVisibility(View.VISIBLE);
                //Analytics Event
                Analytics.logEvent("OnlineResult", "OnlineResult_Won", "Won_" + gameLogic.gameVariant());
                if (!Analytics.isFlagSet(this, "FIRSTTIME_ONLINEPLAYER_RESULT")) {
                    //Analytics Event
                    Analytics.logEvent("FirstOnlineResult", "FirstOnlineResult_Won", "Won_" + gameLogic.gameVariant());
                    Analytics.setFlag(this, "FIRSTTIME_ONLINEPLAYER_RESULT", true);
                }
                if (gamesPlayed == 0) {
                    //Analytics Event
                    Analytics.logEvent("OnlineFirstGameWon", "OnlineFirstGameWon", "OnlineFirstGameWon");
                }
            } else if (gameLogic.getResult() == GameResult.PLAYER_ONE_LEFT) {
                // Leave and connection-loss results return before cachedView is added to the
                // overlay, so the dialog replaces the result panel and recordScore is skipped.
                showLeaveResultDialog(true);
                return;
            } else if (gameLogic.getResult() == GameResult.CONNECTION_LOST) {
                showLeaveResultDialog(false);
                return;
            } else {
                AppUtils.playSound(SoundType.LOOSE_GAME);
                trophyIcon.setImageDrawable(getResources().getDrawable(DimenIds.ic_lost));
                titleText.setText(getResources().getString(StringIds.you_lost));
                // The score line puts the opponent's score first: a 5 to 7 loss shows "7:5".
                descText.setText(getResources().getString(StringIds.lost_by) + " " + gameLogic.getPlayerTwoScore() + ":" + gameLogic.getPlayerOneScore());
                closeBtn.setText("");
                closeBtn.setVisibility(View.GONE);
                //Analytics Event
                Analytics.logEvent("OnlineResult", "OnlineResult_Lost", "Lost_" + gameLogic.gameVariant());
                if (!Analytics.isFlagSet(this, "FIRSTTIME_ONLINEPLAYER_RESULT")) {
                    //Analytics Event
                    Analytics.logEvent("FirstOnlineResult", "FirstOnlineResult_Lost", "Lost_" + gameLogic.gameVariant());
                    Analytics.setFlag(this, "FIRSTTIME_ONLINEPLAYER_RESULT", true);
                }

                if (gamesPlayed == 0) {
                    //Analytics Event
                    Analytics.logEvent("OnlineFirstGameLoose", "OnlineFirstGameLoose", "OnlineFirstGameLoose");
                }
            }
            // The panel is added straight to the container here, unlike the dialogs, which go
            // through showOverlay.
            overlayContainer.addView(cachedView);
            overlayContainer.setVisibility(View.VISIBLE);
            // The glow starts invisible so fadeInResultIcon can animate it in after 200 ms.
            cachedView.findViewById(DrawableIds.result_glow).setVisibility(View.INVISIBLE);
            cachedView.postDelayed(() -> fadeInResultIcon(trophyIcon), 200);
            trophyIcon.setVisibility(View.VISIBLE);
            // The score is recorded after the panel is on screen. An exception before this point
            // is caught below and skips recording.
            gameLogic.recordScore();
            cachedView.findViewById(DrawableIds.result_close).setOnClickListener(v -> onResultCloseClicked(v));
        } catch (Exception e2) {
            CrashReporter.recordException(logTag, e2);
        }
    }

    /**
     * Called after each move is applied to the board. It forwards local moves, refreshes scores,
     * and either starts the next turn or ends the game.
     */
    @Override
    void onMoveApplied(Move move) {
        hideHintButton();
        // After a local move the turn has passed to player 1, so a move applied while player 1 is
        // current is the local user's and is sent out. Incoming opponent moves hand the turn back
        // to 0 and are not sent again.
        if (gameLogic.getCurrentPlayer() == 1) {
            // Positions are converted through PositionTables before sending. When nothing was
            // captured the taken position is -1, success is false and positionSecond and
            // positionThird are 0. The draw flag is set only when this move produced a draw.
            sendGameData(new GameRequestResponse.Builder().success(move.getPositionOfTakenPiece() != -1).positionFirst(PositionTables.lookupZeroBased(move.getToPosition())).prePosition(PositionTables.lookupZeroBased(move.getFromPosition())).opponentPosition(PositionTables.lookupZeroBased(move.getPositionOfTakenPiece())).positionSecond(move.getPositionOfTakenPiece() != -1 ? 1 : 0).positionThird(move.getPositionOfTakenPiece() != -1 ? 1 : 0).drawGame(gameLogic.getResult() == GameResult.DRAW).build());
        }
        updateScores();
        // While the game continues the next turn starts. Any other result ends the game here,
        // including a draw reached through a normal move.
        if (gameLogic.getResult() == GameResult.IN_PROCESS) {
            if (gameLogic.getCurrentPlayer() == 0) {
                startOwnTurnTimer();
                // The toast text and the turn owner are paired here as the code has them: the
                // "opponent took piece" text is shown as the local turn begins.
                if (move.getPositionOfTakenPiece() != -1 && gameLogic.isCapturing()) {
                    Toast.makeText(this, getResources().getString(StringIds.opponent_took_piece), Toast.LENGTH_LONG).show();
                }
            } else {
                if (move.getPositionOfTakenPiece() != -1 && gameLogic.isCapturing()) {
                    Toast.makeText(this, getResources().getString(StringIds.you_took_piece), Toast.LENGTH_LONG).show();
                }
                startOpponentTurnTimer();
                // In bot mode nothing arrives from the network, so the local search is started for
                // every opponent turn.
                if (botMode) startBotMoveTask();
            }
        } else {
            gamePlayManager.setGameFinished(true);
            showResultScreen();
        }
    }

    /**
     * Turns touches into moves during the local turn, using a pending move for captures and a
     * selected piece for drags. It returns true for every event, so the board consumes all
     * touches.
     */
    @Override
    public boolean onTouchBoard(MotionEvent event) {
        // Touches are swallowed without effect before the game exists, when input is not awaited,
        // or during the opponent's turn.
        if (gameLogic == null || !awaitingRemoval || gameLogic.getCurrentPlayer() == 1) return true;
        switch (event.getAction()) {
            // Touch-down (action 0) chooses one use for the nearest point: capture target, direct
            // placement, or picking up a piece.
            case 0:
                selectedPosition = -1;
                int serverValue = gameLogic.findNearestPosition(event.getX(), event.getY());
                if (serverValue == -1) break;
                // With a move already pending, this tap is taken as the capture target and is used
                // only if the three-position move is allowed.
                if (pendingMove != null) {
                    if (gameLogic.isMoveAllowed(new Move(pendingMove.getFromPosition(), pendingMove.getToPosition(), serverValue))) {
                        hideHintButton();
                        pendingMove = new Move(pendingMove.getFromPosition(), pendingMove.getToPosition(), serverValue);
                        animateTake(pendingMove);
                    }
                } else if (gameLogic.isLegalMove(new Move(serverValue))) {
                    hideHintButton();
                    // A single-position move is played at once and stays pending, so a following
                    // tap can pick what it captures.
                    pendingMove = new Move(serverValue);
                    playMove(pendingMove);
                } else if (gameLogic.canPlaceStone(serverValue)) {
                    hideHintButton();
                    // The piece is picked up and hints are shown. The move is decided when the
                    // finger lifts.
                    selectedPosition = serverValue;
                    gameLogic.showNextHints(serverValue);
                    break;
                }
                break;
            // Touch-up (action 1) drops a picked-up piece on the nearest point and plays the move
            // only if it is legal. The piece is first put back in place, so an illegal drop leaves
            // the board as before.
            case 1:
                if (selectedPosition != -1) {
                    hideHintButton();
                    // Returns the dragged piece to its start point before hints are cleared and
                    // the target is tested.
                    positionPieceAt(selectedPosition);
                    gameLogic.clearHints();
                    int nearestPos = gameLogic.findNearestPosition(event.getX(), event.getY());
                    if (nearestPos != -1 && gameLogic.isLegalMove(new Move(selectedPosition, nearestPos))) {
                        pendingMove = new Move(selectedPosition, nearestPos);
                        playMove(pendingMove);
                    }
                    selectedPosition = -1;
                } else if (gameLogic.getCurrentPlayer() == 0 && gameLogic.getLegalMoveCount() == 0 && pendingMove == null) {
                    Toast.makeText(this, getResources().getString(StringIds.no_legal_moves), Toast.LENGTH_SHORT).show();
                }
                break;
            // Touch-move (action 2) moves the picked-up piece with the finger. Without a selection
            // it does nothing.
            case 2:
                if (selectedPosition != -1) {
                    hideHintButton();
                    dragPiece(event, selectedPosition);
                }
                break;
        }
        return true;
    }

    /**
     * Back press steps down one level at a time: the result panel, then the chat panel, then the
     * SDK chat view, and finally the leave flow in showGameOver(7).
     */
    @Override
    public void onBackPressed() {
        // Ignored while a dialog overlay or the busy view is up, so back cannot bypass a pending
        // choice.
        if (isOverlayVisible() || findViewById(DrawableIds.busy_view).getVisibility() == View.VISIBLE) return;

        // After the game, with the result panel hidden to view the board, back brings the panel
        // back instead of leaving.
        if (gameLogic != null && gameLogic.getResult().isGameFinished() && panelVisible && cachedView != null) {
            showBottomPanel(cachedView);
            return;
        }

        // Hiding the chat panel comes before closing SDK chat, so one press closes one layer.
        if (findViewById(DrawableIds.chat_panel).getVisibility() == View.VISIBLE) {
            hideChatPanel();
        } else if (drawOfferView != null) {
            if (gamePlayManager != null) {
                gamePlayManager.closeChat(overlayContainer, true);
            }
            drawOfferView = null;
        } else {
            // With nothing else open this opens or closes the leave menu, or exits when the game
            // is over.
            showGameOver(7);
        }
    }

    /**
     * Sets up the game-board layout for online play: fixed portrait, both avatars and timer bars
     * shown, the draw button hidden, and click handlers for the back, draw, chat and emoji
     * controls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate builds the layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        findViewById(DrawableIds.my_avatar).setVisibility(View.VISIBLE);
        findViewById(DrawableIds.opponent_avatar).setVisibility(View.VISIBLE);
        findViewById(DrawableIds.game_extra_button).setVisibility(View.GONE);
        findViewById(DrawableIds.chat_panel_close).setOnClickListener(v -> onHideChatClicked(v));
        findViewById(DrawableIds.chat_send).setOnClickListener(v -> onSendChatClicked(v));
        findViewById(DrawableIds.back_button).setOnClickListener(v -> onBackButtonClicked(v));
        findViewById(DrawableIds.draw_button).setOnClickListener(v -> onDrawButtonClicked(v));
        findViewById(DrawableIds.board_extra_view).setVisibility(View.GONE);
        findViewById(DrawableIds.turn_timer_text).setVisibility(View.GONE);
        findViewById(DrawableIds.my_timer_bar).setVisibility(View.VISIBLE);
        findViewById(DrawableIds.opponent_timer_bar).setVisibility(View.VISIBLE);

        findViewById(DrawableIds.draw_button).setVisibility(View.INVISIBLE);

        ((ImageView) findViewById(DrawableIds.draw_button)).setImageDrawable(getResources().getDrawable(DimenIds.ic_draw));

        // The flag is only ever written as true by onSaveInstanceState, so its presence means the
        // screen was recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_activity_restart") && savedInstanceState.getBoolean("extra_activity_restart")) {
            activityRestarted = savedInstanceState.getBoolean("extra_activity_restart");
        }
        //Analytics Event
        Analytics.logScreen("Online Game");
        // Read once here and not updated during this screen, so every first-game event below
        // refers to the count at launch.
        gamesPlayed = GameModePrefs.getTotalGames();
        if (gamesPlayed == 0) {
            //Analytics Event
            Analytics.logEvent("OnlineFirstGameStart", "OnlineFirstGameStart", "OnlineFirstGameStart");
        }

        // The emoji button opens the SDK chat view and the message button opens the text chat
        // panel. chatIcon keeps a reference to the emoji button.
        ImageView chatIcon = findViewById(DrawableIds.emoji_button);
        this.chatIcon = chatIcon;
        chatIcon.setVisibility(View.VISIBLE);
        this.chatIcon.setOnClickListener(v -> onOpenChatClicked(v));
        findViewById(DrawableIds.message_button).setVisibility(View.VISIBLE);
        findViewById(DrawableIds.message_button).setOnClickListener(v -> onCloseChatClicked(v));
        findViewById(DrawableIds.chat_panel).setOnClickListener(v -> onEmptyClick(v));
        findViewById(DrawableIds.chat_block_toggle).setOnClickListener(v -> onToggleChatBlockClicked(v));
        AppUtils.applyBoldFontToTextView(findViewById(DrawableIds.chat_block_toggle), this);
        AppUtils.applyBoldFontToTextView(findViewById(DrawableIds.my_emoji_text), this);
        AppUtils.applyBoldFontToTextView(findViewById(DrawableIds.opponent_emoji_text), this);
    }

    /**
     * Releases the SDK session before the base class tears down the screen. showGameOver may
     * already have released it.
     */
    @Override
    public void onDestroy() {
        if (gamePlayManager != null) {
            gamePlayManager.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Marks the saved state so a recreated screen knows the earlier session existed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // onCreate reads this key back into activityRestarted.
        outState.putBoolean("extra_activity_restart", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Passes the start event to the session when one exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (gamePlayManager != null) {
            gamePlayManager.onStart();
        }
    }

    /**
     * Passes the stop event to the session and lets the screen sleep. A failure in either is only
     * reported, so super.onStop still runs.
     */
    @Override
    public void onStop() {
        try {
            if (gamePlayManager != null) {
                gamePlayManager.onStop();
            }
            allowScreenSleep();
        } catch (Exception e) {
            CrashReporter.recordException(logTag, e);
        }
        super.onStop();
    }

    /**
     * Starts the SDK session for the room id in the intent and registers the callback, then builds
     * gameLogic and the board from the session's player info. It shows the waiting dialog until
     * the opponent is ready.
     */
    @Override
    public void layoutBoard() {
        Analytics.logBundleEvent("Online_Game_started", new Bundle());
        // Every later network event arrives through this callback. Most handlers assume gameLogic
        // and gamePlayManager are already set.
        gamePlayManager = SelriVioSDK.getInstance().multiplayerClient(this).startGame(getIntent().getStringExtra("match_room_id"), new GamePlayCallback() {
            // Updates the turn countdown text and shows at most one threshold warning per tick.
            public void onTick(long milliSeconds) {
                try {
                    if (gameLogic == null || gameLogic.getResult().isGameFinished()) return;


                    // Whole seconds are shown with a "00:" prefix, padded below ten seconds: 25400
                    // ms prints 00:25 and 7000 ms prints 00:07.
                    if (milliSeconds >= 10 * 1000) {
                        ((TextView) findViewById(DrawableIds.turn_timer_text)).setText("00:" + (milliSeconds / 1000) + " " + getResources().getString(StringIds.timer_suffix));
                    } else {
                        ((TextView) findViewById(DrawableIds.turn_timer_text)).setText("00:0" + (milliSeconds / 1000) + " " + getResources().getString(StringIds.timer_suffix));
                    }
                    // The thresholds chain through secondsLeft. A tick at 29000 ms shows the 30
                    // second toast and arms 15, a tick at 14000 ms shows 15 and arms 5, and a tick
                    // at 4000 ms shows 5 and stops. The first toast says 30 even if the first tick
                    // is below it.
                    if (secondsLeft == 30 && milliSeconds <= 30 * 1000) {
                        String text = 30 + " " + getResources().getString(StringIds.seconds_left_warning);
                        Toast.makeText(OnlineGamePlayActivity.this, text, Toast.LENGTH_SHORT).show();
                        secondsLeft = 15;
                    } else if (secondsLeft == 15 && milliSeconds <= 15 * 1000) {
                        String text = 15 + " " + getResources().getString(StringIds.seconds_left_warning);
                        Toast.makeText(OnlineGamePlayActivity.this, text, Toast.LENGTH_SHORT).show();

                        secondsLeft = 5;
                    } else if (secondsLeft == 5 && milliSeconds <= 5 * 1000) {
                        String text = 5 + " " + getResources().getString(StringIds.seconds_left_warning);
                        Toast.makeText(OnlineGamePlayActivity.this, text, Toast.LENGTH_SHORT).show();
                        secondsLeft = 0;
                    }

                } catch (Exception e) {
                    CrashReporter.recordException(logTag, e);
                }
            }

            // Decodes the opponent's payload. A draw flag ends the game as a draw, and anything
            // else is played as a move, which reaches onMoveApplied. A null decode is ignored.
            public void onMoveReceived(String moveData) {
                GameRequestResponse data = new Gson().fromJson(moveData, GameRequestResponse.class);
                if (data != null) {
                    // Recorded before the move is applied, so switchToBotGame will not start the
                    // bot for a turn the opponent already played.
                    opponentMoved = true;
                    if (data.isDrawGame()) {
                        ((OnlineGame) gameLogic).forceDraw();
                        gamePlayManager.setGameFinished(true);
                        showResultScreen();
                    } else {
                        playMove(buildMoveFromData(data));
                    }
                }
            }

            public void onMoveSent() {
            }

            // The opponent leaving does not end a game in progress; switchToBotGame hands their
            // side to the local search.
            public void opponentLeft() {
                switchToBotGame();
            }

            // Ends the waiting dialog and moves on to the toss result.
            public void opponentReady() {
                handleOpponentReady();
            }

            // A blocked chat drops the message without storing it. Otherwise it becomes the newest
            // message and the chat panel opens over any SDK chat view.
            public void onChatMessageReceived(String chatMessage) {
                if (chatBlocked) {
                    return;
                }
                //Analytics Event
                Analytics.logEvent("ChatMessageReceived", "ChatMessageReceived", "ChatMessageReceived");
                AppUtils.playSound(SoundType.CHAT);
                // The same two-message shift as onSendChatClicked, with 2 marking the opponent as
                // sender.
                if (latestChat != null)
                    previousChat = latestChat;


                latestChat = new Pair(2, chatMessage);
                // SDK chat is closed before the panel opens, so both do not sit on screen
                // together.
                if (drawOfferView != null) {
                    if (gamePlayManager != null) {
                        gamePlayManager.closeChat(overlayContainer, false);
                    }
                    drawOfferView = null;
                }
                showChatPanel();
            }

            public void onDrawRequestDeclined() {
                //Analytics Event
                Analytics.logEvent("DrawDeclineOpp", "Draw", "DrawDeclineOpp", "DrawDeclineOpp");
                Toast.makeText(OnlineGamePlayActivity.this, getString(StringIds.draw_declined), Toast.LENGTH_LONG).show();
            }

            // The offer method from the SDK is not used. Any draw offer opens the same accept or
            // decline dialog.
            public void onDrawRequestReceived(SDKGameResultMethod method) {
                //Analytics Event
                Analytics.logEvent("DrawOfferReceived", "Draw", "DrawOfferReceived", "DrawOfferReceived");
                showDrawOfferDialog();
            }

            // Called when the local user picks an emoji in the SDK chat view. It shows the emoji
            // in the local bubble and sends its description as a chat message.
            public void onEmojiSent(EmojiChat emojiOne) {
                if (emojiOne != null) {
                    if (chatBlocked) {
                        Toast.makeText(OnlineGamePlayActivity.this, getResources().getString(StringIds.chat_blocked_message), Toast.LENGTH_LONG).show();
                    } else {
                        // Type 1 emoji are images loaded with Glide. Any other type is shown as
                        // text, with the other view hidden so only one shows.
                        if (emojiOne.type() == 1) {
                            findViewById(DrawableIds.my_emoji_text).setVisibility(View.INVISIBLE);
                            Glide.with(OnlineGamePlayActivity.this).load(emojiOne.drawable()).into((ImageView) findViewById(DrawableIds.my_emoji_image));
                            findViewById(DrawableIds.my_emoji_image).setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) findViewById(DrawableIds.my_emoji_text)).setText(emojiOne.chat());
                            findViewById(DrawableIds.my_emoji_text).setVisibility(View.VISIBLE);
                            findViewById(DrawableIds.my_emoji_image).setVisibility(View.INVISIBLE);
                        }
                        findViewById(DrawableIds.my_emoji_bubble).setVisibility(View.VISIBLE);
                        // The local bubble hides again 3 seconds after the last emoji sent.
                        scheduleEmojiHide();
                        gamePlayManager.sendChatMessage(emojiOne.description());
                        //Analytics Event
                        Analytics.logEvent("EmojiMessageSent", "Emoji", "type " + emojiOne.type(), "id " + emojiOne.id());
                    }
                }
            }

            // Shows the opponent's emoji in their bubble for 3 seconds unless chat is blocked, and
            // closes any chat view so the bubble is not covered.
            public void onEmojiReceived(EmojiChat emojiTwo) {
                if (chatBlocked) {
                    return;
                }
                if (emojiTwo != null) {
                    if (emojiTwo.type() == 1) {
                        findViewById(DrawableIds.opponent_emoji_text).setVisibility(View.INVISIBLE);
                        Glide.with(OnlineGamePlayActivity.this).load(emojiTwo.drawable()).into((ImageView) findViewById(DrawableIds.opponent_emoji_image));
                        findViewById(DrawableIds.opponent_emoji_image).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) findViewById(DrawableIds.opponent_emoji_text)).setText(emojiTwo.chat());
                        findViewById(DrawableIds.opponent_emoji_text).setVisibility(View.VISIBLE);
                        findViewById(DrawableIds.opponent_emoji_image).setVisibility(View.INVISIBLE);
                    }
                    AppUtils.playSound(SoundType.CHAT);
                    //Analytics Event
                    Analytics.logEvent("EmojiMessageReceived", "Emoji", "type " + emojiTwo.type(), "id " + emojiTwo.id());
                    findViewById(DrawableIds.opponent_emoji_bubble).setVisibility(View.VISIBLE);
                    // Restarts the 3 second timer, so a quick second emoji stays up for its full
                    // time.
                    scheduleChatBubbleHide();
                    if (drawOfferView != null) {
                        if (gamePlayManager != null) {
                            gamePlayManager.closeChat(overlayContainer, false);
                        }
                        drawOfferView = null;
                    }
                    hideChatPanel();
                }
            }

            // Ends a game in progress with the connection-lost dialog and logs a network-loss
            // result. The first-result flag makes the first-result event fire once per device.
            public void onNetworkLost() {
                showGameOver(6);
                Analytics.logEvent("OnlineResult", "OnlineResult_NetworkLost", "NL_" + gameLogic.gameVariant());
                if (!Analytics.isFlagSet(OnlineGamePlayActivity.this, "FIRSTTIME_ONLINEPLAYER_RESULT")) {
                    //Analytics Event
                    Analytics.logEvent("FirstOnlineResult", "FirstOnlineResult_NetworkLost", "NL_" + gameLogic.gameVariant());
                    Analytics.setFlag(OnlineGamePlayActivity.this, "FIRSTTIME_ONLINEPLAYER_RESULT", true);
                }
            }

            public void onError() {
                showGameOver(6);

                //Analytics Event
                Analytics.logEvent("OnlineResult", "OnlineResult_OnError", "ER_" + gameLogic.gameVariant());
                if (!Analytics.isFlagSet(OnlineGamePlayActivity.this, "FIRSTTIME_ONLINEPLAYER_RESULT")) {
                    //Analytics Event
                    Analytics.logEvent("FirstOnlineResult", "FirstOnlineResult_OnError", "ER_" + gameLogic.gameVariant());
                    Analytics.setFlag(OnlineGamePlayActivity.this, "FIRSTTIME_ONLINEPLAYER_RESULT", true);
                }
            }

            // Logs a time-out result and ends a game in progress with the "game quit" dialog
            // through showGameOver(8).
            public void quitGame() {
                //Analytics Event
                Analytics.logEvent("OnlineResult", "OnlineResult_OnTimeFinish", "TF_" + gameLogic.gameVariant());
                if (!Analytics.isFlagSet(OnlineGamePlayActivity.this, "FIRSTTIME_ONLINEPLAYER_RESULT")) {
                    //Analytics Event
                    Analytics.logEvent("FirstOnlineResult", "FirstOnlineResult_OnTimeFinish", "TF_" + gameLogic.gameVariant());
                    Analytics.setFlag(OnlineGamePlayActivity.this, "FIRSTTIME_ONLINEPLAYER_RESULT", true);
                }
                showGameOver(8);
            }
        });
        // Without a session nothing else is set up, and gameLogic stays null, which the touch and
        // back handlers check for.
        if (gamePlayManager == null) {
            // A recreated screen reports the failure with the room id and shows the
            // connection-lost dialog. A fresh launch shows a toast and closes.
            if (activityRestarted) {
                CrashReporter.recordException(OnlineGamePlayActivity.class.getSimpleName(), new Exception("gamePlayManager is NULL ROOM ID:" + getIntent().getStringExtra("match_room_id") + " activityRestarted:" + activityRestarted));
                showLeaveResultDialog(false);
            } else {
                Toast.makeText(this, getResources().getString(StringIds.game_start_failed), Toast.LENGTH_LONG).show();
                finish();
            }
            return;
        }
        // The waiting dialog stays until opponentReady calls handleOpponentReady.
        showWaitingDialog();
        ownMoveWaitTime = gamePlayManager.ownMoveWaitingTime();
        opponentMoveWaitTime = gamePlayManager.opponentMoveWaitingTime();
        // The toss decides the starting player: 0, the local user, when the toss was won, else 1.
        // The board view is attached only after gameLogic exists, because BoardView takes it.
        gameLogic = new OnlineGame(GameModePrefs.getMorrisMode(this), (gamePlayManager.isTossWon() ? 0 : 1), this, (ConstraintLayout) findViewById(DrawableIds.board_layout), gamePlayManager.myInfo(), gamePlayManager.opponentInfo());
        ((FrameLayout) findViewById(DrawableIds.board_container)).addView(new BoardView(gameLogic, this));
        gameLogic.initBoardViews();
        PlayerInfo playerInfo = gamePlayManager.opponentInfo();
        playerTwoName = (playerInfo.getPlayerName() != null) ? playerInfo.getPlayerName() : getResources().getString(StringIds.opponent);

        // Names longer than 10 characters are cut to their first 9: a 12-character name shows 9
        // characters, while a 10-character name is kept whole.
        if (playerTwoName.length() > 10) {
            playerTwoName = playerTwoName.substring(0, 9);
        }
        playerOneName = getResources().getString(StringIds.you);
        SelriVioSDK.getInstance().setPlayerImage(this, playerInfo, findViewById(DrawableIds.opponent_avatar), true);
        SelriVioSDK.getInstance().setPlayerImage(this, gamePlayManager.myInfo(), findViewById(DrawableIds.my_avatar), true);
        updateScores();
    }
}
