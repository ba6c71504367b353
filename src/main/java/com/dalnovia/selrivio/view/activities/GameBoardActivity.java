/*
 * Abstract activity base for a board-game screen. It locks the screen to portrait, keeps the
 * screen awake, requests ads, and animates live moves, captures and step-through review of the
 * move history, while all board state lives in gameLogic. Live moves enter through playMove, which
 * picks animateMove or animatePlace from the current player and player mode; each path ends either
 * by committing with gameLogic.applyMove and onMoveApplied or by moving on to capture handling.
 * The review arrows step back through onPlayerPlaceClick and forward through onPlayerMoveClick;
 * the animating flag blocks overlapping steps until refreshBoard clears it. At game end the result
 * is stored, an ad is shown, and showGameOver follows.
 */
package com.dalnovia.selrivio.view.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.board.GameBoardApi;
import app.res.BoolIds;
import app.res.ColorIds;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.util.AppUtils;
import app.util.CrashReporter;
import com.selrivio.sdk.SDKResources;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.MoveData;
import com.dalnovia.selrivio.model.SoundType;
import com.dalnovia.selrivio.view.util.PieceView;
import app.nativead.NativeAdViewHolder;
import app.ads.manager.Settings;

/**
 * gameLogic is never assigned in this class, so a subclass must set it before startGame, playMove
 * or the review buttons run, since every animation path dereferences it. Subclasses also supply
 * the board layout, touch handling and end-of-game screen.
 */
public abstract class GameBoardActivity extends BaseGameActivity {

    String playerOneName;
    String playerTwoName;
    ViewGroup overlayContainer;                        //  overlay layer
    View overlayView;                                  //  inflated overlay view
    ViewGroup pieceContainer;                          //  layer for animating pieces (above board)
    ViewGroup boardContainer;                          //  container holding the board stones
    GameBoardApi gameLogic;                               //  board logic owner
    String logTag = "";                                //  tag used for crash reporting
    boolean adsRemoved = false;                        //  hides the native ad when set
    /**
     * Holds the result passed to onGameFinished so the ad callbacks, which take no arguments, can
     * forward it to showGameOver; -1 until a game ends.
     */
    int finalResult = -1;                              //  pending game-end result while ad is shown
    boolean panelVisible = false;
    /**
     * Set by the review click handlers before a step starts and cleared when refreshBoard runs at
     * the end of that step, or at once when no move exists, so a second tap during a step is
     * ignored.
     */
    boolean animating = false;                         //  guard to prevent overlapping animations
    /**
     * Set by animatePlace when canMoveFromTo reports true, and cleared at the start of every
     * playMove.
     */
    boolean awaitingRemoval;                           //  true while waiting for player to pick capture target
    View cachedView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate and before the content view is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_game_board);
        pieceContainer = findViewById(DrawableIds.layout_rules_and_score);
        boardContainer = findViewById(DrawableIds.board_container);
        overlayContainer = findViewById(DrawableIds.overlay_container);
        // Board geometry needs a measured width, which is still 0 during onCreate; posting
        // waitForLayout defers layoutBoard until the container has been laid out.
        boardContainer.post(this::waitForLayout);
        // Read once at creation, and before inflateOverlay, which hides the native ad view based
        // on this value.
        adsRemoved = Settings.INSTANCE.isRemoveAdsPurchased();
        AppUtils.applyBoldFontToTextView(findViewById(DrawableIds.textview_candy_player_name), this);
        AppUtils.applyBoldFontToTextView(findViewById(DrawableIds.textview_toffee_player_name), this);
        AppUtils.applyBoldFontToTextView(findViewById(DrawableIds.move_counter), this);
        AppUtils.applyBoldFontToTextView(findViewById(DrawableIds.game_footer), this);
        AppUtils.applyBoldFontToEditText(findViewById(DrawableIds.chat_input), this);
        AppUtils.applyBoldFontToTextView(findViewById(DrawableIds.review_counter), this);
        // Ad requests start here, and the overlay is inflated only after adsRemoved has been read
        // above.
        setupViews();
        inflateOverlay();
        keepScreenOn();
    }

    @Override
    public void onDestroy() {
        // Clears the keep-screen-on window flag before the activity is torn down.
        allowScreenSleep();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume, not only in onCreate.
        keepScreenOn();
    }

    @Override
    public View getOverlayView() { return findViewById(DrawableIds.base_overlay); }

    /**
     * Called only by waitForLayout, once the board container reports a width above 0.
     */
    abstract void layoutBoard();

    public abstract boolean onTouchBoard(MotionEvent event);

    /**
     * Both ad paths lead to the same call; the stored finalResult carries the outcome because
     * these callbacks receive no arguments.
     */
    private void resumeAfterAd() { showGameOver(finalResult); }

    private void resumeAfterFinish() { showGameOver(finalResult); }

    /**
     * Last step of a live capture started by animateRemoval: drops the placeholder PieceView,
     * commits the move in gameLogic, then notifies the subclass. applyMove runs before
     * onMoveApplied, so the hook sees the updated state.
     */
    private void finishRemoval(View piece, Move move) {
        boardContainer.removeView(piece);
        gameLogic.applyMove(move);
        onMoveApplied(move);
    }

    /**
     * Called right after gameLogic.applyMove on each live commit path: animatePlace,
     * PlaceAnimationListener, animateMove's completeMove, finishRemoval and fadeOutAndApply.
     */
    abstract void onMoveApplied(Move move);

    /**
     * Replay counterpart of finishRemoval: it re-applies the recorded move with redoMove, and
     * refreshBoard then updates the review controls and releases the animating guard.
     */
    private void finishRemovalData(View piece, MoveData moveData) {
        boardContainer.removeView(piece);
        gameLogic.redoMove(moveData);
        refreshBoard();
    }

    /**
     * Second stage of stepping back over a capture. The placeholder is removed and a real stone is
     * restored at the captured square for the opposite side (mover 0 gives 1, any other mover
     * gives 0). After 500 ms, animatePlacement takes back the capturing move itself.
     */
    private void finishPlacementFlight(View fromView, MoveData mv) {
        boardContainer.removeView(fromView);
        gameLogic.placeStone(mv.buildMove().getPositionOfTakenPiece(), gameLogic.createStoneView(boardContainer, mv.getMover() == 0 ? 1 : 0));
        boardContainer.postDelayed(() -> replayPlacement(mv), 500);
    }

    private void replayPlacement(MoveData md) { animatePlacement(md); }

    /**
     * Empty listener installed on the overlay container by showOverlay; a view with a click
     * listener is clickable and consumes taps, so they do not reach the board underneath.
     */
    private static void ignoreClick(View v) { }

    /**
     * Review "previous" handler. It does nothing while a step is running or when getMoveNumber is
     * below 1. If the previous move captured, the captured stone is restored first through
     * startFlyingPiece; otherwise animatePlacement undoes the move directly.
     */
    private void onPlayerPlaceClick(View view) {
        if (animating || gameLogic.getMoveNumber() < 1) return;
        animating = true;
        MoveData mv = gameLogic.getPreviousMove();
        // A null previous move releases the guard at once; otherwise both arrows would stay
        // locked.
        if (mv != null) {
            gameLogic.removeSelection();
            if (mv.getPositionOfTakenPiece() != -1) {
                startFlyingPiece(mv);
            } else {
                animatePlacement(mv);
            }
        } else animating = false;
    }

    /**
     * Review "next" handler. It does nothing while animating or when the move number has reached
     * the move count, e.g. at 5 / 5. Otherwise it replays the next recorded move through
     * animatePlacementData, which ends in refreshBoard.
     */
    private void onPlayerMoveClick(View view) {
        if (animating || gameLogic.getMoveNumber() >= gameLogic.getMoveCount()) return;
        animating = true;
        MoveData mv = gameLogic.getNextMove();
        if (mv != null) {
            animatePlacementData(mv);
        } else animating = false;
    }

    /**
     * Puts a placeholder PieceView on the captured square's coordinates and, after 300 ms, lets
     * finishPlacementFlight replace it with a real stone.
     */
    private void startFlyingPiece(MoveData m) {
        final PieceView fromView = new PieceView(this, gameLogic.getStone(m.buildMove().getPositionOfTakenPiece()).x,
                gameLogic.getStone(m.buildMove().getPositionOfTakenPiece()).y, getResources().getDimension(BoolIds.piece_size));
        fromView.draw(new Canvas());
        fromView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        boardContainer.addView(fromView);
        boardContainer.postDelayed(() -> finishPlacementFlight(fromView, m), 300);
    }

    // Steps one move back in the history, moving the piece back to where it came from.
    private void animatePlacement(final MoveData m) {
        final Move move = m.buildMove();
        // A fromPosition of -1 marks a placement from a player's hand rather than a slide between
        // two squares; each branch reverses its own kind of move.
        if (move.getFromPosition() == -1) {
            // A stone view is created if none is registered at the destination, so the reverse
            // flight always has a view to animate.
            if (gameLogic.getStoneView(move.getToPosition()) == null) {
                gameLogic.placeStone(move.getToPosition(), gameLogic.createStoneView(boardContainer, m.getMover()));
            }
            final View piece = gameLogic.getStoneView(move.getToPosition());
            // The view is unregistered from the board and added to pieceContainer so it can fly
            // above the board to the hand view.
            gameLogic.removeStone(move.getToPosition());
            pieceContainer.addView(piece);
            // Start point is the board offset plus the stone point minus half the piece size,
            // giving the top-left corner; e.g. board x 40, stone x 200 and size 60 give 40 + 200 −
            // 30 = 210.
            float dx = boardContainer.getX() + gameLogic.getStone(move.getToPosition()).x - getResources().getDimension(BoolIds.piece_size) / 2;
            float dy = boardContainer.getY() + gameLogic.getStone(move.getToPosition()).y - getResources().getDimension(BoolIds.piece_size) / 2;
            piece.setTranslationX(dx);
            piece.setTranslationY(dy);
            int[] toPos = new int[2];
            final View reserve = gameLogic.getHandView(m.getMover());
            reserve.getLocationOnScreen(toPos);
            // The target is the hand view's screen position shifted by a quarter piece, because
            // the piece ends at half scale around its centre; a hand at (500, 900) with size 60
            // gives (485, 885).
            float tx = toPos[0] - getResources().getDimension(BoolIds.piece_size) / 4;
            float ty = toPos[1] - getResources().getDimension(BoolIds.piece_size) / 4;
            AnimatorSet set;
            ObjectAnimator y, x, h2;
            set = new AnimatorSet();
            y = ObjectAnimator.ofFloat(piece, "translationY",
                    new float[]{dy, ty});
            x = ObjectAnimator.ofFloat(piece, "translationX",
                    new float[]{dx, tx});
            h2 = ObjectAnimator.ofFloat(piece, "scaleY",
                    new float[]{1f, 0.5f});
            // Position and both scales run together for 300 ms, so the piece shrinks to half size
            // as it travels.
            set.playTogether(x, y, ObjectAnimator.ofFloat(piece, "scaleX", new float[]{1f, 0.5f}), h2);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only after the flight ends is the hand shown, the flying view removed and
                    // the state rolled back with undoMove; refreshBoard then updates the controls
                    // and clears animating.
                    reserve.setVisibility(View.VISIBLE);
                    pieceContainer.removeView(piece);
                    gameLogic.undoMove(m);
                    refreshBoard();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            set.setDuration(300);
            set.start();
        } else {
            // Slide case. A PieceView is drawn at the origin square and animated from the
            // destination offset back to zero, so it appears to travel from toPosition back to
            // fromPosition over 900 ms. E.g. for from x 100 and to x 300, it starts at +200 and
            // ends at 0.
            final PieceView piece = new PieceView(this, gameLogic.getStone(move.getFromPosition()).x,
                    gameLogic.getStone(move.getFromPosition()).y, getResources().getDimension(BoolIds.piece_size));
            piece.draw(new Canvas());
            piece.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            boardContainer.addView(piece);
            Animation slide = new TranslateAnimation(
                    gameLogic.getStone(move.getToPosition()).x - gameLogic.getStone(move.getFromPosition()).x,
                    (float) 0.0, gameLogic.getStone(move.getToPosition()).y - gameLogic.getStone(move.getFromPosition()).y,
                    (float) 0.0);
            slide.setDuration(900);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The destination stone is removed when the slide begins, so only the moving
                    // copy is visible.
                    gameLogic.removeStone(move.getToPosition());
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The origin square gets a fresh stone for the mover before undoMove reverts
                    // the logical state.
                    boardContainer.removeView(piece);
                    gameLogic.placeStone(move.getFromPosition(), gameLogic.createStoneView(boardContainer, m.getMover()));
                    gameLogic.undoMove(m);
                    refreshBoard();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            piece.startAnimation(slide);
        }
    }

    /**
     * Syncs the review UI with gameLogic. Each arrow is visible only while a previous or next move
     * exists, and the counter reads e.g. "3 / 10". Every completed review step ends here, which is
     * what releases the animating guard.
     */
    private void refreshBoard() {
        if (gameLogic.getPreviousMove() != null) findViewById(DrawableIds.review_prev).setVisibility(View.VISIBLE);
        else findViewById(DrawableIds.review_prev).setVisibility(View.INVISIBLE);
        if (gameLogic.getNextMove() != null) findViewById(DrawableIds.review_next).setVisibility(View.VISIBLE);
        else findViewById(DrawableIds.review_next).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(DrawableIds.flag_player_toffee)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(DrawableIds.flag_player_candy)).setVisibility(View.VISIBLE);
        // Mover 0 highlights the candy flag; any other mover highlights the toffee flag.
        if (gameLogic.getCurrentMover() == 0) {
            ((ImageView) findViewById(DrawableIds.flag_player_candy)).setImageDrawable(getResources().getDrawable(DimenIds.turn_active));
            ((ImageView) findViewById(DrawableIds.flag_player_toffee)).setImageDrawable(getResources().getDrawable(DimenIds.turn_inactive));
        } else {
            ((ImageView) findViewById(DrawableIds.flag_player_candy)).setImageDrawable(getResources().getDrawable(DimenIds.turn_inactive));
            ((ImageView) findViewById(DrawableIds.flag_player_toffee)).setImageDrawable(getResources().getDrawable(DimenIds.turn_active));
        }
        ((TextView) findViewById(DrawableIds.review_counter)).setText(gameLogic.getMoveNumber() + " / " + gameLogic.getMoveCount());
        animating = false;
    }

    /**
     * Forward replay of one recorded move. It mirrors the live animations but commits with
     * gameLogic.redoMove and refreshBoard instead of applyMove and onMoveApplied. A capturing move
     * continues through animateRemovalData after a 500 ms pause, so for captures redoMove runs in
     * finishRemovalData.
     */
    private void animatePlacementData(final MoveData m) {
        if (m.getFromPosition() == -1) {
            float dx = boardContainer.getX() + gameLogic.getStone(m.getToPosition()).x - getResources().getDimension(BoolIds.piece_size) / 2;
            float dy = boardContainer.getY() + gameLogic.getStone(m.getToPosition()).y - getResources().getDimension(BoolIds.piece_size) / 2;
            // Index 0 of this array is used as the start x and index 1 as the start y of the
            // flight.
            int[] fromPos = gameLogic.getLastMoveLocation();
            final View piece = gameLogic.createView(pieceContainer);
            pieceContainer.addView(piece);
            int fx = fromPos[0], fy = fromPos[1];
            AnimatorSet set;
            ObjectAnimator y, x, w, h2;
            set = new AnimatorSet();
            y = ObjectAnimator.ofFloat(piece, "translationY",
                    new float[]{fy, dy});
            x = ObjectAnimator.ofFloat(piece, "translationX",
                    new float[]{fx, dx});
            // The piece grows from half to full size in flight, the reverse of the take-back
            // animation.
            w = ObjectAnimator.ofFloat(piece, "scaleX",
                    new float[]{0.5f, 1f});
            h2 = ObjectAnimator.ofFloat(piece, "scaleY",
                    new float[]{0.5f, 1f});
            set.playTogether(x, y, w, h2);
            set.setDuration(300);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The capture sound is delayed 50 ms; the plain placement sound plays at once.
                    if (m.getPositionOfTakenPiece() != -1)
                        boardContainer.postDelayed(() -> AppUtils.playSound(SoundType.MILL_FORMED), 50);
                    else AppUtils.playSound(SoundType.PUT_CANDY);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    pieceContainer.removeView(piece);
                    // The flown view itself becomes the board stone; it leaves pieceContainer
                    // first because an Android view can have only one parent.
                    gameLogic.placeStone(m.getToPosition(), piece);
                    gameLogic.showSelection(m.getToPosition());
                    // Without a capture the move is committed now; with one, redoMove waits until
                    // the capture animation has run.
                    if (m.getPositionOfTakenPiece() == -1) {
                        gameLogic.redoMove(m);
                        refreshBoard();
                    } else {
                        boardContainer.postDelayed(() -> startCaptureAnimation(m), 500);
                    }
                }

                private void startCaptureAnimation(MoveData mv) {
                    animateRemovalData(mv);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            set.start();
        } else {
            // Slide case. A PieceView is drawn at the destination and animated from the origin
            // offset to zero, so it appears to travel from fromPosition to toPosition over 900 ms.
            final PieceView piece = new PieceView(this, gameLogic.getStone(m.getToPosition()).x,
                    gameLogic.getStone(m.getToPosition()).y, getResources().getDimension(BoolIds.piece_size));
            piece.draw(new Canvas());
            piece.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            boardContainer.addView(piece);
            Animation move = new TranslateAnimation(
                    gameLogic.getStone(m.getFromPosition()).x - gameLogic.getStone(m.getToPosition()).x,
                    (float) 0.0, gameLogic.getStone(m.getFromPosition()).y - gameLogic.getStone(m.getToPosition()).y,
                    (float) 0.0);
            move.setDuration(900);
            move.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (m.getPositionOfTakenPiece() != -1)
                        boardContainer.postDelayed(() -> AppUtils.playSound(SoundType.MILL_FORMED), 300);
                    else AppUtils.playSound(SoundType.SCROLL_CANDY);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The origin stone is removed when the slide ends; the destination stone
                    // replaces the moving copy 200 ms later.
                    gameLogic.removeStone(m.getFromPosition());
                    boardContainer.postDelayed(() -> completeRemovalData(piece, m), 200);
                }

                private void completeRemovalData(View v, MoveData mv) {
                    boardContainer.removeView(v);
                    gameLogic.placeStone(mv.getToPosition(), gameLogic.createView(boardContainer));
                    gameLogic.showSelection(mv.getToPosition());
                    // A capture adds another 500 ms pause before the captured stone is removed;
                    // otherwise the replay step finishes here.
                    if (mv.getPositionOfTakenPiece() != -1) {
                        boardContainer.postDelayed(() -> startCaptureAnimation(mv), 500);
                    } else {
                        gameLogic.redoMove(mv);
                        refreshBoard();
                    }
                }

                private void startCaptureAnimation(MoveData mv) {
                    animateRemovalData(mv);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            piece.startAnimation(move);
        }
    }

    /**
     * Live capture for the path chosen in animateTake. The taken stone is unregistered at once, a
     * placeholder PieceView stands on its square for 500 ms, and then finishRemoval commits the
     * move.
     */
    private void animateRemoval(Move m) {
        gameLogic.clearHints();
        AppUtils.playSound(SoundType.EAT_CANDY);
        gameLogic.removeStone(m.getPositionOfTakenPiece());
        final PieceView piece = new PieceView(this, gameLogic.getStone(m.getPositionOfTakenPiece()).x,
                gameLogic.getStone(m.getPositionOfTakenPiece()).y, getResources().getDimension(BoolIds.piece_size));
        piece.draw(new Canvas());
        piece.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        boardContainer.addView(piece);
        boardContainer.postDelayed(() -> finishRemoval(piece, m), 500);
    }

    /**
     * Same sequence as animateRemoval, but it ends in finishRemovalData, which uses redoMove and
     * refreshBoard so the review guard is released.
     */
    private void animateRemovalData(MoveData m) {
        gameLogic.clearHints();
        AppUtils.playSound(SoundType.EAT_CANDY);
        gameLogic.removeStone(m.getPositionOfTakenPiece());
        final PieceView piece = new PieceView(this, gameLogic.getStone(m.getPositionOfTakenPiece()).x,
                gameLogic.getStone(m.getPositionOfTakenPiece()).y, getResources().getDimension(BoolIds.piece_size));
        piece.draw(new Canvas());
        piece.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        boardContainer.addView(piece);
        boardContainer.postDelayed(() -> finishRemovalData(piece, m), 500);
    }

    /**
     * Live move for the playMove branch where getCurrentPlayer is nonzero and the player mode is
     * not 2. Hand placements fly in from getLastMoveLocation, and slides run a 900 ms
     * TranslateAnimation. A capturing move is shown first, and animateTake then removes the taken
     * stone 500 ms later.
     */
    private void animateMove(Move m) {
        if (m.getFromPosition() == -1) {
            float dx = boardContainer.getX() + gameLogic.getStone(m.getToPosition()).x - getResources().getDimension(BoolIds.piece_size) / 2;
            float dy = boardContainer.getY() + gameLogic.getStone(m.getToPosition()).y - getResources().getDimension(BoolIds.piece_size) / 2;
            // Unlike animatePlace and animatePlacementData, this path calls logMove before reading
            // getLastMoveLocation.
            gameLogic.logMove(m);
            int[] fromPos = gameLogic.getLastMoveLocation();
            AnimatorSet set;
            ObjectAnimator y, x, w, h2;
            final View piece = gameLogic.createView(pieceContainer);
            pieceContainer.addView(piece);
            int fx = fromPos[0], fy = fromPos[1];
            set = new AnimatorSet();
            y = ObjectAnimator.ofFloat(piece, "translationY",
                    new float[]{fy, dy});
            x = ObjectAnimator.ofFloat(piece, "translationX",
                    new float[]{fx, dx});
            w = ObjectAnimator.ofFloat(piece, "scaleX",
                    new float[]{0.5f, 1f});
            h2 = ObjectAnimator.ofFloat(piece, "scaleY",
                    new float[]{0.5f, 1f});
            set.playTogether(x, y, w, h2);
            set.setDuration(300);
            // The end of the flight, including the commit or the capture follow-up, is handled by
            // PlaceAnimationListener.
            set.addListener(new PlaceAnimationListener(this, m, piece));
            set.start();
        } else {
            final PieceView piece = new PieceView(this, gameLogic.getStone(m.getToPosition()).x,
                    gameLogic.getStone(m.getToPosition()).y, getResources().getDimension(BoolIds.piece_size));
            piece.draw(new Canvas());
            piece.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            boardContainer.addView(piece);
            Animation move = new TranslateAnimation(
                    gameLogic.getStone(m.getFromPosition()).x - gameLogic.getStone(m.getToPosition()).x,
                    (float) 0.0, gameLogic.getStone(m.getFromPosition()).y - gameLogic.getStone(m.getToPosition()).y,
                    (float) 0.0);
            move.setDuration(900);
            move.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (m.getPositionOfTakenPiece() != -1)
                        boardContainer.postDelayed(() -> AppUtils.playSound(SoundType.MILL_FORMED), 300);
                    else AppUtils.playSound(SoundType.SCROLL_CANDY);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    gameLogic.removeStone(m.getFromPosition());
                    // The destination stone appears 200 ms after the slide ends.
                    boardContainer.postDelayed(() -> completeMove(piece, m), 200);
                }

                private void completeMove(View v, Move mv) {
                    boardContainer.removeView(v);
                    gameLogic.placeStone(mv.getToPosition(), gameLogic.createView(boardContainer));
                    // With a capture, hints and selection are shown and the commit waits for
                    // animateTake; otherwise the move is committed immediately.
                    if (mv.getPositionOfTakenPiece() != -1) {
                        gameLogic.showCaptureHints();
                        gameLogic.showSelection(mv.getToPosition());
                        boardContainer.postDelayed(() -> takeAgain(mv), 500);
                    } else {
                        gameLogic.showSelection(mv.getToPosition());
                        gameLogic.applyMove(mv);
                        onMoveApplied(mv);
                    }
                }

                private void takeAgain(Move mv) { animateTake(mv); }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            piece.startAnimation(move);
        }
    }

    /**
     * Capture for the other branch of animateTake. The taken stone's own view fades out in 50 ms;
     * then it is removed, the destination is selected and the move is committed. A stone view must
     * exist at getPositionOfTakenPiece, because startAnimation is called on it directly.
     */
    private void fadeOutAndApply(Move m) {
        gameLogic.clearHints();
        final Animation anim = new AlphaAnimation(1, 0);
        anim.setDuration(50);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) { AppUtils.playSound(SoundType.EAT_CANDY); }
            public void onAnimationEnd(Animation animation) {
                gameLogic.removeStone(m.getPositionOfTakenPiece());
                gameLogic.showSelection(m.getToPosition());
                gameLogic.applyMove(m);
                onMoveApplied(m);
            }
            public void onAnimationRepeat(Animation animation) { }
        });
        gameLogic.getStoneView(m.getPositionOfTakenPiece()).startAnimation(anim);
    }

    /**
     * Live move for the playMove branch where getCurrentPlayer is 0 or the player mode is 2.
     * canMoveFromTo is evaluated once up front as full, and full decides both the sound and
     * whether the move is committed. Here a slide has no TranslateAnimation: stones are swapped
     * immediately.
     */
    private void animatePlace(Move m) {
        boolean full = gameLogic.canMoveFromTo(m.getFromPosition(), m.getToPosition());
        if (m.getFromPosition() == -1) {
            float dx = boardContainer.getX() + gameLogic.getStone(m.getToPosition()).x - getResources().getDimension(BoolIds.piece_size) / 2;
            float dy = boardContainer.getY() + gameLogic.getStone(m.getToPosition()).y - getResources().getDimension(BoolIds.piece_size) / 2;
            int[] fromPos = gameLogic.getLastMoveLocation();
            AnimatorSet set;
            ObjectAnimator y, x, w, h2;
            final View piece = gameLogic.createView(pieceContainer);
            pieceContainer.addView(piece);
            int fx = fromPos[0], fy = fromPos[1];
            set = new AnimatorSet();
            y = ObjectAnimator.ofFloat(piece, "translationY",
                    new float[]{fy, dy});
            x = ObjectAnimator.ofFloat(piece, "translationX",
                    new float[]{fx, dx});
            w = ObjectAnimator.ofFloat(piece, "scaleX",
                    new float[]{0.5f, 1f});
            h2 = ObjectAnimator.ofFloat(piece, "scaleY",
                    new float[]{0.5f, 1f});
            set.playTogether(x, y, w, h2);
            set.setDuration(300);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (full) AppUtils.playSound(SoundType.MILL_FORMED);
                    else AppUtils.playSound(SoundType.PUT_CANDY);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    pieceContainer.removeView(piece);
                    gameLogic.placeStone(m.getToPosition(), piece);
                    // When full is true, the stone is placed but applyMove and onMoveApplied are
                    // not called, so the move is left uncommitted and awaitingRemoval is raised.
                    if (full) { gameLogic.showCaptureHints(); awaitingRemoval = true; }
                    else { gameLogic.showSelection(m.getToPosition()); gameLogic.applyMove(m); onMoveApplied(m); }
                }
                @Override public void onAnimationCancel(Animator animation) { }
                @Override public void onAnimationRepeat(Animator animation) { }
            });
            set.start();
        } else {
            // Slide case: it plays the sound, then moves the stone instantly from the origin to
            // the destination, using the same full rule as the placement branch.
            if (full) { AppUtils.playSound(SoundType.MILL_FORMED); }
            else { AppUtils.playSound(SoundType.SCROLL_CANDY); }
            gameLogic.removeStone(m.getFromPosition());
            gameLogic.placeStone(m.getToPosition(), gameLogic.createView(boardContainer));
            if (full) { gameLogic.showCaptureHints(); awaitingRemoval = true; }
            else { gameLogic.showSelection(m.getToPosition()); gameLogic.applyMove(m); onMoveApplied(m); }
        }
    }

    // Retries until the board has been measured.
    private void waitForLayout() { if (boardContainer.getWidth() > 0) layoutBoard(); else boardContainer.postDelayed(this::waitForLayout, 20); }

    /**
     * Requests a banner into ad_container plus the default interstitial and native ads through
     * sessionTracker.
     */
    private void setupViews() { sessionTracker.showBanner(this, findViewById(DrawableIds.ad_container)); sessionTracker.showInterstitialDefault(this); sessionTracker.showNativeDefault(); }

    /**
     * Inflated with attachToRoot false, so overlayView is built but not added to overlayContainer
     * here. When ads have been removed, the native ad view inside it is hidden.
     */
    void inflateOverlay() {
        overlayView = getLayoutInflater().inflate(LayoutIds.layout_overlay_menu, overlayContainer, false);
        if (adsRemoved) overlayView.findViewById(DrawableIds.native_ad_view).setVisibility(View.GONE);
    }

    /**
     * Empties the overlay container and hides it while keeping its space in the layout.
     */
    void hideOverlayContainer() { overlayContainer.removeAllViews(); overlayContainer.setVisibility(View.INVISIBLE); }

    /**
     * Replaces any previous overlay content with the given view and shows it. The no-op click
     * listener makes the container absorb taps around the content.
     */
    void showOverlay(View content) { hideOverlayContainer(); overlayContainer.removeAllViews(); overlayContainer.setVisibility(View.VISIBLE); overlayContainer.addView(content); overlayContainer.setOnClickListener(GameBoardActivity::ignoreClick); }

    /**
     * Slides a result panel up. It starts lowered by the height of its result_sheet and animates
     * over 400 ms to a padding_16 offset. The main close button and the review bar are hidden, and
     * the panel's own result_close appears only when the slide ends. The sheet height is read at
     * call time, so a sheet not yet laid out gives a start offset of 0.
     */
    void showBottomPanel(View bottomPanel) {
        findViewById(DrawableIds.button_close).setVisibility(View.INVISIBLE);
        overlayContainer.setVisibility(View.VISIBLE);
        overlayContainer.setBackgroundColor(getResources().getColor(ColorIds.overlay_dim));
        panelVisible = false;
        findViewById(DrawableIds.review_bar).setVisibility(View.GONE);
        bottomPanel.findViewById(DrawableIds.result_close).setVisibility(View.INVISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        bottomPanel.setTranslationY(bottomPanel.findViewById(DrawableIds.result_sheet).getHeight());
        bottomPanel.animate().translationY(getResources().getDimensionPixelSize(SDKResources.dimen.padding_16))
                .setDuration(400)
                .setListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) { }
                    @Override public void onAnimationEnd(Animator animation) { bottomPanel.findViewById(DrawableIds.result_close).setVisibility(View.VISIBLE); }
                    @Override public void onAnimationCancel(Animator animation) { }
                    @Override public void onAnimationRepeat(Animator animation) { }
                }).start();
    }

    /**
     * Reverse of showBottomPanel: it slides the panel down by its sheet height over 400 ms. Only
     * when the slide ends do the dim background clear, the close buttons return and the overlay
     * container hide.
     */
    void hideBottomPanel(View bottomPanel) {
        panelVisible = true;
        bottomPanel.setVisibility(View.VISIBLE);
        bottomPanel.setTranslationY(getResources().getDimensionPixelSize(SDKResources.dimen.padding_16));
        bottomPanel.findViewById(DrawableIds.result_close).setVisibility(View.INVISIBLE);
        bottomPanel.animate().translationY(bottomPanel.findViewById(DrawableIds.result_sheet).getHeight())
                .setDuration(400)
                .setListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) { }
                    @Override public void onAnimationEnd(Animator animation) {
                        overlayContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        bottomPanel.findViewById(DrawableIds.result_close).setVisibility(View.VISIBLE);
                        findViewById(DrawableIds.button_close).setVisibility(View.VISIBLE);
                        overlayContainer.setVisibility(View.INVISIBLE);
                    }
                    @Override public void onAnimationCancel(Animator animation) { }
                    @Override public void onAnimationRepeat(Animator animation) { }
                }).start();
    }

    /**
     * Any exception from adding the window flag is passed to CrashReporter with logTag instead of
     * being thrown.
     */
    private void keepScreenOn() { try { getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); } catch (Exception ignored) { CrashReporter.recordException(logTag, ignored); } }

    void allowScreenSleep() { getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }

    /**
     * Resets the board, shows the review bar with both arrows hidden, then lets refreshBoard set
     * the arrows from the real history and clear animating. The click listeners are attached last.
     */
    void startGame() {
        gameLogic.resetBoard();
        findViewById(DrawableIds.review_bar).setVisibility(View.VISIBLE);
        findViewById(DrawableIds.review_prev).setVisibility(View.INVISIBLE);
        findViewById(DrawableIds.review_next).setVisibility(View.INVISIBLE);
        refreshBoard();
        findViewById(DrawableIds.review_prev).setOnClickListener(this::onPlayerPlaceClick);
        findViewById(DrawableIds.review_next).setOnClickListener(this::onPlayerMoveClick);
    }

    /**
     * The result is stored first because both ad continuations call showGameOver with finalResult.
     * A loaded interstitial is shown with resumeAfterAd as its listener; otherwise an inline ad is
     * loaded into settings_overlay, with resumeAfterFinish as the callback.
     */
    void onGameFinished(final int result) {
        finalResult = result;
        if (sessionTracker.isInterstitialLoaded()) { sessionTracker.setInterstitialListener(this::resumeAfterAd); sessionTracker.showInterstitialIfReady(this); }
        else { sessionTracker.loadInlineAd(this, findViewById(DrawableIds.settings_overlay), this::resumeAfterFinish, "GameFinish"); }
    }

    /**
     * Collects the native ad's media, headline, call-to-action, icon, stars and advertiser views
     * from the given layout and passes them to sessionTracker to bind.
     */
    void bindNativeAd(View adView) {
        NativeAdView nativeAdView = adView.findViewById(DrawableIds.native_ad_view);
        sessionTracker.bindNativeAd(nativeAdView, new NativeAdViewHolder(adView.findViewById(DrawableIds.native_ad_media), adView.findViewById(DrawableIds.native_ad_headline), adView.findViewById(DrawableIds.native_ad_call_to_action), adView.findViewById(DrawableIds.native_ad_icon), adView.findViewById(DrawableIds.native_ad_stars), adView.findViewById(DrawableIds.native_ad_advertiser)));
    }

    /**
     * Colours the text from the end of the title onward. For title "Wins" and count 3 the text is
     * "Wins 3", and the span runs from index 4 to 6, covering the space and the "3".
     */
    void setColoredCount(TextView tv, String title, int count) {
        String full = title + " " + count;
        SpannableString span = new SpannableString(full); span.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.count_highlight)), title.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(span);
    }

    /**
     * Uses the event's own coordinates as the translation, with no half-piece offset, unlike
     * positionPieceAt.
     */
    void dragPiece(MotionEvent event, int piece) { gameLogic.getStoneView(piece).setTranslationX(event.getX()); gameLogic.getStoneView(piece).setTranslationY(event.getY()); }

    /**
     * Scales the target from 0 to full size on both axes over 200 ms.
     */
    void animatePopIn(View target) { AnimatorSet set = new AnimatorSet(); ObjectAnimator y = ObjectAnimator.ofFloat(target, "scaleY", new float[]{0f, 1f}); ObjectAnimator x = ObjectAnimator.ofFloat(target, "scaleX", new float[]{0f, 1f}); set.playTogether(x, y); set.setDuration(200); set.start(); }

    /**
     * Centres the stone view on its board point by subtracting half the piece size; e.g. point x
     * 200 with size 60 gives a translation of 170.
     */
    void positionPieceAt(int pos) { gameLogic.getStoneView(pos).setTranslationX(gameLogic.getStone(pos).x - getResources().getDimension(BoolIds.piece_size) / 2); gameLogic.getStoneView(pos).setTranslationY(gameLogic.getStone(pos).y - getResources().getDimension(BoolIds.piece_size) / 2); }

    /**
     * Uses the same test as playMove: for a nonzero current player outside mode 2 it shows a
     * placeholder followed by a delayed finishRemoval; otherwise the taken stone fades out in 50
     * ms.
     */
    void animateTake(Move move) {
        if (gameLogic.getCurrentPlayer() != 0 && getPlayerMode() != 2) {
            animateRemoval(move);
        } else {
            fadeOutAndApply(move);
        }
    }

    /**
     * Entry point for live moves: it clears the selection and awaitingRemoval, then routes the
     * move. E.g. current player 1 in mode 1 goes to animateMove, while current player 0, or any
     * player in mode 2, goes to animatePlace.
     */
    void playMove(Move move) {
        gameLogic.removeSelection();
        awaitingRemoval = false;
        if (gameLogic.getCurrentPlayer() != 0 && getPlayerMode() != 2) {
            animateMove(move);
        } else {
            animatePlace(move);
        }
    }

    /**
     * Invoked with finalResult once the end-of-game ad flow finishes.
     */
    abstract void showGameOver(int result);

    /**
     * Compared with 2 in playMove and animateTake to pick between the two animation styles.
     */
    abstract int getPlayerMode();

    /**
     * Listener for the hand-placement flight in animateMove. Being a static nested class, it has
     * no outer-instance reference, so it holds the activity explicitly as b.
     */
    private static class PlaceAnimationListener implements Animator.AnimatorListener {
        final Move m;
        final View p;
        final GameBoardActivity b;
        PlaceAnimationListener(GameBoardActivity b, Move m, View p) { this.m = m; this.p = p; this.b = b; }
        public void onAnimationStart(Animator animation) {
            if (m.getPositionOfTakenPiece() != -1) AppUtils.playSound(SoundType.MILL_FORMED);
            else AppUtils.playSound(SoundType.PUT_CANDY);
        }
        /**
         * The flown view becomes the board stone. A capture shows hints and hands off to
         * animateTake after 500 ms; otherwise the move is committed and onMoveApplied runs.
         */
        public void onAnimationEnd(Animator animation) {
            b.pieceContainer.removeView(p);
            b.gameLogic.placeStone(m.getToPosition(), p);
            if (m.getPositionOfTakenPiece() != -1) {
                b.gameLogic.showCaptureHints();
                b.gameLogic.showSelection(m.getToPosition());
                b.boardContainer.postDelayed(() -> b.animateTake(m), 500);
            } else {
                b.gameLogic.showSelection(m.getToPosition());
                b.gameLogic.applyMove(m);
                b.onMoveApplied(m);
            }
        }
        public void onAnimationCancel(Animator animation) { }
        public void onAnimationRepeat(Animator animation) { }
    }
}
