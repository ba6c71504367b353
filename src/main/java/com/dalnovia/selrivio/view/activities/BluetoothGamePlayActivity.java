/*
 * Plays a mill game against a remote opponent through a BluetoothGameBoard, driving the board from
 * local touches and from replies to sendMove. Local touches build one-, two- or three-position
 * Moves and pass them to applyMove. onMoveApplied forwards the move on a pool thread when the turn
 * has passed to player 1, and MoveResultRunnable brings the reply back to the main thread. Every
 * quit, leave and connection outcome goes through showGameOver, keyed by small integer reasons.
 * selectedPosition and selectedMove hold the touch selection for the current turn and are cleared
 * at every turn switch.
 */
package com.dalnovia.selrivio.view.activities;

import com.dalnovia.selrivio.view.util.ViewAnimator;

import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import analytics.Analytics;
import app.board.BluetoothGameBoard;
import app.board.BoardView;
import com.dalnovia.selrivio.model.GameResult;
import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.SoundType;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import state.AppState;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.GameModePrefs;
import app.util.ThreadPools;

public class BluetoothGamePlayActivity extends GameBoardActivity {

    /**
     * Set true when the start panel is shown and cleared by startNewGame. The close tap and the
     * delayed runnable both lead to startNewGame, and this flag makes sure only the first of them
     * starts a game.
     */
    private boolean gameFinished;
    /**
     * Position of the piece being dragged, picked on touch-down when canPlaceStone accepts it. -1
     * means nothing is being dragged. It is consumed and reset on touch-up.
     */
    private int selectedPosition;
    /**
     * Move built from this turn's touches. While it is non-null, the next tap is read as the
     * position to take and added as a third position. It is reset by both turn-switch methods.
     */
    private Move selectedMove;

    public BluetoothGamePlayActivity() {
        this.selectedPosition = -1;
        this.selectedMove = null;
    }

    /**
     * Swaps the two turn indicators to mark player 0's turn and clears any selection. This
     * clearing stops a move from the previous turn from being extended by a later tap.
     * awaitingRemoval is the first check onTouchBoard makes before it accepts input.
     */
    private void showPlayerOneTurn() {
        final ImageView nine = (ImageView)this.findViewById(DrawableIds.flag_player_toffee);
        final ImageView player = (ImageView)this.findViewById(DrawableIds.flag_player_candy);
        nine.setImageDrawable(this.getResources().getDrawable(DimenIds.turn_inactive));
        player.setImageDrawable(this.getResources().getDrawable(DimenIds.turn_active));
        this.awaitingRemoval = true;
        this.selectedPosition = -1;
        this.selectedMove = null;
    }

    /**
     * Mirror of showPlayerOneTurn with the indicator drawables swapped. Touches stay ignored
     * during this turn because onTouchBoard also rejects player 1.
     */
    private void showPlayerTwoTurn() {
        final ImageView nine = (ImageView)this.findViewById(DrawableIds.flag_player_toffee);
        final ImageView player = (ImageView)this.findViewById(DrawableIds.flag_player_candy);
        nine.setImageDrawable(this.getResources().getDrawable(DimenIds.turn_active));
        player.setImageDrawable(this.getResources().getDrawable(DimenIds.turn_inactive));
        this.awaitingRemoval = true;
        this.selectedPosition = -1;
        this.selectedMove = null;
    }

    /**
     * sendMove is called on the cached pool so the main thread is never blocked waiting for the
     * reply. A null move is passed only from startNewGame, when player 1 opens and there is no
     * local move to send.
     */
    private void submitMoveAsync(final Move move) {
        ThreadPools.cachedExecutor.execute(() -> BluetoothGamePlayActivity.this.computeMoveResult(move));
    }

    /**
     * Clearing gameFinished here makes the pending 1500 ms runnable in showGameResultPanel do
     * nothing once a game has started. Both counters are redrawn from the fresh board before the
     * turn indicator is chosen.
     */
    private void startNewGame() {
        this.hideOverlayContainer();
        this.gameFinished = false;
        this.gameLogic.startGame();
        this.setColoredCount((TextView)this.findViewById(DrawableIds.textview_candy_player_name), this.playerOneName, this.gameLogic.getPlayerOneRemaining());
        this.setColoredCount((TextView)this.findViewById(DrawableIds.textview_toffee_player_name), this.playerTwoName, this.gameLogic.getPlayerTwoScore());
        if (this.gameLogic.getCurrentPlayer() == 0) {
            this.showPlayerOneTurn();
        }
        else {
            this.showPlayerTwoTurn();
            // Player 1 moves first, so the request for their opening move is started at once. Its
            // reply comes back through MoveResultRunnable.
            this.submitMoveAsync(null);
        }
    }

    /**
     * Runs on a pool thread, so it must not touch views. The reply Pair is posted to the main
     * executor and handled there by MoveResultRunnable. The cast holds because layoutBoard
     * always builds a BluetoothGameBoard.
     */
    private void computeMoveResult(final Move move) {
        final Pair result = ((BluetoothGameBoard) this.gameLogic).sendMove(move);
        ThreadPools.mainExecutor.execute(new MoveResultRunnable(this, result));
    }

    private void onBackButtonClicked(final View view) {
        this.onBackPressed();
    }

    /**
     * Reason 2 quits the game and reports through onGameFinished(1). Exceptions from the sound or
     * the teardown are recorded so the click handler does not crash.
     */
    private void onQuitClicked(final View view) {
        this.hideOverlayContainer();
        try {
            AppUtils.playSound(SoundType.BUTTON_CLICK);
            this.showGameOver(2);
        }
        catch (Exception e) {
            CrashReporter.recordException(this.logTag, e);
        }
    }

    private void onPanelDismissClicked(final View view) {
        this.hideOverlayContainer();
    }

    private void onSecondaryDismissClicked(final View view) {
        this.hideOverlayContainer();
    }

    /**
     * Uses the same panelVisible test as onViewBoardClicked and onReviewClicked. When it is false,
     * closing ends the session with reason 2. When it is true, cachedView is shown again through
     * showBottomPanel, the same path onBackPressed takes after a finished game.
     */
    private void onBluetoothCloseClicked(final View view) {
        if (!this.panelVisible) {
            this.hideOverlayContainer();
            this.showGameOver(2);
            Analytics.logEvent("BluetoothCloseClicked", "BluetoothCloseClicked", "BluetoothCloseClicked", "BluetoothCloseClicked");
        }
        else {
            this.showBottomPanel(this.cachedView);
        }
    }

    /**
     * Reason 3 quits the game and reports through onGameFinished(4), not 1 as quitting does.
     */
    private void onPlayAgainClicked(final View view) {
        AppUtils.playSound(SoundType.BUTTON_CLICK);
        this.hideOverlayContainer();
        this.showGameOver(3);
    }

    /**
     * Hides the end-game panel held in cachedView so the final board can be seen. The back button
     * or the close button brings the panel back.
     */
    private void onViewBoardClicked(final View view) {
        if (!this.panelVisible) {
            Analytics.logEvent("BluetoothViewBoardClicked", "BluetoothViewBoardClicked", "BluetoothViewBoardClicked");
            this.hideBottomPanel(this.cachedView);
        }
    }

    /**
     * Hides the panel and calls startGame on the finished board, keeping cachedView so it can be
     * shown again.
     */
    private void onReviewClicked(final View view) {
        if (!this.panelVisible) {
            this.hideBottomPanel(this.cachedView);
            Analytics.logEvent("BluetoothReviewClicked", "BluetoothReviewClicked", "BluetoothReviewClicked");
            this.startGame();
        }
    }

    /**
     * Hides the save button after one save, so the same finished game cannot be saved twice from
     * this panel.
     */
    private void onSaveClicked(final TextView saveTextView, final View view) {
        this.gameLogic.saveGame();
        Analytics.logEvent("BluetoothSaveClicked", "BluetoothSaveClicked", "BluetoothSaveClicked");
        Toast.makeText(this, this.getString(StringIds.game_saved), Toast.LENGTH_LONG).show();
        saveTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs 200 ms after showEndGameView attaches the panel. It animates in the element that was
     * left INVISIBLE there, then pops in the result icon.
     */
    private void playResultAnimation(final ImageView imageView) {
        ViewAnimator.animateIn(this.cachedView.findViewById(DrawableIds.result_sheet), this);
        this.animatePopIn(imageView);
    }

    /**
     * Leave-game confirmation reached through showGameOver(7) while the game is still running.
     * overlayView is reused across shows rather than inflated each time.
     */
    private void showEndGameMenu() {
        // A View that still has a parent cannot be added to another container, so inflateOverlay
        // is called before the dialog is shown again.
        if (this.overlayView.getParent() != null) {
            this.inflateOverlay();
        }
        final TextView title = (TextView)this.overlayView.findViewById(DrawableIds.overlay_title);
        bindNativeAd(overlayView);
        AppUtils.applyBoldFontToTextView(title, this);
        final TextView negativeButton = (TextView)this.overlayView.findViewById(DrawableIds.overlay_primary_button);
        final TextView neutralButton = (TextView)this.overlayView.findViewById(DrawableIds.overlay_secondary_button);
        negativeButton.setText(this.getResources().getString(StringIds.quit));
        neutralButton.setText(this.getResources().getString(StringIds.keep_playing));
        neutralButton.setVisibility(View.VISIBLE);
        AppUtils.applyBoldFontToTextView(negativeButton, this);
        AppUtils.applyBoldFontToTextView(neutralButton, this);
        final View viewClose = (ImageView)this.overlayView.findViewById(DrawableIds.overlay_close_button);
        title.setText(this.getResources().getString(StringIds.leave_game_title));
        // Only the negative button ends the game, with reason 2. The close and neutral buttons
        // dismiss the dialog and the game carries on.
        negativeButton.setOnClickListener(clicked -> this.onQuitClicked(clicked));
        viewClose.setOnClickListener(clicked -> this.onPanelDismissClicked(clicked));
        neutralButton.setOnClickListener(clicked -> this.onSecondaryDismissClicked(clicked));
        this.showOverlay(this.overlayView);
    }

    /**
     * Reached through reason 6, when sendMove gives no move or there is no session. Any exception
     * while building the dialog is recorded, and no overlay is shown.
     */
    private void showOpponentOfferMenu() {
        try {
            final View view = this.getLayoutInflater().inflate(LayoutIds.layout_game_result, this.overlayContainer, false);
            final TextView title = (TextView)view.findViewById(DrawableIds.result_title);
            AppUtils.applyBoldFontToTextView(title, this);
            final TextView msg = (TextView)view.findViewById(DrawableIds.result_message);
            final ImageView icon = (ImageView)view.findViewById(DrawableIds.result_image);
            icon.setImageDrawable(this.getResources().getDrawable(DimenIds.ic_lost));

            final TextView positiveButton = (TextView)view.findViewById(DrawableIds.result_play_again);
            positiveButton.setText(this.getResources().getString(StringIds.new_game));
            AppUtils.applyBoldFontToTextView(positiveButton, this);
            final TextView neutralButton = (TextView)view.findViewById(DrawableIds.result_points);
            AppUtils.applyBoldFontToTextView(neutralButton, this);
            AppUtils.applyBoldFontToTextView(msg, this);
            AppUtils.applyBoldFontToTextView(positiveButton, this);

            title.setText(this.getResources().getString(StringIds.connection_lost));
            msg.setText(this.getResources().getString(StringIds.bt_connection_lost_message));
            view.findViewById(DrawableIds.result_optional_view).setVisibility(View.GONE);
            neutralButton.setVisibility(View.VISIBLE);

            final View viewClose = (ImageView)view.findViewById(DrawableIds.result_close);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    AppUtils.playSound(SoundType.BUTTON_CLICK);
                    // Unlike the close button, this path does not call hideOverlay before reason 3
                    // hands over to onGameFinished(4).
                    BluetoothGamePlayActivity.this.showGameOver(3);
                }
            });
            ((BluetoothGameBoard)this.gameLogic).onConnectionLost();
            viewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    BluetoothGamePlayActivity.this.hideOverlayContainer();
                    AppUtils.playSound(SoundType.BUTTON_CLICK);
                    BluetoothGamePlayActivity.this.showGameOver(2);
                }
            });
            this.showOverlay(view);
        }
        catch (Exception e) {
            CrashReporter.recordException(this.logTag, e);
        }
    }

    /**
     * Reached through reason 5, when the first element of the sendMove reply is true. It shares
     * its layout with showOpponentOfferMenu but uses a different icon and texts. It has no
     * try/catch of its own, so failures land in the catch of showGameOver.
     */
    private void showNewGameMenu() {
        final View view = this.getLayoutInflater().inflate(LayoutIds.layout_game_result, this.overlayContainer, false);
        final TextView title = (TextView)view.findViewById(DrawableIds.result_title);
        AppUtils.applyBoldFontToTextView(title, this);
        final TextView msg = (TextView)view.findViewById(DrawableIds.result_message);
        final ImageView icon = (ImageView)view.findViewById(DrawableIds.result_image);
        icon.setImageDrawable(this.getResources().getDrawable(DimenIds.ic_won));

        final TextView positiveButton = (TextView)view.findViewById(DrawableIds.result_play_again);
        positiveButton.setText(this.getResources().getString(StringIds.new_game));
        AppUtils.applyBoldFontToTextView(positiveButton, this);
        final TextView negativeButton = (TextView)view.findViewById(DrawableIds.result_points);
        AppUtils.applyBoldFontToTextView(negativeButton, this);
        AppUtils.applyBoldFontToTextView(msg, this);
        title.setText(this.getResources().getString(StringIds.opponent_left));
        msg.setText(this.getResources().getString(StringIds.bt_opponent_left_message));
        view.findViewById(DrawableIds.result_optional_view).setVisibility(View.GONE);
        negativeButton.setVisibility(View.VISIBLE);

        final View viewClose = (ImageView)view.findViewById(DrawableIds.result_close);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                BluetoothGamePlayActivity.this.hideOverlayContainer();
                AppUtils.playSound(SoundType.BUTTON_CLICK);
                BluetoothGamePlayActivity.this.showGameOver(3);
            }
        });
        ((BluetoothGameBoard)this.gameLogic).onOpponentLeft();
        viewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                BluetoothGamePlayActivity.this.hideOverlayContainer();
                AppUtils.playSound(SoundType.BUTTON_CLICK);
                BluetoothGamePlayActivity.this.showGameOver(2);
            }
        });
        this.showOverlay(view);
    }

    /**
     * Shown once from layoutBoard when a session exists. The win or lose styling and sound
     * follow getCurrentPlayer: player 0 gets the win sound. The game then starts either from the
     * close button or after 1500 ms, whichever comes first.
     */
    private void showGameResultPanel() {
        final View view = this.getLayoutInflater().inflate(LayoutIds.layout_turn_intro, this.overlayContainer, false);
        final TextView resultText = (TextView)view.findViewById(DrawableIds.turn_intro_title);
        final ImageView resultIndicator = (ImageView)view.findViewById(DrawableIds.turn_intro_image);
        AppUtils.applyBoldFontToTextView(resultText, this);
        if (this.gameLogic.getCurrentPlayer() == 0) {
            AppUtils.playSound(SoundType.WIN_GAME);
            resultText.setText(this.getResources().getString(StringIds.you_start));
            resultIndicator.setImageDrawable(this.getResources().getDrawable(DimenIds.ic_won));
        }
        else {
            AppUtils.playSound(SoundType.LOOSE_GAME);
            resultText.setText(this.getResources().getString(StringIds.opponent_starts));
            resultIndicator.setImageDrawable(this.getResources().getDrawable(DimenIds.ic_lost));
        }
        this.gameFinished = true;
        this.showOverlay(view);
        final View closeView = (ImageView)view.findViewById(DrawableIds.overlay_close_button);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                BluetoothGamePlayActivity.this.startNewGame();
            }
        });
        // Starts the game automatically if the panel was not closed in the meantime
        final long delay = 1500L;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If close was tapped first, startNewGame has already cleared the flag. For
                // example, a tap at 800 ms means the check at 1500 ms finds false and no second
                // game starts.
                if (BluetoothGamePlayActivity.this.gameFinished) {
                    BluetoothGamePlayActivity.this.startNewGame();
                }
            }
        }, delay);
    }

    private void finishActivity() {
        this.finish();
    }

    /**
     * Reasons 1 and 4 quit and close the activity, and reasons 2 and 3 quit and report
     * onGameFinished(1) and onGameFinished(4). Reasons 5 and 6 open the leave and connection
     * dialogs, but only while the result is IN_PROCESS or NONE. Reason 7 opens the leave
     * confirmation while play is on and falls back to reason 2 otherwise. Screen sleep is allowed
     * again first for every reason, even those that change nothing.
     */
    @Override
    void showGameOver(final int reason) {
        try {
            this.allowScreenSleep();
            switch (reason) {
                case 1:
                    this.gameLogic.quitGame();
                    this.finish();
                    break;
                case 4:
                    this.gameLogic.quitGame();
                    this.finishActivity();
                    break;
                case 2:
                    this.gameLogic.quitGame();
                    this.onGameFinished(1);
                    break;
                case 3:
                    this.gameLogic.quitGame();
                    this.onGameFinished(4);
                    break;
                case 5:
                    // Once a result has been decided, a late disconnect reply is ignored, so it
                    // cannot cover the end-game panel.
                    if (this.gameLogic.getResult() == GameResult.IN_PROCESS || this.gameLogic.getResult() == GameResult.NONE) {
                        this.showNewGameMenu();
                        break;
                    }
                    break;
                case 6:
                    if (this.gameLogic.getResult() == GameResult.IN_PROCESS || this.gameLogic.getResult() == GameResult.NONE) {
                        this.showOpponentOfferMenu();
                        break;
                    }
                    break;
                case 7:
                    if (this.gameLogic.getResult() == GameResult.IN_PROCESS || this.gameLogic.getResult() == GameResult.NONE) {
                        this.showEndGameMenu();
                        break;
                    }
                    // Re-enters this method with reason 2, so a back press after the game has
                    // ended quits directly without the confirmation dialog.
                    this.showGameOver(2);
                    break;
            }
        }
        catch (Exception e) {
            CrashReporter.recordException(this.logTag, e);
        }
    }

    @Override
    int getPlayerMode() {
        return 3;
    }

    /**
     * Sends the move only when the turn has passed to player 1, that is, after a local move. The
     * counters and indicators are then updated while the send is still running.
     */
    @Override
    void onMoveApplied(final Move move) {
        if (this.gameLogic.getCurrentPlayer() == 1) {
            this.submitMoveAsync(move);
        }
        this.setColoredCount((TextView)this.findViewById(DrawableIds.textview_candy_player_name), this.playerOneName, this.gameLogic.getPlayerOneRemaining());
        this.setColoredCount((TextView)this.findViewById(DrawableIds.textview_toffee_player_name), this.playerTwoName, this.gameLogic.getPlayerTwoScore());
        if (this.gameLogic.getResult() == GameResult.IN_PROCESS) {
            if (this.gameLogic.getCurrentPlayer() == 0) {
                // The toast appears only when the move took a piece and isCapturing still holds.
                // The message text differs by which player moves next.
                if (move.getPositionOfTakenPiece() != -1 && this.gameLogic.isCapturing()) {
                    Toast.makeText(this, this.getResources().getString(StringIds.bt_you_can_fly), Toast.LENGTH_LONG).show();
                }
                this.showPlayerOneTurn();
            }
            else {
                if (move.getPositionOfTakenPiece() != -1 && this.gameLogic.isCapturing()) {
                    Toast.makeText(this, this.getResources().getString(StringIds.bt_opponent_can_fly), Toast.LENGTH_LONG).show();
                }
                this.showPlayerTwoTurn();
            }
        }
        else {
            // Any result other than IN_PROCESS is treated as the end of the game and builds the
            // end-game panel.
            this.showEndGameView();
        }
    }

    /**
     * Always returns true so the board keeps receiving the move and up events of the same gesture.
     * A down either adds a position to take, applies a one-position move, or picks up a piece. A
     * move drags the picked piece, and an up tries to drop it.
     */
    @Override
    public boolean onTouchBoard(final MotionEvent event) {
        // Only the local player (0) handles touches; actions: 0 = down, 1 = up, 2 = move
        if (this.awaitingRemoval && this.gameLogic.getCurrentPlayer() != 1) {
            switch (event.getAction()) {
                case 1: {
                    // The piece is snapped back to its origin before the drop is checked, and
                    // applyMove moves it only when the drop is legal. For example, a drag from 3
                    // that ends nearest 4 applies Move(3,4) if it is legal, and otherwise leaves
                    // the piece at 3. The selection is cleared either way.
                    if (this.selectedPosition != -1) {
                        this.positionPieceAt(this.selectedPosition);
                        this.gameLogic.clearHints();
                        final int pos = this.gameLogic.findNearestPosition(event.getX(), event.getY());
                        if (pos != -1 && this.gameLogic.isLegalMove(new Move(this.selectedPosition, pos))) {
                            this.selectedMove = new Move(this.selectedPosition, pos);
                            this.playMove(this.selectedMove);
                        }
                        this.selectedPosition = -1;
                        break;
                    }
                    // A plain tap with nothing selected and no move made yet shows a toast when
                    // player 0 has no legal moves.
                    if (this.gameLogic.getCurrentPlayer() == 0 && this.gameLogic.getLegalMoveCount() == 0 && this.selectedMove == null) {
                        Toast.makeText(this, this.getResources().getString(StringIds.no_valid_move), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.selectedPosition != -1) {
                        this.dragPiece(event, this.selectedPosition);
                        break;
                    }
                    break;
                }
                case 0: {
                    // Each down drops any earlier selection. A down that is not near any position
                    // ends handling at once.
                    this.selectedPosition = -1;
                    final int pos = this.gameLogic.findNearestPosition(event.getX(), event.getY());
                    if (pos == -1) {
                        return true;
                    }
                    // For example, after Move(3,4) was applied and not yet cleared, a tap at 10
                    // checks Move(3,4,10) and animates the take if it is allowed. A tap that is
                    // not allowed is ignored.
                    if (this.selectedMove != null) {
                        if (this.gameLogic.isMoveAllowed(new Move(this.selectedMove.getFromPosition(), this.selectedMove.getToPosition(), pos))) {
                            this.selectedMove = new Move(this.selectedMove.getFromPosition(), this.selectedMove.getToPosition(), pos);
                            this.animateTake(this.selectedMove);
                            break;
                        }
                        break;
                    }
                    else if (this.gameLogic.isLegalMove(new Move(pos))) {
                        this.selectedMove = new Move(pos);
                        this.playMove(this.selectedMove);
                        break;
                    }
                    else if (this.gameLogic.canPlaceStone(pos)) {
                        this.selectedPosition = pos;
                        this.gameLogic.showNextHints(pos);
                        break;
                    }
                    break;
                }
            }
        }
        return true;
    }

    /**
     * A visibility of 0 is View.VISIBLE, so back is ignored while that view shows or while
     * isOverlayVisible holds. After a finished game with the panel hidden, back brings the panel
     * back. An open overlay is closed. Otherwise back asks to leave through reason 7.
     */
    @Override
    public void onBackPressed() {
        if (isOverlayVisible() || this.findViewById(DrawableIds.settings_overlay).getVisibility() == 0) {
            return;
        }
        if (this.gameLogic != null && this.gameLogic.getResult().isGameFinished() && this.panelVisible && this.cachedView != null) {
            this.showBottomPanel(this.cachedView);
            return;
        }
        if (this.overlayContainer.getVisibility() == View.VISIBLE) {
            this.hideOverlayContainer();
        }
        else {
            this.showGameOver(7);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // 1 is SCREEN_ORIENTATION_PORTRAIT, requested before super.onCreate.
        this.setRequestedOrientation(1);
        super.onCreate(savedInstanceState);
        this.logTag = "BluetoothGamePlayActivity";
        this.findViewById(DrawableIds.button_close).setOnClickListener(view -> this.onBackButtonClicked(view));
        this.findViewById(DrawableIds.how_to_play_button).setVisibility(View.GONE);
        this.findViewById(DrawableIds.menu_button).setVisibility(View.GONE);
        Analytics.logScreen("Bluetooth");
        this.playerOneName = this.getResources().getString(StringIds.you);
        // Read from the launching intent. This name is also passed to the BluetoothGameBoard and
        // shown in the blocked-win message.
        this.playerTwoName = this.getIntent().getStringExtra("player_two_name");
    }

    /**
     * Builds the board from the shared session, the mode preference and the "first_turn" extra,
     * which defaults to 0. With no session, the connection dialog opens instead of the start
     * panel, and no game is started.
     */
    @Override
    public void layoutBoard() {
        this.gameLogic = new BluetoothGameBoard(AppState.bluetoothSocket, GameModePrefs.getMorrisMode(this), this.getIntent().getIntExtra("first_turn", 0), this, (ConstraintLayout)this.findViewById(DrawableIds.layout_rules_and_score), this.playerTwoName);
        final FrameLayout boardContainer = (FrameLayout)this.findViewById(DrawableIds.board_container);
        boardContainer.addView(new BoardView(this.gameLogic, this));
        this.gameLogic.initBoardViews();
        if (AppState.bluetoothSocket == null) {
            this.showGameOver(6);
        }
        else {
            this.showGameResultPanel();
        }
    }

    /**
     * Hides the in-game controls and builds the end-game panel. The panel is kept in cachedView so
     * that View board, back and close can hide and show it again later. PLAYER_TWO_BLOCKED and
     * PLAYER_ONE_WIN are shown as a win. PLAYER_ONE_BLOCKED and every other result are shown as a
     * loss.
     */
    public void showEndGameView() {
        try {
            // saved to the career, as the other modes' end-game panels do
            this.gameLogic.recordScore();
            this.findViewById(DrawableIds.button_close).setVisibility(View.INVISIBLE);
            this.findViewById(DrawableIds.menu_button).setVisibility(View.INVISIBLE);
            this.findViewById(DrawableIds.game_info_panel).setVisibility(View.GONE);
            this.findViewById(DrawableIds.how_to_play_button).setVisibility(View.GONE);
            this.findViewById(DrawableIds.game_footer).setVisibility(View.GONE);
            this.cachedView = this.getLayoutInflater().inflate(LayoutIds.layout_game_result, this.overlayContainer, false);
            final TextView title = (TextView)this.cachedView.findViewById(DrawableIds.result_title);
            final TextView msg = (TextView)this.cachedView.findViewById(DrawableIds.result_message);
            final TextView negativeButton = (TextView)this.cachedView.findViewById(DrawableIds.result_points);
            final TextView positiveButton = (TextView)this.cachedView.findViewById(DrawableIds.result_play_again);
            final TextView neutralButton = (TextView)this.cachedView.findViewById(DrawableIds.result_note);
            final TextView reviewButton = (TextView)this.cachedView.findViewById(DrawableIds.result_review);
            final TextView viewBoardButton = (TextView)this.cachedView.findViewById(DrawableIds.result_view_board);
            final TextView saveButton = (TextView)this.cachedView.findViewById(DrawableIds.result_save_game);
            AppUtils.applyBoldFontToTextView(title, this);
            AppUtils.applyBoldFontToTextView(msg, this);
            AppUtils.applyBoldFontToTextView(negativeButton, this);
            AppUtils.applyBoldFontToTextView(positiveButton, this);
            AppUtils.applyBoldFontToTextView(neutralButton, this);
            AppUtils.applyBoldFontToTextView(reviewButton, this);
            AppUtils.applyBoldFontToTextView(viewBoardButton, this);
            AppUtils.applyBoldFontToTextView(saveButton, this);
            neutralButton.setVisibility(View.VISIBLE);
            reviewButton.setVisibility(View.VISIBLE);
            viewBoardButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            this.cachedView.findViewById(DrawableIds.result_optional_view).setVisibility(View.GONE);
            final ImageView resultIcon = (ImageView)this.cachedView.findViewById(DrawableIds.result_image);
            resultIcon.setVisibility(View.INVISIBLE);
            positiveButton.setText(this.getResources().getString(StringIds.play_again));
            positiveButton.setOnClickListener(clicked -> this.onPlayAgainClicked(clicked));
            viewBoardButton.setOnClickListener(clicked -> this.onViewBoardClicked(clicked));
            reviewButton.setOnClickListener(clicked -> this.onReviewClicked(clicked));
            saveButton.setOnClickListener(clicked -> this.onSaveClicked(saveButton, clicked));
            if (this.gameLogic.getResult() == GameResult.PLAYER_TWO_BLOCKED) {
                resultIcon.setImageDrawable(this.getResources().getDrawable(DimenIds.ic_won));
                AppUtils.playSound(SoundType.WIN_GAME);
                title.setText(this.getResources().getString(StringIds.you_won));
                msg.setText(this.playerTwoName + " " + this.getResources().getString(StringIds.is_blocked));
            }
            else if (this.gameLogic.getResult() == GameResult.PLAYER_ONE_BLOCKED) {
                resultIcon.setImageDrawable(this.getResources().getDrawable(DimenIds.ic_lost));
                AppUtils.playSound(SoundType.LOOSE_GAME);
                title.setText(this.getResources().getString(StringIds.you_lost));
                msg.setText(this.getResources().getString(StringIds.you_are_blocked));
            }
            else if (this.gameLogic.getResult() == GameResult.PLAYER_ONE_WIN) {
                AppUtils.playSound(SoundType.WIN_GAME);
                resultIcon.setImageDrawable(this.getResources().getDrawable(DimenIds.ic_won));
                title.setText(this.getResources().getString(StringIds.you_won));
                // The scores follow the text. For example, player one 9 and player two 6 gives the
                // text followed by " 9:6".
                msg.setText(this.getResources().getString(StringIds.score_label) + " " + this.gameLogic.getPlayerOneScore() + ":" + this.gameLogic.getPlayerTwoScore());
            }
            else {
                AppUtils.playSound(SoundType.LOOSE_GAME);
                resultIcon.setImageDrawable(this.getResources().getDrawable(DimenIds.ic_lost));
                title.setText(this.getResources().getString(StringIds.you_lost));
                msg.setText(this.getResources().getString(StringIds.score_label) + " " + this.gameLogic.getPlayerTwoScore() + ":" + this.gameLogic.getPlayerOneScore());
            }
            this.overlayContainer.addView(this.cachedView);
            this.overlayContainer.setVisibility(View.VISIBLE);
            // This element is hidden here and revealed 200 ms later by playResultAnimation, after
            // the panel has been attached.
            this.cachedView.findViewById(DrawableIds.result_sheet).setVisibility(View.INVISIBLE);
            this.cachedView.postDelayed(() -> this.playResultAnimation(resultIcon), 200L);
            resultIcon.setVisibility(View.VISIBLE);
            final View viewClose = this.cachedView.findViewById(DrawableIds.result_close);
            viewClose.setOnClickListener(clicked -> this.onBluetoothCloseClicked(clicked));
        }
        catch (Exception e) {
            CrashReporter.recordException(this.logTag, e);
        }
    }
}
