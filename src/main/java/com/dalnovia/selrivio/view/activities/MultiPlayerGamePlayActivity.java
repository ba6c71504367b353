/*
 * Runs a two-player game on one device. layoutBoard builds a FlyingGame, either fresh or from a
 * paused two-player game, and then either shows a start overlay or begins at once. Board touches
 * go through onTouchBoard, which turns them into placement, drag and capture moves. The game logic
 * reports back through onMoveApplied, which updates the counts and hands over the turn or shows
 * the result screen. showGameOver maps end codes to finishing, restarting or the exit menu; the
 * menus and the result panel share overlayContainer, and onBackPressed and the close handlers move
 * between them.
 */
package com.dalnovia.selrivio.view.activities;

import com.dalnovia.selrivio.view.util.ViewAnimator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import analytics.Analytics;
import app.board.BoardView;
import app.board.FlyingGame;
import app.board.GameBoardApi;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.storage.GameStore;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.GameModePrefs;

import com.dalnovia.selrivio.model.GameResult;
import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.MoveData;
import com.dalnovia.selrivio.model.PausedGame;
import com.dalnovia.selrivio.model.SoundType;

/**
 * Multiplayer screen where two players take turns on the same board.
 */
public class MultiPlayerGamePlayActivity extends GameBoardActivity {
    /**
     * Board position picked up for a drag, or -1 when no piece is being dragged.
     */
    private int selectedPosition = -1;
    /**
     * Set while the start overlay is showing, so that either its close button or the delayed
     * auto-start begins the game, but only once.
     */
    private boolean startPending;
    /**
     * Move applied during the current turn. While it is set, the next tap is tried as the piece to
     * take instead of starting a new move; each turn change clears it.
     */
    private Move pendingMove;

    private void onStartClick(View view) { beginGame(); }

    /**
     * Runs from the delayed callback in showStartOverlay. If the player already closed the overlay,
     * beginGame has cleared startPending and nothing happens.
     */
    private void startGameIfPending() {
        if (startPending) {
            beginGame();
        }
    }

    /**
     * Shows the restart dialog: the primary button restarts through showGameOver(3), while the
     * secondary and close buttons only hide the overlay. When overlayView is still attached to a
     * parent, inflateOverlay is called before the view is rebound and shown.
     */
    private void showMainMenu() {
        if (this.overlayView.getParent() != null) {
            inflateOverlay();
        }
        bindNativeAd(this.overlayView);
        TextView title = this.overlayView.findViewById(DrawableIds.overlay_title);
        AppUtils.applyBoldFontToTextView(title, this);
        TextView primaryButton = this.overlayView.findViewById(DrawableIds.overlay_primary_button);
        TextView secondaryButton = this.overlayView.findViewById(DrawableIds.overlay_secondary_button);
        AppUtils.applyBoldFontToTextView(primaryButton, this);
        AppUtils.applyBoldFontToTextView(secondaryButton, this);
        primaryButton.setText(getResources().getString(StringIds.restart_game));
        secondaryButton.setText(getResources().getString(StringIds.keep_playing));
        secondaryButton.setVisibility(View.VISIBLE);
        ImageView closeButton = this.overlayView.findViewById(DrawableIds.overlay_close_button);
        title.setText(getResources().getString(StringIds.restart_title));

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onRestartClick(view);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onContinueClick(view);
            }
        });
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onDismissClick(view);
            }
        });
        showOverlay(this.overlayView);
    }

    /**
     * Shows the exit dialog reached through back. The primary button quits through quitGame and
     * showGameOver(2), the secondary calls gameLogic.onStart before the same end code, and close
     * dismisses the dialog.
     */
    private void showEndMenu() {
        if (this.overlayView.getParent() != null) {
            inflateOverlay();
        }
        bindNativeAd(this.overlayView);
        TextView title = this.overlayView.findViewById(DrawableIds.overlay_title);
        AppUtils.applyBoldFontToTextView(title, this);
        TextView primaryButton = this.overlayView.findViewById(DrawableIds.overlay_primary_button);
        TextView secondaryButton = this.overlayView.findViewById(DrawableIds.overlay_secondary_button);
        primaryButton.setText(getResources().getString(StringIds.finish_game));
        secondaryButton.setText(getResources().getString(StringIds.pause_game));
        secondaryButton.setVisibility(View.VISIBLE);
        AppUtils.applyBoldFontToTextView(primaryButton, this);
        AppUtils.applyBoldFontToTextView(secondaryButton, this);
        ImageView closeButton = this.overlayView.findViewById(DrawableIds.overlay_close_button);
        title.setText(getResources().getString(StringIds.exit_title));
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onFinishGameClick(view);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onCancelClick(view);
            }
        });
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onPauseGameClick(view);
            }
        });
        showOverlay(this.overlayView);
    }

    /**
     * Shows which player moves first, with a sound and a badge, and sets
     * startPending. Tapping close starts the game at once; otherwise it starts after 1500 ms.
     */
    private void showStartOverlay() {
        View overlay = getLayoutInflater().inflate(LayoutIds.start_overlay, this.overlayContainer, false);
        TextView message = overlay.findViewById(DrawableIds.start_message_text);
        ImageView image = overlay.findViewById(DrawableIds.start_image);
        AppUtils.applyBoldFontToTextView(message, this);
        AppUtils.playSound(SoundType.WIN_GAME);
        image.setImageDrawable(getResources().getDrawable(DrawableIds.win_badge));
        if (this.gameLogic.getCurrentPlayer() == 0) {
            message.setText(getResources().getString(StringIds.player_one_starts));
        } else {
            message.setText(getResources().getString(StringIds.player_two_starts));
        }
        this.startPending = true;
        showOverlay(overlay);
        overlay.findViewById(DrawableIds.overlay_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onStartClick(view);
            }
        });
        overlay.postDelayed(() -> startGameIfPending(), 1500L);
    }

    private void restartActivity() {
        startActivity(new Intent(this, MultiPlayerGamePlayActivity.class));
        finish();
    }

    /**
     * Marks player one's turn on the indicators and resets per-turn touch state. Setting
     * awaitingRemoval lets onTouchBoard accept input again, and clearing pendingMove and
     * selectedPosition keeps a previous turn's move or drag from carrying over.
     */
    private void showPlayerOneTurn() {
        ((ImageView) findViewById(DrawableIds.player_one_turn_indicator)).setImageDrawable(getResources().getDrawable(DrawableIds.turn_active));
        ((ImageView) findViewById(DrawableIds.player_two_turn_indicator)).setImageDrawable(getResources().getDrawable(DrawableIds.turn_inactive));
        this.awaitingRemoval = true;
        this.selectedPosition = -1;
        this.pendingMove = null;
    }

    /**
     * Same as for player one, with the indicators swapped.
     */
    private void showPlayerTwoTurn() {
        ((ImageView) findViewById(DrawableIds.player_one_turn_indicator)).setImageDrawable(getResources().getDrawable(DrawableIds.turn_inactive));
        ((ImageView) findViewById(DrawableIds.player_two_turn_indicator)).setImageDrawable(getResources().getDrawable(DrawableIds.turn_active));
        this.awaitingRemoval = true;
        this.selectedPosition = -1;
        this.pendingMove = null;
    }

    /**
     * Hides the overlay and clears startPending so the delayed auto-start does nothing. It then
     * starts the game logic, fills both piece counters and shows whichever player the logic says
     * moves first.
     */
    private void beginGame() {
        hideOverlayContainer();
        this.startPending = false;
        this.gameLogic.startGame();
        setColoredCount((TextView) findViewById(DrawableIds.player_one_count_text), this.playerOneName, this.gameLogic.getPlayerOneRemaining());
        setColoredCount((TextView) findViewById(DrawableIds.player_two_count_text), this.playerTwoName, this.gameLogic.getPlayerTwoScore());
        if (this.gameLogic.getCurrentPlayer() == 0) {
            showPlayerOneTurn();
        } else {
            showPlayerTwoTurn();
        }
    }

    private void onBackButtonClick(View view) { onBackPressed(); }

    private void openHowToPlay(View view) { startActivity(new Intent(this, HowToPlayActivity.class)); }

    private void onMenuClick(View view) {
        showMainMenu();
    }

    /**
     * Ends through code 3, which reports end type 4 to onGameFinished.
     */
    private void onRestartClick(View view) {
        hideOverlayContainer();
        showGameOver(3);
        Analytics.logEvent("MultiPlayerGameRestart", "MultiPlayerGameRestart", "MultiPlayerGameRestart");
    }

    private void onContinueClick(View view) {
        hideOverlayContainer();
    }

    private void onDismissClick(View view) {
        hideOverlayContainer();
    }

    /**
     * Quits the game in the logic before ending through code 2, which reports end type 1 to
     * onGameFinished.
     */
    private void onFinishGameClick(View view) {
        hideOverlayContainer();
        this.gameLogic.quitGame();
        showGameOver(2);
        Analytics.logEvent("MultiPlayerGameFinishInMiddle", "MultiPlayerGameFinishInMiddle", "MultiPlayerGameFinishInMiddle");
    }

    private void onCancelClick(View view) {
        hideOverlayContainer();
    }

    /**
     * Calls gameLogic.onStart before ending with the same code as finishing, so the two exit
     * buttons differ only in that call and their analytics event.
     */
    private void onPauseGameClick(View view) {
        this.gameLogic.onStart();
        hideOverlayContainer();
        showGameOver(2);
        Analytics.logEvent("MultiPlayerGamePauseInMiddle", "MultiPlayerGamePauseInMiddle", "MultiPlayerGamePauseInMiddle");
    }

    /**
     * Only acts when panelVisible is false. It hides the result panel and calls startGame from the
     * base activity.
     */
    private void onReviewClick(View view) {
        if (!this.panelVisible) {
            hideBottomPanel(this.cachedView);
            Analytics.logEvent("MultiPlayerReviewClicked", "MultiPlayerReviewClicked", "MultiPlayerReviewClicked");
            startGame();
        }
    }

    /**
     * Saves the game through the logic, confirms with a toast and hides the save button so it
     * cannot be pressed again for this result.
     */
    private void onSaveGameClick(TextView textView, View view) {
        this.gameLogic.saveGame();
        Analytics.logEvent("MultiPlayerSaveClicked", "MultiPlayerSaveClicked", "MultiPlayerSaveClicked");
        Toast.makeText(this, getString(StringIds.game_saved), Toast.LENGTH_LONG).show();
        textView.setVisibility(View.INVISIBLE);
    }

    /**
     * With panelVisible false, close leaves the result screen through end code 2; otherwise it
     * brings the result panel back with showBottomPanel.
     */
    private void onCloseClick(View view) {
        if (!this.panelVisible) {
            hideOverlayContainer();
            showGameOver(2);
            Analytics.logEvent("MultiPlayerCloseClicked", "MultiPlayerCloseClicked", "MultiPlayerCloseClicked", "MultiPlayerCloseClicked");
            return;
        }
        showBottomPanel(this.cachedView);
    }

    /**
     * Plays the result animation, then pops in the badge; this runs 200 ms after the result panel
     * is added.
     */
    private void showWinAnimation(ImageView imageView) {
        ViewAnimator.animateIn(this.cachedView.findViewById(DrawableIds.result_animation), this);
        animatePopIn(imageView);
    }

    /**
     * "Play again" ends through code 3, the same as a restart.
     */
    private void onLeaveClick(View view) {
        hideOverlayContainer();
        showGameOver(3);
    }

    /**
     * Hides the result panel so the final board can be seen; only acts when panelVisible is false.
     */
    private void onViewBoardClick(View view) {
        if (!this.panelVisible) {
            Analytics.logEvent("MultiPlayerViewBoardClicked", "MultiPlayerViewBoardClicked", "MultiPlayerViewBoardClicked");
            hideBottomPanel(this.cachedView);
        }
    }

    /**
     * Maps end codes as follows: 1 finishes the activity, 2 reports end type 1 to onGameFinished,
     * 3 reports end type 4, 4 restarts this activity, and 7 shows the exit menu for a running
     * game. Any other code does nothing. Exceptions are passed to CrashReporter with logTag
     * instead of propagating.
     */
    @Override
    void showGameOver(int gameEndType) {
        try {
            allowScreenSleep();
            if (gameEndType != 1) {
                if (gameEndType != 2) {
                    if (gameEndType != 3) {
                        if (gameEndType != 4) {
                            // For code 7, a missing game logic does nothing. A result other than
                            // IN_PROCESS or NONE means the game has already ended, so it is
                            // handled as code 2 instead of opening the exit menu.
                            if (gameEndType == 7) {
                                GameBoardApi gameBoard = this.gameLogic;
                                if (gameBoard == null) {
                                    return;
                                }
                                if (gameBoard.getResult() != GameResult.IN_PROCESS && this.gameLogic.getResult() != GameResult.NONE) {
                                    showGameOver(2);
                                    return;
                                }
                                showEndMenu();
                                return;
                            }
                            return;
                        }
                        restartActivity();
                        return;
                    }
                    onGameFinished(4);
                    return;
                }
                onGameFinished(1);
                return;
            }
            finish();
        } catch (Exception e) {
            CrashReporter.recordException(this.logTag, e);
        }
    }

    /**
     * Records the score and hides the in-game controls. It then builds the result panel from the
     * game_result layout into overlayContainer, keeping it in cachedView for the board-view,
     * review, close and back handlers.
     */
    public void showGameOverScreen() {
        try {
            this.gameLogic.recordScore();
            findViewById(DrawableIds.back_button).setVisibility(View.INVISIBLE);
            findViewById(DrawableIds.menu_button).setVisibility(View.INVISIBLE);
            findViewById(DrawableIds.game_info_panel).setVisibility(View.GONE);
            findViewById(DrawableIds.how_to_play_button).setVisibility(View.GONE);
            findViewById(DrawableIds.game_footer).setVisibility(View.GONE);
            this.cachedView = getLayoutInflater().inflate(LayoutIds.game_result, this.overlayContainer, false);
            TextView title = this.cachedView.findViewById(DrawableIds.result_title);
            TextView detail = this.cachedView.findViewById(DrawableIds.result_detail);
            TextView caption = this.cachedView.findViewById(DrawableIds.result_caption);
            TextView playAgainButton = this.cachedView.findViewById(DrawableIds.play_again_button);
            TextView label = this.cachedView.findViewById(DrawableIds.result_label);
            TextView reviewButton = this.cachedView.findViewById(DrawableIds.review_button);
            TextView viewBoardButton = this.cachedView.findViewById(DrawableIds.view_board_button);
            TextView saveGameButton = this.cachedView.findViewById(DrawableIds.save_game_button);
                AppUtils.applyBoldFontToTextView(title, this);
            AppUtils.applyBoldFontToTextView(detail, this);
            AppUtils.applyBoldFontToTextView(caption, this);
            AppUtils.applyBoldFontToTextView(playAgainButton, this);
            AppUtils.applyBoldFontToTextView(label, this);
            AppUtils.applyBoldFontToTextView(reviewButton, this);
            AppUtils.applyBoldFontToTextView(viewBoardButton, this);
            AppUtils.applyBoldFontToTextView(saveGameButton, this);
            label.setVisibility(View.VISIBLE);
            reviewButton.setVisibility(View.VISIBLE);
            viewBoardButton.setVisibility(View.VISIBLE);
            saveGameButton.setVisibility(View.VISIBLE);
            this.cachedView.findViewById(DrawableIds.result_extra_row).setVisibility(View.GONE);
            ImageView resultImage = this.cachedView.findViewById(DrawableIds.result_image);
            resultImage.setVisibility(View.INVISIBLE);
            playAgainButton.setText(getResources().getString(StringIds.play_again));
            playAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onLeaveClick(view);
                }
            });
            viewBoardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onViewBoardClick(view);
                }
            });
            reviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onReviewClick(view);
                }
            });
            saveGameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onSaveGameClick(saveGameButton, view);
                }
            });
            resultImage.setImageDrawable(getResources().getDrawable(DrawableIds.win_badge));
            AppUtils.playSound(SoundType.WIN_GAME);
            // Blocked results name the winner and say who was blocked. PLAYER_ONE_WIN shows the
            // score, and any other result is shown as a player two win.
            if (this.gameLogic.getResult() == GameResult.PLAYER_TWO_BLOCKED) {
                title.setText(getResources().getString(StringIds.player_one_wins));
                detail.setText(getResources().getString(StringIds.player_two_blocked));
            } else if (this.gameLogic.getResult() == GameResult.PLAYER_ONE_BLOCKED) {
                title.setText(getResources().getString(StringIds.player_two_wins));
                detail.setText(getResources().getString(StringIds.player_one_blocked));
            } else if (this.gameLogic.getResult() == GameResult.PLAYER_ONE_WIN) {
                title.setText(getResources().getString(StringIds.player_one_wins));
                detail.setText(getResources().getString(StringIds.score_label) + " " + this.gameLogic.getPlayerOneScore() + ":" + this.gameLogic.getPlayerTwoScore());
            } else {
                title.setText(getResources().getString(StringIds.player_two_wins));
                detail.setText(getResources().getString(StringIds.score_label) + " " + this.gameLogic.getPlayerOneScore() + ":" + this.gameLogic.getPlayerTwoScore());
            }
            resultImage.setVisibility(View.VISIBLE);
            this.cachedView.findViewById(DrawableIds.result_close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onCloseClick(view);
                }
            });
            this.overlayContainer.addView(this.cachedView);
            this.overlayContainer.setVisibility(View.VISIBLE);
            // The animation view starts hidden; showWinAnimation starts it after the 200 ms delay,
            // once the panel is in the layout.
            this.cachedView.findViewById(DrawableIds.result_animation).setVisibility(View.INVISIBLE);
            this.cachedView.postDelayed(() -> showWinAnimation(resultImage), 200L);
        } catch (Exception e) {
            CrashReporter.recordException(this.logTag, e);
        }
    }

    /**
     * Reports 2 as the player mode to the base activity.
     */
    @Override
    int getPlayerMode() {
        return 2;
    }

    /**
     * Called after a move is applied; it refreshes both counters first. While the game is still
     * running, the turn goes to the logic's current player, with a capture notice toast when the
     * move took a piece and isCapturing holds. Any other result opens the result screen.
     */
    @Override
    void onMoveApplied(Move move) {
        setColoredCount((TextView) findViewById(DrawableIds.player_one_count_text), this.playerOneName, this.gameLogic.getPlayerOneRemaining());
        setColoredCount((TextView) findViewById(DrawableIds.player_two_count_text), this.playerTwoName, this.gameLogic.getPlayerTwoScore());
        if (this.gameLogic.getResult() == GameResult.IN_PROCESS) {
            if (this.gameLogic.getCurrentPlayer() == 0) {
                if (move.getPositionOfTakenPiece() != -1 && this.gameLogic.isCapturing()) {
                    Toast.makeText(this, getResources().getString(StringIds.player_one_capture_notice), Toast.LENGTH_LONG).show();
                }
                showPlayerOneTurn();
                return;
            }
            if (move.getPositionOfTakenPiece() != -1 && this.gameLogic.isCapturing()) {
                Toast.makeText(this, getResources().getString(StringIds.player_two_capture_notice), Toast.LENGTH_LONG).show();
            }
            showPlayerTwoTurn();
            return;
        }
        showGameOverScreen();
    }

    /**
     * Input is ignored unless awaitingRemoval is set and a game exists. It always returns true so
     * the rest of the touch stream keeps arriving. Action 0 is ACTION_DOWN, 1 is ACTION_UP and 2
     * is ACTION_MOVE.
     */
    @Override
    public boolean onTouchBoard(MotionEvent motionEvent) {
        int nearestPosition;
        if (!this.awaitingRemoval || this.gameLogic == null) {
            return true;
        }
        int action = motionEvent.getAction();
        // On press, with a pending move, the tapped spot is tried as the piece to take and, if
        // allowed, the move is extended with it and the take is animated. Otherwise a legal
        // placement at the spot is applied. Failing both, if canPlaceStone allows the spot, that
        // piece is selected for dragging and hints are shown.
        if (action == 0) {
            this.selectedPosition = -1;
            int findNearestPosition = this.gameLogic.findNearestPosition(motionEvent.getX(), motionEvent.getY());
            if (findNearestPosition == -1) {
                return true;
            }
            Move move = this.pendingMove;
            if (move != null) {
                if (this.gameLogic.isMoveAllowed(new Move(move.getFromPosition(), this.pendingMove.getToPosition(), findNearestPosition))) {
                    Move move2 = new Move(this.pendingMove.getFromPosition(), this.pendingMove.getToPosition(), findNearestPosition);
                    this.pendingMove = move2;
                    animateTake(move2);
                }
            } else if (this.gameLogic.isLegalMove(new Move(findNearestPosition))) {
                Move move3 = new Move(findNearestPosition);
                this.pendingMove = move3;
                playMove(move3);
            } else if (this.gameLogic.canPlaceStone(findNearestPosition)) {
                this.selectedPosition = findNearestPosition;
                this.gameLogic.showNextHints(findNearestPosition);
            }
        } else if (action != 1) {
            // While dragging, the selected piece follows the finger.
            if (action == 2 && (nearestPosition = this.selectedPosition) != -1) {
                dragPiece(motionEvent, nearestPosition);
            }
        } else {
            // On release, the dragged piece is set back on its start position and the hints are
            // cleared. A legal move from the start to the nearest spot under the finger is then
            // applied, and the selection always ends. With nothing selected, a toast warns when no
            // legal move exists and none is pending.
            int i = this.selectedPosition;
            if (i != -1) {
                positionPieceAt(i);
                this.gameLogic.clearHints();
                int findNearestPosition2 = this.gameLogic.findNearestPosition(motionEvent.getX(), motionEvent.getY());
                if (findNearestPosition2 != -1 && this.gameLogic.isLegalMove(new Move(this.selectedPosition, findNearestPosition2))) {
                    Move move4 = new Move(this.selectedPosition, findNearestPosition2);
                    this.pendingMove = move4;
                    playMove(move4);
                }
                this.selectedPosition = -1;
            } else if (this.gameLogic.getLegalMoveCount() == 0 && this.pendingMove == null) {
                Toast.makeText(this, getResources().getString(StringIds.no_moves_notice), Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    /**
     * Ignored while an overlay or the blocking view is shown. After a finished game with a cached
     * result panel, it can bring that panel back; otherwise it closes a visible overlay container,
     * or asks showGameOver(7) for the exit menu.
     */
    @Override
    public void onBackPressed() {
        if (!isOverlayVisible() && findViewById(DrawableIds.blocking_view).getVisibility() != View.VISIBLE) {
            GameBoardApi gameBoard = this.gameLogic;
            if (gameBoard != null && gameBoard.getResult().isGameFinished() && this.panelVisible && this.cachedView != null) {
                showBottomPanel(this.cachedView);
            } else if (this.overlayContainer.getVisibility() == View.VISIBLE) {
                hideOverlayContainer();
            } else {
                showGameOver(7);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Orientation is locked before super.onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(bundle);
        logTag = "MultiPlayerActivity";
        findViewById(DrawableIds.back_button).setOnClickListener((view) -> {
            onBackButtonClick(view);
        });
        findViewById(DrawableIds.how_to_play_button).setOnClickListener((view) -> {
            openHowToPlay(view);
        });
        findViewById(DrawableIds.menu_button).setOnClickListener((view) -> {
            onMenuClick(view);
        });
        Analytics.logScreen("Multi Player");
        // These player names are passed to setColoredCount together with each player's count.
        this.playerOneName = getResources().getString(StringIds.player_one_name);
        this.playerTwoName = getResources().getString(StringIds.player_two_name);
    }

    /**
     * With the resume_game extra, the paused two-player game is loaded and the first mover is
     * taken from the first entry in its move history. Without the extra or a saved game, a fresh
     * game starts with player 0. A resumed game begins at once; a new one shows the start overlay
     * first.
     */
    @Override
    public void layoutBoard() {
        PausedGame pausedGame;
        if (getIntent().hasExtra("resume_game")) {
            pausedGame = GameStore.INSTANCE.loadPausedGame(PausedGame.Companion.gameId(2));
        } else {
            pausedGame = null;
        }
        if (pausedGame != null) {
            this.gameLogic = new FlyingGame(GameModePrefs.getMorrisMode(this), ((MoveData) pausedGame.getGameData().getMoveHistory().get(0)).getMover(), this, (ConstraintLayout) findViewById(DrawableIds.board_layout), pausedGame);
        } else {
            this.gameLogic = new FlyingGame(GameModePrefs.getMorrisMode(this), 0, this, (ConstraintLayout) findViewById(DrawableIds.board_layout), null);
        }
        ((FrameLayout) findViewById(DrawableIds.board_container)).addView(new BoardView(this.gameLogic, this), 0);
        // The piece views are set up after the board view has been added to board_container.
        this.gameLogic.initBoardViews();
        if (pausedGame != null) {
            beginGame();
        } else {
            showStartOverlay();
        }
    }
}
