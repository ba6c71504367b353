/*
 * Posted by MoveAnimationListener to run the taking step, calling animateTake on the listener's
 * activity with the listener's move.
 */
package com.dalnovia.selrivio.view.activities;

class PostMoveRunnable implements Runnable {
  final MoveAnimationListener listener;

  PostMoveRunnable(MoveAnimationListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    listener.activity.animateTake(listener.move);
  }
}
