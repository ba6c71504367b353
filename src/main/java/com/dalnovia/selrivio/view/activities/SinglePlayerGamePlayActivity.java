/*
 * Runs one game against the computer on a board whose rules live in a FlyingGame2 instance, with
 * the human as player 0 and the computer as player 1. Touches on the board become moves through
 * applyMove. After each move, onMoveApplied either shows the result dialog, hands the turn back to
 * the human, or starts requestAiMove on a background pool and applies its move on the main thread.
 * Undo spends gems and replays the last computer move and the human move before it, in reverse, as
 * a chain of animations. While that chain runs, animationLocked blocks touches and further undos.
 * showGameOver maps small action codes to finishing, restarting or pausing the activity.
 */
package com.dalnovia.selrivio.view.activities;

import ads.rewarded.RewardedAdListener;
import analytics.Analytics;
import app.board.BoardView;
import app.board.FlyingGame2;
import app.res.ColorIds;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import rules.GameRules;
import app.ads.manager.Settings;
import app.storage.GameStore;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.GameModePrefs;
import app.util.ThreadPools;
import com.dalnovia.selrivio.view.util.PieceView;
import com.dalnovia.selrivio.view.util.ViewAnimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback;
import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback;
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback;
import com.selrivio.inappmarket.ui.store.custom.IAMBackHandleView;
import com.dalnovia.selrivio.model.GameResult;
import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.MoveData;
import com.dalnovia.selrivio.model.PausedGame;
import com.dalnovia.selrivio.model.SoundType;

public class SinglePlayerGamePlayActivity extends GameBoardActivity implements IAMDataRefreshCallback, IAMStoreViewCallback {

    /**
     * Move the human has committed to on this turn, or null. While it is set, a tap is tried as
     * the third (taken piece) argument of a move built from it. showTurnIndicator and
     * hideTurnIndicator clear it at every turn change.
     */
    private Move selectedMove = null;
    /**
     * Kept so hideTurnIndicator can cancel the computer-turn timer animation early.
     */
    private ScaleAnimation scaleAnimation;
    /**
     * The two fade animators are cross-cancelled by fadeInSidePanel and fadeOutSidePanel, so the
     * undo button never runs both at once.
     */
    private ObjectAnimator fadeOutAnimator;
    private ObjectAnimator fadeInAnimator;

    /**
     * Set while the turn intro is showing. It lets the close button and the 1500 ms auto-start
     * timer race without starting the game twice, because startNewGame clears it.
     */
    private boolean autoStartReady;
    /**
     * Board position of the piece being dragged, or -1 when no drag is in progress.
     */
    private int selectedPosition = -1;
    /**
     * True from the start of an undo until its last animation ends. onTouchBoard and requestUndo
     * both refuse to act while it is set.
     */
    private boolean animationLocked;
    /**
     * Read once in onCreate from GameModePrefs. It is used only to log the extra first-game
     * analytics events when it is 0.
     */
    private int currentLevel = 0;

    private void onPanelDismissClicked(View iv) {
        hideOverlayContainer();
    }

    /**
     * Pauses rather than quits the game, then routes through showGameOver(2), which calls
     * onGameFinished(1).
     */
    private void onPauseInMiddleClicked(View th) {
        gameLogic.onStart();
        hideOverlayContainer();
        showGameOver(2);
        Analytics.logEvent("SinglePlayerGamePauseInMiddle", "SinglePlayerGamePauseInMiddle", "SinglePlayerGamePauseInMiddle");
    }

    /**
     * A win or an opponent block maps to code 2; any other result maps to code 3, which calls
     * onGameFinished(4). This matches the Continue label being set to next or retry in
     * showGameResult.
     */
    private void onResultContinueClicked(View v) {
        hideOverlayContainer();
        if (gameLogic.getResult() != GameResult.PLAYER_ONE_WIN && gameLogic.getResult() != GameResult.PLAYER_TWO_BLOCKED) {
            showGameOver(3);
        } else {
            showGameOver(2);
        }
    }

    /**
     * Ignored while panelVisible is set, so the result panel is only hidden when it is currently
     * shown.
     */
    private void onViewBoardClicked(View v) {
        if (!panelVisible) {
            Analytics.logEvent("SinglePlayerViewBoardClicked", "SinglePlayerViewBoardClicked", "SinglePlayerViewBoardClicked");
            hideBottomPanel(cachedView);
        }
    }

    /**
     * Hides the result panel first, then opens the review of the finished game.
     */
    private void onReviewClicked(View v) {
        if (!panelVisible) {
            hideBottomPanel(cachedView);
            Analytics.logEvent("SinglePlayerReviewClicked", "SinglePlayerReviewClicked", "SinglePlayerReviewClicked");
            startGame();
        }
    }

    /**
     * Saves through gameLogic and confirms with a long toast. The save button is passed in because
     * only it should be hidden afterwards.
     */
    private void onSaveClicked(TextView tv, View v) {
        gameLogic.saveGame();
        Analytics.logEvent("SinglePlayerSaveClicked", "SinglePlayerSaveClicked", "SinglePlayerSaveClicked");
        Toast.makeText(this, getString(StringIds.gameSaved), Toast.LENGTH_LONG).show();
        // Hidden rather than removed, so the layout of the result panel does not shift and the
        // game cannot be saved twice from this dialog.
        tv.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs 200 ms after the result dialog is attached. It animates the dialog in and then either
     * starts the star chain or, with zero stars, pops in the result image at once.
     */
    private void revealStars(ImageView imageView) {
        View dialog = cachedView.findViewById(DrawableIds.resultDialog);
        ViewAnimator.animateIn(dialog, this);
        // Star count comes from the game; revealStar only handles indexes 1 to 3.
        int count = ((FlyingGame2) gameLogic).getStars();
        if (count > 0) {
            scheduleStarReveal(cachedView, 1, count);
        } else {
            imageView.setVisibility(View.VISIBLE);
            animatePopIn(imageView);
        }
    }

    /**
     * With the panel hidden this ends the game through code 2. With panel flag set it instead
     * brings the bottom panel back, the same as onBackPressed does for a finished game.
     */
    private void onCloseClicked(View iv) {
        if (!panelVisible) {
            hideOverlayContainer();
            showGameOver(2);
            Analytics.logEvent("SinglePlayerCloseClicked", "SinglePlayerCloseClicked", "SinglePlayerCloseClicked", "SinglePlayerCloseClicked");
        } else {
            showBottomPanel(cachedView);
        }
    }

    /**
     * Delayed second step of an undo that also had a capture: after the taken piece is back, the
     * mover's own move is reversed.
     */
    private void continueMove(MoveData nextData) {
        playMoveAnimation(nextData);
    }

    /**
     * Replaces the temporary animated piece with a real stone at the captured position, owned by
     * the opponent of the mover (mover 0 gives 1, mover 1 gives 0). It then waits 500 ms before
     * reversing the move itself.
     */
    private void finishCaptureAnimation(View animatedPiece, MoveData nextData) {
        boardContainer.removeView(animatedPiece);
        gameLogic.placeStone(nextData.buildMove().getPositionOfTakenPiece(), gameLogic.createStoneView(boardContainer, nextData.getMover() == 0 ? 1 : 0));
        // The pause lets the restored stone be seen before the moving piece animates back.
        boardContainer.postDelayed(() -> continueMove(nextData), 500);
    }

    /**
     * Computes the computer's move off the main thread, so a slow search does not freeze the
     * board. Board changes are only made back on the main executor.
     */
    private void requestAiMove() {
        ThreadPools.cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // nextMove runs on a pooled worker thread, so it must not touch views.
                Move aiMove = ((FlyingGame2) gameLogic).nextMove();
                long elapsed = System.currentTimeMillis() - startTime;
                // the computer's move takes at least 1.5 seconds
                if (elapsed < 1500) {
                    // An interrupted sleep is only recorded; the move is still applied, just
                    // sooner. For example a 400 ms search sleeps 1100 ms, while a 2000 ms search
                    // does not sleep at all.
                    try {
                        Thread.sleep(1500 - elapsed);
                    } catch (Exception ex) {
                        CrashReporter.recordException(logTag, ex);
                    }
                }
                // applyMove updates views, so it is posted to the main executor, which eventually
                // calls onMoveApplied.
                ThreadPools.mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        playMove(aiMove);
                    }
                });
            }
        });
    }

    /**
     * Undo is accepted only on the human's turn, with no undo animation running and
     * awaitingRemoval set, and only when the game has history. If gems are short, the watch-ad
     * popup is offered instead.
     */
    private void requestUndo() {
        if (gameLogic != null && !animationLocked && awaitingRemoval && gameLogic.getCurrentPlayer() != 1) {
            if (((FlyingGame2) gameLogic).hasHistory()) {
                Analytics.logEvent("UndoClick", "UndoClick", "UndoClick");
                Settings settings = Settings.INSTANCE;
                if (settings.canAffordUndo()) {
                    MoveData lastMove = ((FlyingGame2) gameLogic).getLastMoveData();
                    // Undo only starts when the newest entry is a computer move, so that one press
                    // reverses the computer's reply and then the human move before it. After a
                    // human move with no reply yet, nothing happens.
                    if (lastMove.getMover() == 1) {
                        // Gems are taken before the animation starts. When the balance is then
                        // low, a rewarded ad is preloaded so a later undo can be paid for by
                        // watching it.
                        settings.consumeGems();
                        if (settings.isLowOnGems()) {
                            sessionTracker.loadRewarded(this);
                        }
                        // Locked here and released only by playMoveAnimation's end handlers, once
                        // the chain reaches a human move or runs out of history.
                        animationLocked = true;
                        gameLogic.removeSelection();
                        // A move that captured needs the taken piece put back first, through
                        // animateTakenPiece; otherwise the move itself is reversed at once.
                        if (lastMove.buildMove().getPositionOfTakenPiece() != -1) {
                            animateTakenPiece(lastMove);
                        } else {
                            playMoveAnimation(lastMove);
                        }
                    }
                } else {
                    Analytics.logEvent("InGameAddRewardClick", "InGameAddRewardClick", "InGameAddRewardClick");
                    // The overlay container is made visible only when Settings reports that it
                    // actually showed the popup.
                    if (settings.showWatchAdPopup(this, overlayContainer, this, "SinglePlayerUndo")) {
                        overlayContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Builds the in-game menu with Restart and Resume in a reused overlay view; Resume and the
     * close icon just hide the overlay.
     */
    private void showOverlayMenu() {
        // The shared overlay view may still be attached from an earlier use, so a fresh one is
        // inflated before it is filled and shown again.
        if (overlayView.getParent() != null) {
            inflateOverlay();
        }
        bindNativeAd(overlayView);
        TextView title = overlayView.findViewById(DrawableIds.overlayTitle);
        AppUtils.applyBoldFontToTextView(title, this);
        TextView btnOne = overlayView.findViewById(DrawableIds.overlayPrimaryButton);
        TextView btnTwo = overlayView.findViewById(DrawableIds.overlaySecondaryButton);
        AppUtils.applyBoldFontToTextView(btnOne, this);
        AppUtils.applyBoldFontToTextView(btnTwo, this);
        View iv = (ImageView) overlayView.findViewById(DrawableIds.closeButton);
        title.setText(getResources().getString(StringIds.menuTitle));
        btnOne.setText(getResources().getString(StringIds.restart));
        btnTwo.setText(getResources().getString(StringIds.resume));
        btnTwo.setVisibility(View.VISIBLE);
        btnOne.setOnClickListener(v -> onRestartClicked(v));
        iv.setOnClickListener(v -> onMenuCloseClicked(v));
        btnTwo.setOnClickListener(v -> onMenuResumeClicked(v));
        showOverlay(overlayView);
    }

    /**
     * Each star appears 500 ms after the previous step. With 2 stars: star one at +500 ms, star
     * two at +1000 ms, then the result image right after star two.
     */
    private void scheduleStarReveal(View resultView, int index, int total) {
        resultView.postDelayed(() -> revealStar(resultView, index, total), 500);
    }

    /**
     * Shows the move counter only for non-endless games once the player has moved. The text reads
     * like "Moves: 11/10", and only the numbers after the prefix are coloured.
     */
    private void updateMoveCounter() {
        if (!((FlyingGame2) gameLogic).isEndless() && ((FlyingGame2) gameLogic).getPlayerMoveCount() != 0) {
            TextView moveCount = findViewById(DrawableIds.moveCounter);
            moveCount.setVisibility(View.VISIBLE);
            String prefix = getResources().getString(StringIds.moves) + ": ";
            SpannableString ss1 = new SpannableString(prefix + ((FlyingGame2) gameLogic).getPlayerMoveCount() + "/" + ((FlyingGame2) gameLogic).getMaxMoves());
            // Over the limit when the count strictly exceeds the maximum: 10/10 still uses the
            // within-limit colour, 11/10 the over-limit one.
            if (((FlyingGame2) gameLogic).getPlayerMoveCount() > ((FlyingGame2) gameLogic).getMaxMoves()) {
                ForegroundColorSpan fcs2 = new ForegroundColorSpan(getResources().getColor(ColorIds.overLimit));
                ss1.setSpan(fcs2, prefix.length(), ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ForegroundColorSpan fcs2 = new ForegroundColorSpan(getResources().getColor(ColorIds.withinLimit));
                ss1.setSpan(fcs2, prefix.length(), ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            moveCount.setText(ss1);
        } else {
            findViewById(DrawableIds.moveCounter).setVisibility(View.GONE);
        }
    }

    /**
     * Pause menu reached through showGameOver(7) while the game is still running. Quit ends the
     * game with quitGame, while Pause keeps it resumable through gameLogic.onStart, which saves it
     * as a paused game; both then go through code 2.
     */
    private void showPauseMenu() {
        if (overlayView.getParent() != null) {
            inflateOverlay();
        }
        bindNativeAd(overlayView);
        TextView title = overlayView.findViewById(DrawableIds.overlayTitle);
        AppUtils.applyBoldFontToTextView(title, this);
        TextView btnOne = overlayView.findViewById(DrawableIds.overlayPrimaryButton);
        TextView btnTwo = overlayView.findViewById(DrawableIds.overlaySecondaryButton);
        btnOne.setText(getResources().getString(StringIds.quit));
        btnTwo.setText(getResources().getString(StringIds.pause));
        btnTwo.setVisibility(View.VISIBLE);
        AppUtils.applyBoldFontToTextView(btnOne, this);
        AppUtils.applyBoldFontToTextView(btnTwo, this);
        View iv = (ImageView) overlayView.findViewById(DrawableIds.closeButton);
        title.setText(getResources().getString(StringIds.pauseTitle));
        btnOne.setOnClickListener(v -> onQuitInMiddleClicked(v));
        iv.setOnClickListener(v -> onPanelDismissClicked(v));
        btnTwo.setOnClickListener(v -> onPauseInMiddleClicked(v));
        showOverlay(overlayView);
    }

    /**
     * Hides the in-game controls, fills the result dialog and attaches it to the overlay
     * container. The dialog starts invisible and is animated in 200 ms later by revealStars. Any
     * failure while building it is only recorded, leaving the board as it is.
     */
    private void showGameResult() {
        try {
            findViewById(DrawableIds.backButton).setVisibility(View.INVISIBLE);
            findViewById(DrawableIds.menuButton).setVisibility(View.INVISIBLE);
            findViewById(DrawableIds.undoButton).setVisibility(View.GONE);
            findViewById(DrawableIds.extraControls).setVisibility(View.GONE);
            findViewById(DrawableIds.bottomBar).setVisibility(View.GONE);
            // The inflated dialog is kept in cachedView, which the close, view-board and back
            // handlers later use to hide or show the bottom panel.
            cachedView = getLayoutInflater().inflate(LayoutIds.resultView, overlayContainer, false);
            TextView tvTitle = cachedView.findViewById(DrawableIds.resultTitle);
            AppUtils.applyBoldFontToTextView(tvTitle, this);
            TextView tvMessage = cachedView.findViewById(DrawableIds.resultMessage);
            ImageView ivResult = cachedView.findViewById(DrawableIds.resultImage);
            TextView tvContinue = cachedView.findViewById(DrawableIds.resultContinueButton);
            TextView tvSummary = cachedView.findViewById(DrawableIds.resultSummary);
            TextView tvNote = cachedView.findViewById(DrawableIds.resultNote);
            TextView tvReview = cachedView.findViewById(DrawableIds.resultReviewButton);
            TextView tvViewBoard = cachedView.findViewById(DrawableIds.resultViewBoardButton);
            TextView tvSave = cachedView.findViewById(DrawableIds.resultSaveButton);
            AppUtils.applyBoldFontToTextView(tvContinue, this);
            AppUtils.applyBoldFontToTextView(tvSummary, this);
            AppUtils.applyBoldFontToTextView(tvMessage, this);
            AppUtils.applyBoldFontToTextView(tvNote, this);
            AppUtils.applyBoldFontToTextView(tvReview, this);
            AppUtils.applyBoldFontToTextView(tvViewBoard, this);
            AppUtils.applyBoldFontToTextView(tvSave, this);
            tvNote.setVisibility(View.VISIBLE);
            tvReview.setVisibility(View.VISIBLE);
            tvViewBoard.setVisibility(View.VISIBLE);
            tvSave.setVisibility(View.VISIBLE);
            if (currentLevel == 0) {
                Analytics.logEvent("SinglePlayerFirstGameFinish", "SinglePlayerFirstGameFinish", "SinglePlayerFirstGameFinish");
            }
            // Blocking the computer counts as a win, just like PLAYER_ONE_WIN. Only the message
            // differs: a score line for a win and a blocked text for a block.
            if (gameLogic.getResult() == GameResult.PLAYER_ONE_WIN || gameLogic.getResult() == GameResult.PLAYER_TWO_BLOCKED) {
                AppUtils.playSound(SoundType.WIN_GAME);
                // The result image is filled but left invisible here; revealStars or revealStar
                // shows it after any stars.
                ivResult.setVisibility(View.INVISIBLE);
                ivResult.setImageDrawable(getResources().getDrawable(DrawableIds.winIcon));
                if (((FlyingGame2) gameLogic).isEndless()) {
                    tvTitle.setText(getResources().getString(StringIds.endlessWinTitle));
                } else {
                    tvTitle.setText(getResources().getString(StringIds.winTitle));
                }
                tvContinue.setText(getResources().getString(StringIds.next));
                if (gameLogic.getResult() == GameResult.PLAYER_ONE_WIN) {
                    tvMessage.setText(getResources().getString(StringIds.youWon) + " " + gameLogic.getPlayerOneRemaining() + "-" + gameLogic.getPlayerTwoScore());
                } else {
                    tvMessage.setText(getResources().getString(StringIds.opponentBlocked));
                }
                Analytics.logEvent("SinglePlayerUserWon", "SinglePlayerUserWon", "SinglePlayerUserWon");
                if (currentLevel == 0) {
                    Analytics.logEvent("SinglePlayerFirstGameWon", "SinglePlayerFirstGameWon", "SinglePlayerFirstGameWon");
                }
            } else {
                AppUtils.playSound(SoundType.LOOSE_GAME);
                ivResult.setVisibility(View.INVISIBLE);
                ivResult.setImageDrawable(getResources().getDrawable(DrawableIds.loseIcon));
                if (((FlyingGame2) gameLogic).isEndless()) {
                    tvTitle.setText(getResources().getString(StringIds.endlessLoseTitle));
                } else {
                    tvTitle.setText(getResources().getString(StringIds.loseTitle));
                }
                tvContinue.setText(getResources().getString(StringIds.retry));
                // Three kinds of non-win are told apart: a real loss or being blocked, running
                // past the move limit, and any other result. The last one is reported as not
                // reaching the required points.
                if (gameLogic.getResult() == GameResult.PLAYER_TWO_WIN || gameLogic.getResult() == GameResult.PLAYER_ONE_BLOCKED) {
                    tvMessage.setTextColor(getResources().getColor(ColorIds.loseText));
                    if (gameLogic.getResult() == GameResult.PLAYER_TWO_WIN) {
                        tvMessage.setText(getResources().getString(StringIds.youLost) + " " + gameLogic.getPlayerOneRemaining() + "-" + gameLogic.getPlayerTwoScore());
                    } else {
                        tvMessage.setText(getResources().getString(StringIds.youWereBlocked));
                    }
                    Analytics.logEvent("SinglePlayerUseLoose", "SinglePlayerUseLoose", "SinglePlayerUseLoose");
                    if (currentLevel == 0) {
                        Analytics.logEvent("SinglePlayerFirstGameLoose", "SinglePlayerFirstGameLoose", "SinglePlayerFirstGameLoose");
                    }
                } else if (gameLogic.getResult() == GameResult.MAX_MOVES_CROSSED) {
                    // The failure message repeats the level's move limit taken from the game, on a
                    // second line.
                    tvMessage.setText(getResources().getString(StringIds.levelFailed) + "\n(" + getResources().getString(StringIds.maxMovesPrefix) + " " + ((FlyingGame2) gameLogic).getMaxMoves() + " " + getResources().getString(StringIds.movesSuffix) + ")");
                    Analytics.logEvent("SinglePlayerUserWonLevelFail", "SinglePlayerUserWonLevelFail", "SinglePlayerUserWonLevelFail");
                    if (currentLevel == 0) {
                        Analytics.logEvent("SinglePlayerFirstGameLevelFail", "SinglePlayerFirstGameLevelFail", "SinglePlayerFirstGameLevelFail");
                    }
                } else {
                    // The fallback failure message shows the player's count next to the points
                    // maximum from the game.
                    tvMessage.setText(getResources().getString(StringIds.levelFailedPoints) + "\n(" + getResources().getString(StringIds.requiredPoints) + " " + gameLogic.getPlayerOneRemaining() + "-" + ((FlyingGame2) gameLogic).getMaxPoints() + ")");
                    Analytics.logEvent("SinglePlayerUserWonLevelFail", "SinglePlayerUserWonLevelFail", "SinglePlayerUserWonLevelFail");
                    if (currentLevel == 0) {
                        Analytics.logEvent("SinglePlayerFirstGameLevelFail", "SinglePlayerFirstGameLevelFail", "SinglePlayerFirstGameLevelFail");
                    }
                }
            }
            tvContinue.setOnClickListener(v -> onResultContinueClicked(v));
            tvViewBoard.setOnClickListener(v -> onViewBoardClicked(v));
            tvReview.setOnClickListener(v -> onReviewClicked(v));
            tvSave.setOnClickListener(v -> onSaveClicked(tvSave, v));
            // The container is made visible only after the dialog is added, so no empty overlay is
            // ever shown.
            overlayContainer.addView(cachedView);
            overlayContainer.setVisibility(View.VISIBLE);
            View dialog = cachedView.findViewById(DrawableIds.resultDialog);
            // Kept invisible until revealStars animates it in, so it does not flash in before the
            // animation.
            dialog.setVisibility(View.INVISIBLE);
            // The 200 ms delay lets the dialog be laid out before it is animated.
            cachedView.postDelayed(() -> revealStars(ivResult), 200);
            View iv = cachedView.findViewById(DrawableIds.resultCloseButton);
            iv.setOnClickListener(v -> onCloseClicked(v));
        } catch (Exception ex) {
            CrashReporter.recordException(logTag, ex);
        }
    }

    /**
     * Announces who moves first and then starts the game, either on the close button or
     * automatically after 1500 ms. A sound and icon are chosen by whether the human (player 0)
     * starts.
     */
    private void showTurnIntro() {
        View root = getLayoutInflater().inflate(LayoutIds.turnIntro, overlayContainer, false);
        TextView title = root.findViewById(DrawableIds.turnIntroTitle);
        ImageView iv = root.findViewById(DrawableIds.turnIntroImage);
        AppUtils.applyBoldFontToTextView(title, this);
        if (gameLogic.getCurrentPlayer() == 0) {
            AppUtils.playSound(SoundType.WIN_GAME);
            iv.setImageDrawable(getResources().getDrawable(DrawableIds.winIcon));
            title.setText(getResources().getString(StringIds.youStart));
        } else {
            AppUtils.playSound(SoundType.LOOSE_GAME);
            iv.setImageDrawable(getResources().getDrawable(DrawableIds.loseIcon));
            title.setText(getResources().getString(StringIds.opponentStarts));
        }
        // Must be set before the timer is posted: the delayed runnable checks it, and startNewGame
        // clears it, so a close tap before 1500 ms stops the second start.
        autoStartReady = true;
        showOverlay(root);
        ImageView closeButton = root.findViewById(DrawableIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerStartNewGame(SinglePlayerGamePlayActivity.this);
            }
        });
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAutoStartReady(SinglePlayerGamePlayActivity.this)) {
                    triggerStartNewGame(SinglePlayerGamePlayActivity.this);
                }
            }
        }, 1500);
    }

    /**
     * Fades the undo button back in over 200 ms. It first cancels a running fade-out and does
     * nothing when a fade-in is already running or the alpha is already 1.
     */
    private void fadeInSidePanel() {
        if (this.fadeOutAnimator != null && this.fadeOutAnimator.isRunning()) {
            this.fadeOutAnimator.cancel();
        }
        if (this.fadeInAnimator == null || !this.fadeInAnimator.isRunning()) {
            // Fully visible means there is nothing to animate; without this check a visible button
            // would blink from 0 back to 1.
            float mAlpha = findViewById(DrawableIds.undoButton).getAlpha();
            if (mAlpha >= 1.0f) {
                return;
            }
            this.fadeInAnimator = ObjectAnimator.ofFloat((ConstraintLayout) findViewById(DrawableIds.undoButton), "alpha", new float[]{0.0f, 1.0f});
            this.fadeInAnimator.setDuration(200L);
            this.fadeInAnimator.start();
        }
    }

    /**
     * Starts a fresh activity with the same difficulty and level, then finishes this one. The
     * first-turn extra comes from AppUtils.rollChance with the difficulty, so who starts can vary
     * between games.
     */
    private void restartActivity() {
        Intent newIntent = new Intent(this, SinglePlayerGamePlayActivity.class);
        newIntent.putExtra("first_turn", AppUtils.rollChance(((FlyingGame2) gameLogic).getDifficulty()));
        newIntent.putExtra("difficulty_level", ((FlyingGame2) gameLogic).getDifficulty());
        // With CLEAR_TOP, any existing instance above in the task is cleared, and finish closes
        // this one, so games do not pile up on the back stack.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newIntent.putExtra("level_id", ((FlyingGame2) gameLogic).getLevelIndex());
        startActivity(newIntent);
        finish();
    }

    /**
     * First step of undoing a capture: a temporary PieceView is drawn at the taken position, then
     * 300 ms later finishCaptureAnimation swaps it for a real stone.
     */
    private void animateTakenPiece(MoveData moveData) {
        PieceView animatedPiece = new PieceView(this, gameLogic.getStone(moveData.buildMove().getPositionOfTakenPiece()).x, gameLogic.getStone(moveData.buildMove().getPositionOfTakenPiece()).y, getResources().getDimension(DimenIds.pieceSize));
        animatedPiece.draw(new Canvas());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        animatedPiece.setLayoutParams(lp);
        boardContainer.addView(animatedPiece);
        // The 300 ms delay keeps the temporary piece on screen briefly before the real stone
        // replaces it.
        boardContainer.postDelayed(() -> finishCaptureAnimation(animatedPiece, moveData), 300);
    }

    /**
     * Refreshes the move counter and both side counts. Player one shows its remaining count and
     * player two its score, each with its label.
     */
    private void updateCounters() {
        updateMoveCounter();
        setColoredCount((TextView) findViewById(DrawableIds.playerOneCount), playerOneName, gameLogic.getPlayerOneRemaining());
        setColoredCount((TextView) findViewById(DrawableIds.playerTwoCount), playerTwoName, gameLogic.getPlayerTwoScore());
    }

    /**
     * Applies the bold font to the undo price and label, and lets Settings write the current undo
     * price into the price view. It is called again from onDataRefreshed when store data changes.
     */
    private void bindTextViews() {
        TextView redCount = findViewById(DrawableIds.undoPrice);
        TextView blueCount = findViewById(DrawableIds.undoLabel);
        AppUtils.applyBoldFontToTextView(redCount, this);
        AppUtils.applyBoldFontToTextView(blueCount, this);
        Settings.INSTANCE.bindUndoPrice(this, (TextView) findViewById(DrawableIds.undoPrice));
    }

    /**
     * These static helpers are used from the anonymous listeners and runnables below to reach
     * private members of the activity.
     */
    static boolean isAutoStartReady(SinglePlayerGamePlayActivity activity) {
        return activity.autoStartReady;
    }

    static void setAnimationLocked(SinglePlayerGamePlayActivity activity, boolean value) {
        activity.animationLocked = value;
    }

    static void triggerStartNewGame(SinglePlayerGamePlayActivity activity) {
        activity.startNewGame();
    }

    static void runTakenPieceAnimation(SinglePlayerGamePlayActivity activity, MoveData moveData) {
        activity.animateTakenPiece(moveData);
    }

    static void refreshCounters(SinglePlayerGamePlayActivity activity) {
        activity.updateCounters();
    }

    /**
     * Switches the screen to the computer's turn: clears any selection, shows the timer bar and
     * marks player two as active. The timer grows horizontally from its left edge over a duration
     * set by game variant and difficulty.
     */
    private void showTurnIndicator() {
        this.selectedPosition = -1;
        this.selectedMove = null;
        // awaitingRemoval stays true on both turn changes; onTouchBoard and requestUndo need it
        // set before they act.
        awaitingRemoval = true;
        findViewById(DrawableIds.turnTimer).setVisibility(View.VISIBLE);
        // Relative-to-self pivot at (0, 0.5): x scales from 0 to 1 while y stays at 1, so the bar
        // fills from left to right.
        this.scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, 1, 0.0f, 1, 0.5f);
        this.scaleAnimation.setDuration(GameRules.getAnimationDuration(gameLogic.gameVariant(), ((FlyingGame2) gameLogic).getDifficulty()));
        findViewById(DrawableIds.turnTimer).startAnimation(this.scaleAnimation);
        ((ImageView) findViewById(DrawableIds.playerOneIndicator)).setImageDrawable(getResources().getDrawable(DrawableIds.inactiveTurn));
        ((ImageView) findViewById(DrawableIds.playerTwoIndicator)).setImageDrawable(getResources().getDrawable(DrawableIds.activeTurn));
    }

    /**
     * Switches the screen to the human's turn: fades the undo button back in, clears any
     * selection, hides the timer and swaps the turn icons. Cancelling the scale animation is
     * wrapped, and failures are only recorded.
     */
    private void hideTurnIndicator() {
        fadeInSidePanel();
        this.selectedPosition = -1;
        this.selectedMove = null;
        awaitingRemoval = true;
        findViewById(DrawableIds.turnTimer).setVisibility(View.GONE);
        try {
            if (this.scaleAnimation != null) {
                this.scaleAnimation.cancel();
            }
        } catch (Exception ex) {
            CrashReporter.recordException(SinglePlayerGamePlayActivity.class.getSimpleName(), ex);
        }
        ((ImageView) findViewById(DrawableIds.playerOneIndicator)).setImageDrawable(getResources().getDrawable(DrawableIds.activeTurn));
        ((ImageView) findViewById(DrawableIds.playerTwoIndicator)).setImageDrawable(getResources().getDrawable(DrawableIds.inactiveTurn));
    }

    /**
     * Hides the intro or overlay, starts the game logic, and then either waits for the human or
     * immediately asks the computer for the opening move.
     */
    private void startNewGame() {
        hideOverlayContainer();
        // Cleared first so the intro's 1500 ms timer, if still pending, does not start the game
        // again.
        this.autoStartReady = false;
        gameLogic.startGame();
        updateCounters();
        if (gameLogic.getCurrentPlayer() == 0) {
            hideTurnIndicator();
        } else {
            showTurnIndicator();
            requestAiMove();
        }
    }

    /**
     * Mirror of fadeInSidePanel: hides the undo button over 200 ms once the human commits to a
     * move. It returns early when already transparent or when a fade-out is running.
     */
    private void fadeOutSidePanel() {
        if (this.fadeInAnimator != null && this.fadeInAnimator.isRunning()) {
            this.fadeInAnimator.cancel();
        }
        if (this.fadeOutAnimator == null || !this.fadeOutAnimator.isRunning()) {
            float mAlpha = findViewById(DrawableIds.undoButton).getAlpha();
            if (mAlpha <= 0.0f) {
                return;
            }
            this.fadeOutAnimator = ObjectAnimator.ofFloat((ConstraintLayout) findViewById(DrawableIds.undoButton), "alpha", new float[]{1.0f, 0.0f});
            this.fadeOutAnimator.setDuration(200L);
            this.fadeOutAnimator.start();
        }
    }

    private void onUndoClicked(View v) {
        requestUndo();
    }

    private void onMenuClicked(View v) {
        showOverlayMenu();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Restart ends the current game with quitGame and goes through code 3, which calls
     * onGameFinished(4). The first-game event is logged only for level 0.
     */
    private void onRestartClicked(View v) {
        hideOverlayContainer();
        if (currentLevel == 0) {
            Analytics.logEvent("SinglePlayerFirstGameRestart", "SinglePlayerFirstGameRestart", "SinglePlayerFirstGameRestart");
        }
        gameLogic.quitGame();
        showGameOver(3);
        Analytics.logEvent("SinglePlayerGameFinishInMiddle", "SinglePlayerGameFinishInMiddle", "SinglePlayerGameFinishInMiddle");
        Analytics.logEvent("SinglePlayerGameRestart", "SinglePlayerGameRestart", "SinglePlayerGameRestart");
    }

    private void onMenuCloseClicked(View v) {
        hideOverlayContainer();
    }

    private void onMenuResumeClicked(View v) {
        hideOverlayContainer();
    }

    /**
     * Fills and pops in one star, then either schedules the next one or, after the last, reveals
     * the result image. currentIndex counts from 1 and must be 3 or less, since only three star
     * views are looked up.
     */
    private void revealStar(View resultView, int currentIndex, int totalCount) {
        // The title's top is pinned to the header's bottom before each star animates.
        resultView.findViewById(DrawableIds.resultTitle).setTop(resultView.findViewById(DrawableIds.resultHeader).getBottom());
        ImageView targetStar = null;
        if (currentIndex == 1) {
            targetStar = (ImageView) resultView.findViewById(DrawableIds.starOne);
        } else if (currentIndex == 2) {
            targetStar = (ImageView) resultView.findViewById(DrawableIds.starTwo);
        } else if (currentIndex == 3) {
            targetStar = (ImageView) resultView.findViewById(DrawableIds.starThree);
        }
        targetStar.setImageDrawable(getResources().getDrawable(DrawableIds.starFilled));
        animatePopIn(targetStar);
        // Once currentIndex reaches totalCount the chain stops and the result image appears, so
        // the image always comes after the last star.
        if (currentIndex < totalCount) {
            scheduleStarReveal(resultView, currentIndex + 1, totalCount);
        } else {
            resultView.findViewById(DrawableIds.resultImage).setVisibility(View.VISIBLE);
            animatePopIn(resultView.findViewById(DrawableIds.resultImage));
        }
    }

    /**
     * Quit ends the game with quitGame, unlike Pause which keeps it resumable, then goes through
     * code 2.
     */
    private void onQuitInMiddleClicked(View th) {
        hideOverlayContainer();
        if (currentLevel == 0) {
            Analytics.logEvent("SinglePlayerFirstGameFinishInMiddle", "SinglePlayerFirstGameFinishInMiddle", "SinglePlayerFirstGameFinishInMiddle");
        }
        gameLogic.quitGame();
        showGameOver(2);
        Analytics.logEvent("SinglePlayerGameFinishInMiddle", "SinglePlayerGameFinishInMiddle", "SinglePlayerGameFinishInMiddle");
    }

    /**
     * Action codes: 1 finishes the activity, 2 and 3 call onGameFinished with 1 and 4, 4 restarts
     * with new extras, and 7 is the back button. Code 7 goes to code 2 for a game that already has
     * a result, and opens the pause menu otherwise. Screen sleep is always allowed again first,
     * and any exception is only recorded.
     */
    @Override
    void showGameOver(int action) {
        try {
            allowScreenSleep();
            if (action == 1) {
                finish();
            } else if (action == 2) {
                onGameFinished(1);
            } else if (action == 3) {
                onGameFinished(4);
            } else if (action == 4) {
                restartActivity();
            } else if (action == 7) {
                // Back can arrive before layoutBoard has created the game; in that case nothing
                // happens.
                if (gameLogic == null) {
                    return;
                }
                if (gameLogic.getResult() != GameResult.IN_PROCESS && gameLogic.getResult() != GameResult.NONE) {
                    showGameOver(2);
                } else {
                    showPauseMenu();
                }
            }
        } catch (Exception ex) {
            CrashReporter.recordException(logTag, ex);
        }
    }

    /**
     * Reverses one recorded move on screen and in the game, then continues the undo chain. After a
     * computer move it goes on to the move before it, running animateTakenPiece first when that
     * move captured. After a human move, or when history is empty, it releases animationLocked.
     */
    public void playMoveAnimation(MoveData moveData) {
        Move undoMove = moveData.buildMove();
        // fromPosition -1 marks a placement: the stone goes back off the board into the mover's
        // hand. Any other value is a slide between two points.
        if (undoMove.getFromPosition() == -1) {
            View animatedPiece = gameLogic.getStoneView(undoMove.getToPosition());
            // The stone's view is taken off the board and moved into pieceContainer, so it can fly
            // across the screen toward the hand view.
            gameLogic.removeStone(undoMove.getToPosition());
            pieceContainer.addView(animatedPiece);
            // Centre of the stone on screen: board offset plus stone coordinate minus half the
            // piece size. With a 40 px piece at x 100 on a board at x 20, startX is 100.
            float startX = boardContainer.getX() + gameLogic.getStone(undoMove.getToPosition()).x - (getResources().getDimension(DimenIds.pieceSize) / 2.0f);
            float startY = boardContainer.getY() + gameLogic.getStone(undoMove.getToPosition()).y - (getResources().getDimension(DimenIds.pieceSize) / 2.0f);
            animatedPiece.setTranslationX(startX);
            animatedPiece.setTranslationY(startY);
            int[] handPosition = new int[2];
            View handView = gameLogic.getHandView(moveData.getMover());
            handView.getLocationOnScreen(handPosition);
            // A quarter of the piece size is subtracted because the piece shrinks to half around
            // its centre. A view of that size then appears inset by a quarter on each side, which
            // puts its visible corner at the hand position.
            float endX = handPosition[0] - (getResources().getDimension(DimenIds.pieceSize) / 4.0f);
            float endY = handPosition[1] - (getResources().getDimension(DimenIds.pieceSize) / 4.0f);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(animatedPiece, "translationY", new float[]{startY, endY});
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(animatedPiece, "translationX", new float[]{startX, endX});
            ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(animatedPiece, "scaleX", new float[]{1.0f, 0.5f});
            ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(animatedPiece, "scaleY", new float[]{1.0f, 0.5f});
            animatorSet.playTogether(objectAnimator2, objectAnimator1, objectAnimator3, objectAnimator4);
            // Only the end callback matters; it finishes the undo of this move and decides whether
            // the chain goes on.
            animatorSet.addListener(new Animator.AnimatorListener() {
                private void continueMoveSequence(MoveData moveData) {
                    if (moveData.buildMove().getPositionOfTakenPiece() == -1) {
                        SinglePlayerGamePlayActivity.this.playMoveAnimation(moveData);
                    } else {
                        SinglePlayerGamePlayActivity.runTakenPieceAnimation(SinglePlayerGamePlayActivity.this, moveData);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    handView.setVisibility(View.VISIBLE);
                    SinglePlayerGamePlayActivity.this.pieceContainer.removeView(animatedPiece);
                    ((FlyingGame2) SinglePlayerGamePlayActivity.this.gameLogic).undoMove(moveData.getMover(), undoMove);
                    SinglePlayerGamePlayActivity.refreshCounters(SinglePlayerGamePlayActivity.this);
                    // A computer move is always followed by its preceding move, 300 ms later, so
                    // one undo rolls back a full turn pair.
                    if (moveData.getMover() == 1) {
                        MoveData previous = ((FlyingGame2) SinglePlayerGamePlayActivity.this.gameLogic).getLastMoveData();
                        if (previous != null) {
                            SinglePlayerGamePlayActivity.this.boardContainer.postDelayed(() -> continueMoveSequence(previous), 300);
                        } else {
                            SinglePlayerGamePlayActivity.setAnimationLocked(SinglePlayerGamePlayActivity.this, false);
                        }
                    } else {
                        SinglePlayerGamePlayActivity.setAnimationLocked(SinglePlayerGamePlayActivity.this, false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
            animatorSet.setDuration(300L);
            animatorSet.start();
        } else {
            // Slide case: a temporary piece is drawn at the from-point and animated from the
            // to-point offset back to zero, so it appears to travel from the to-point back to the
            // from-point.
            PieceView animatedPiece = new PieceView(this, gameLogic.getStone(undoMove.getFromPosition()).x, gameLogic.getStone(undoMove.getFromPosition()).y, getResources().getDimension(DimenIds.pieceSize));
            animatedPiece.draw(new Canvas());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            animatedPiece.setLayoutParams(lp);
            boardContainer.addView(animatedPiece);
            // The start offset is to minus from, and the end is 0. For example from x 50 to x 150
            // starts 100 px to the right and glides back to the from-point.
            TranslateAnimation translateAnim = new TranslateAnimation(
                    gameLogic.getStone(undoMove.getToPosition()).x - gameLogic.getStone(undoMove.getFromPosition()).x,
                    0.0f,
                    gameLogic.getStone(undoMove.getToPosition()).y - gameLogic.getStone(undoMove.getFromPosition()).y,
                    0.0f);
            translateAnim.setDuration(350L);
            translateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // The real stone at the destination is removed as the slide starts, so the
                    // piece is never shown twice.
                    SinglePlayerGamePlayActivity.this.gameLogic.removeStone(undoMove.getToPosition());
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    SinglePlayerGamePlayActivity.this.boardContainer.removeView(animatedPiece);
                    ((FlyingGame2) SinglePlayerGamePlayActivity.this.gameLogic).undoMove(moveData.getMover(), undoMove);
                    SinglePlayerGamePlayActivity.refreshCounters(SinglePlayerGamePlayActivity.this);
                    // A new stone for the mover is placed at the from-point only after the game
                    // state has been reverted by undoMove.
                    SinglePlayerGamePlayActivity.this.gameLogic.placeStone(
                            undoMove.getFromPosition(),
                            SinglePlayerGamePlayActivity.this.gameLogic.createStoneView(SinglePlayerGamePlayActivity.this.boardContainer, moveData.getMover()));
                    // Same chaining rule as the placement case: after a computer move, the
                    // previous move is reversed 300 ms later, with a capture restored first when
                    // it has one.
                    if (moveData.getMover() == 1) {
                        MoveData previous = ((FlyingGame2) SinglePlayerGamePlayActivity.this.gameLogic).getLastMoveData();
                        if (previous != null) {
                            SinglePlayerGamePlayActivity.this.boardContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (previous.buildMove().getPositionOfTakenPiece() == -1) {
                                        SinglePlayerGamePlayActivity.this.playMoveAnimation(previous);
                                    } else {
                                        SinglePlayerGamePlayActivity.runTakenPieceAnimation(SinglePlayerGamePlayActivity.this, previous);
                                    }
                                }
                            }, 300);
                        } else {
                            SinglePlayerGamePlayActivity.setAnimationLocked(SinglePlayerGamePlayActivity.this, false);
                        }
                    } else {
                        SinglePlayerGamePlayActivity.setAnimationLocked(SinglePlayerGamePlayActivity.this, false);
                    }
                }
            });
            animatedPiece.startAnimation(translateAnim);
        }
    }

    /**
     * The store overlay is simply hidden; no game state changes.
     */
    @Override
    public void iamClose() {
        hideOverlayContainer();
    }

    @Override
    public void notPermanentUser() {
    }

    @Override
    public void iamLoadRewardAd() {
        sessionTracker.loadRewarded(this);
    }

    /**
     * Installs a listener that forwards every ad event to the store callback, then acts by ad
     * state. A loaded ad is shown right away; one that is loading only reports that; otherwise a
     * load is requested and shown from onAdLoaded.
     */
    @Override
    public void iamShowRewardAd(IAMRewardAdRequestCallback rewardAdRequestCallback) {
        sessionTracker.setRewardedListener(new RewardedAdListener() {
            @Override
            public void onAdClosed() {
                // A closed ad is replaced by preloading the next one.
                sessionTracker.loadRewarded(SinglePlayerGamePlayActivity.this);
                rewardAdRequestCallback.onRewardAdClosed();
            }

            @Override
            public void onAdFailedToLoad(String s) {
                rewardAdRequestCallback.onRewardedAdFailedToLoad();
            }

            @Override
            public void onAdFailedToShow(String s) {
                rewardAdRequestCallback.onRewardedAdFailedToShow();
            }

            // onAdLoaded only shows the ad when the callback accepts it. The false argument marks
            // a load that finished later, unlike the immediate case below, which passes true.
            @Override
            public void onAdLoaded() {
                if (rewardAdRequestCallback.onRewardedAdLoaded(false)) {
                    sessionTracker.showRewardedIfReady(SinglePlayerGamePlayActivity.this);
                }
            }

            @Override
            public void onUserEarnedReward() {
                rewardAdRequestCallback.onUserEarnedReward();
            }
        });
        if (sessionTracker.isRewardedLoaded()) {
            rewardAdRequestCallback.onRewardedAdLoaded(true);
            sessionTracker.showRewardedIfReady(this);
        } else if (sessionTracker.isRewardedReady()) {
            rewardAdRequestCallback.rewardVideoLoading();
        } else {
            rewardAdRequestCallback.rewardVideoLoadRequested();
            sessionTracker.loadRewarded(this);
        }
    }

    /**
     * Mode 0 is what the base activity receives for this single-player screen.
     */
    @Override
    int getPlayerMode() {
        return 0;
    }

    /**
     * Called after each applied move. A game that is no longer in process records its score and
     * shows the result. Otherwise the turn passes to the human (player 0) or to the computer,
     * which is asked for its move right away.
     */
    @Override
    void onMoveApplied(Move appliedMove) {
        updateCounters();
        if (gameLogic.getResult() != GameResult.IN_PROCESS) {
            gameLogic.recordScore();
            showGameResult();
        } else if (gameLogic.getCurrentPlayer() == 0) {
            hideTurnIndicator();
            // Toasts about captures are shown only when the move took a piece and the game reports
            // it is capturing. The text depends on whose turn comes next: the human's turn means
            // the computer just took.
            if (appliedMove.getPositionOfTakenPiece() != -1 && gameLogic.isCapturing()) {
                Toast.makeText(this, getResources().getString(StringIds.pieceTakenByOpponent), Toast.LENGTH_LONG).show();
            }
        } else {
            if (appliedMove.getPositionOfTakenPiece() != -1 && gameLogic.isCapturing()) {
                Toast.makeText(this, getResources().getString(StringIds.pieceTakenByYou), Toast.LENGTH_LONG).show();
            }
            showTurnIndicator();
            requestAiMove();
        }
    }

    /**
     * Turns touches into the human's moves. A tap either tries the pending selected move with the
     * tapped point as its taken piece, applies a single-point move, or picks up a stone for
     * dragging. Releasing a dragged stone applies a slide to the nearest point when legal. The
     * event is always consumed.
     */
    @Override
    public boolean onTouchBoard(MotionEvent event) {
        if (gameLogic != null && !animationLocked && awaitingRemoval) {
            // On the computer's turn touches are swallowed, so the human cannot move out of turn.
            if (gameLogic.getCurrentPlayer() == 1) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selectedPosition = -1;
                    // findNearestPosition returns -1 when the touch is not near any board point;
                    // such taps are ignored.
                    int position = gameLogic.findNearestPosition(event.getX(), event.getY());
                    if (position == -1) {
                        return true;
                    }
                    // A pending selected move has priority: the tapped point is only offered as
                    // the third argument, and if that is not allowed the tap does nothing.
                    if (this.selectedMove != null) {
                        if (gameLogic.isMoveAllowed(new Move(this.selectedMove.getFromPosition(), this.selectedMove.getToPosition(), position))) {
                            this.selectedMove = new Move(this.selectedMove.getFromPosition(), this.selectedMove.getToPosition(), position);
                            animateTake(this.selectedMove);
                        }
                    } else if (gameLogic.isLegalMove(new Move(position))) {
                        // The undo button fades out as soon as the human commits to a move. It
                        // comes back through hideTurnIndicator when the turn returns.
                        fadeOutSidePanel();
                        this.selectedMove = new Move(position);
                        playMove(this.selectedMove);
                    } else if (gameLogic.canPlaceStone(position)) {
                        // The stone is remembered for the drag, and the points it can reach are
                        // highlighted.
                        this.selectedPosition = position;
                        gameLogic.showNextHints(position);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.selectedPosition != -1) {
                        dragPiece(event, this.selectedPosition);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The dragged stone is first snapped back to its own point and the hints
                    // cleared. A legal target then moves it through applyMove.
                    if (this.selectedPosition != -1) {
                        positionPieceAt(this.selectedPosition);
                        gameLogic.clearHints();
                        // Releasing away from any point, or on an illegal target, just ends the
                        // drag with the stone back in place.
                        int target = gameLogic.findNearestPosition(event.getX(), event.getY());
                        if (target != -1 && gameLogic.isLegalMove(new Move(this.selectedPosition, target))) {
                            fadeOutSidePanel();
                            this.selectedMove = new Move(this.selectedPosition, target);
                            playMove(this.selectedMove);
                        }
                        this.selectedPosition = -1;
                    } else if (gameLogic.getCurrentPlayer() == 0 && gameLogic.getLegalMoveCount() == 0 && this.selectedMove == null) {
                        // A tap-release with nothing selected on the human's turn, with zero legal
                        // moves, only tells the user there is no valid move.
                        Toast.makeText(this, getResources().getString(StringIds.noValidMove), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Back is ignored while the base overlay or the blocking overlay is showing. Otherwise it is
     * tried in order: a store view that handles back itself, then the bottom panel of a finished
     * game, then closing any overlay, and finally showGameOver(7).
     */
    @Override
    public void onBackPressed() {
        if (!isOverlayVisible() && findViewById(DrawableIds.blockingOverlay).getVisibility() != View.VISIBLE) {
            // Store views placed first in the overlay container handle back themselves, for
            // example to step back within the store.
            if (overlayContainer.getVisibility() == View.VISIBLE && overlayContainer.getChildCount() > 0 && (overlayContainer.getChildAt(0) instanceof IAMBackHandleView)) {
                ((IAMBackHandleView) overlayContainer.getChildAt(0)).onBackPressed();
                return;
            }
            // For a finished game with its panel hidden, back brings the result panel back instead
            // of leaving.
            if (gameLogic != null && gameLogic.getResult().isGameFinished() && panelVisible && cachedView != null) {
                showBottomPanel(cachedView);
            } else if (overlayContainer.getVisibility() == View.VISIBLE) {
                hideOverlayContainer();
            } else {
                showGameOver(7);
            }
        }
    }

    /**
     * Fixes the screen to portrait, binds the undo price and the top-bar buttons, sets the player
     * labels, and reads the current level for first-game analytics. Board setup happens later, in
     * layoutBoard.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the orientation is set before the base activity
        // builds its screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        logTag = "SinglePlayerGamePlayActivity";
        Analytics.logScreen("Single Player Game");
        bindTextViews();
        Settings.INSTANCE.registerDataRefreshCallback(GameBoardActivity.class.getSimpleName(), this);
        // The extra controls stay invisible but keep their space, while the move counter is
        // removed until updateMoveCounter shows it.
        findViewById(DrawableIds.extraControls).setVisibility(View.INVISIBLE);
        findViewById(DrawableIds.undoButton).setVisibility(View.VISIBLE);
        findViewById(DrawableIds.moveCounter).setVisibility(View.GONE);
        findViewById(DrawableIds.undoButton).setOnClickListener(v -> onUndoClicked(v));
        findViewById(DrawableIds.menuButton).setOnClickListener(v -> onMenuClicked(v));
        findViewById(DrawableIds.backButton).setOnClickListener(v -> onBackClicked(v));
        playerOneName = getResources().getString(StringIds.you);
        playerTwoName = getResources().getString(StringIds.computer);
        currentLevel = GameModePrefs.getCurrentLevel();
        if (currentLevel == 0) {
            Analytics.logEvent("SinglePlayerFirstGameStart", "SinglePlayerFirstGameStart", "SinglePlayerFirstGameStart");
        }
    }

    /**
     * Store data can change the undo price; the views are rebound only while the activity is
     * alive.
     */
    @Override
    public void onDataRefreshed() {
        if (!isDestroyed()) {
            bindTextViews();
        }
    }

    /**
     * The data refresh callback is unregistered under the base class's simple name, the one
     * onCreate registers it under.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Settings.INSTANCE.unregisterDataRefreshCallback(GameBoardActivity.class.getSimpleName());
    }

    /**
     * When gems are low, a rewarded ad is preloaded on every resume so it is ready when undo needs
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Settings.INSTANCE.isLowOnGems()) {
            sessionTracker.loadRewarded(this);
        }
    }

    /**
     * Creates the game either from a paused game or from intent extras, adds the board view and
     * its pieces, then starts directly or shows the turn intro first.
     */
    @Override
    public void layoutBoard() {
        PausedGame pausedGame = null;
        // Only an intent with resume_game looks up the paused game stored under gameId(0). If none
        // is found, a new game is set up instead.
        if (getIntent().hasExtra("resume_game")) {
            pausedGame = GameStore.INSTANCE.loadPausedGame(PausedGame.Companion.gameId(0));
        }
        if (pausedGame != null) {
            // A resumed game takes its first player from the mover of the first entry in its move
            // history, so that history must not be empty.
            gameLogic = new FlyingGame2(pausedGame.getGameVariant(), ((MoveData) pausedGame.getGameData().getMoveHistory().get(0)).getMover(), this, (ViewGroup) findViewById(DrawableIds.gameContainer), pausedGame.getDifficultyLevel(), pausedGame.getLevelId(), pausedGame);
        } else {
            // Defaults when extras are missing: first turn 1 (the computer), difficulty 2 and
            // level 0.
            gameLogic = new FlyingGame2(GameModePrefs.getMorrisMode(this), getIntent().getIntExtra("first_turn", 1), this, (ViewGroup) findViewById(DrawableIds.gameContainer), getIntent().getIntExtra("difficulty_level", 2), getIntent().getIntExtra("level_id", 0), null);
        }
        ((FrameLayout) findViewById(DrawableIds.boardFrame)).addView(new BoardView(gameLogic, this), 0);
        // Board views are set up only after the BoardView is attached to its frame.
        gameLogic.initBoardViews();
        // A resumed game skips the turn intro, since who starts is already known from its history.
        if (pausedGame != null) {
            startNewGame();
        } else {
            showTurnIntro();
        }
    }

}
