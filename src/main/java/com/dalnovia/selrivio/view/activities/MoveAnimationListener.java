/*
 * Follows one piece-move animation. At the start it plays the placing sound, or, when the move
 * takes a piece, the mill sound 50 ms later. At the end the animated view leaves the piece
 * container and is handed to the game logic at the target position; a move that takes nothing is
 * then applied at once and reported through onMoveApplied, while a taking move waits 500 ms and
 * continues in animateTake through PostMoveRunnable.
 */
package com.dalnovia.selrivio.view.activities;

import android.animation.Animator;
import android.view.View;

import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.SoundType;

import app.util.AppUtils;

class MoveAnimationListener implements Animator.AnimatorListener {
  final GameBoardActivity activity;
  final Move move;
  final View view;

  MoveAnimationListener(GameBoardActivity activity, Move move, View view) {
    this.activity = activity;
    this.move = move;
    this.view = view;
  }

  @Override
  public void onAnimationCancel(Animator ignored) {
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    activity.pieceContainer.removeView(view);
    activity.gameLogic.updatePieceView(move.getToPosition(), view);
    // A taken position of -1 means no piece is taken.
    if (move.getPositionOfTakenPiece() == -1) {
      activity.gameLogic.showSelection(move.getToPosition());
      activity.gameLogic.applyMove(move);
      activity.onMoveApplied(move);
    } else {
      activity.boardContainer.postDelayed(new PostMoveRunnable(this),
          500L);
    }
  }

  @Override
  public void onAnimationRepeat(Animator ignored) {
  }

  @Override
  public void onAnimationStart(Animator animation) {
    if (move.getPositionOfTakenPiece() != -1) {
      activity.boardContainer.postDelayed(new Runnable() {
        @Override
        public void run() {
          AppUtils.playSound(SoundType.MILL_FORMED);
        }
      }, 50L);
    } else {
      AppUtils.playSound(SoundType.PUT_CANDY);
    }
  }
}
