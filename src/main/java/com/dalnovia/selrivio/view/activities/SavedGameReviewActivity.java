/*
 * Replays a saved game on the board for viewing only, on top of GameBoardActivity. layoutBoard
 * loads the game named by the id extra, builds a ResumedGame from it and adds a BoardView;
 * startReview then resets the board, names the players and picks piece icons by whose turn comes
 * first. Board touches are consumed, pass and undo are hidden, and back or close lead to the
 * game-over handling.
 */
package com.dalnovia.selrivio.view.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import analytics.Analytics;
import app.board.BoardView;
import app.board.ResumedGame;
import com.dalnovia.selrivio.R;
import app.storage.GameStore;
import app.util.CrashReporter;

import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.SavedGame;

public class SavedGameReviewActivity extends GameBoardActivity {
  private void setDefaultPieceIcons() {
    ((ImageView) findViewById(R.id.flag_player_candy))
        .setImageDrawable(getResources().getDrawable(R.drawable.img_piece_candy));
    ((ImageView) findViewById(R.id.flag_player_toffee))
        .setImageDrawable(getResources().getDrawable(R.drawable.img_piece_toffee));
    awaitingRemoval = true;
  }

  private void setSwappedPieceIcons() {
    ((ImageView) findViewById(R.id.flag_player_candy))
        .setImageDrawable(getResources().getDrawable(R.drawable.img_piece_toffee));
    ((ImageView) findViewById(R.id.flag_player_toffee))
        .setImageDrawable(getResources().getDrawable(R.drawable.img_piece_candy));
    awaitingRemoval = true;
  }

  /**
   * Icons depend on the turn index after startGame: index 0 keeps the candy piece on player one,
   * any other index swaps the two icons.
   */
  private void startReview() {
    gameLogic.resetBoard();
    gameLogic.startGame();
    ((TextView) findViewById(R.id.textview_candy_player_name)).setText(playerOneName);
    ((TextView) findViewById(R.id.textview_toffee_player_name)).setText(playerTwoName);
    if (gameLogic.getCurrentPlayer() == 0) {
      setDefaultPieceIcons();
    } else {
      setSwappedPieceIcons();
    }
  }

  private void onCloseClick(View view) {
    onBackPressed();
  }

  /**
   * Mode 2 shows game dialog 1 and mode 1 closes the screen; other modes only let the screen
   * sleep. Any exception is reported under this class's simple name instead of propagating.
   */
  @Override
  void showGameOver(int mode) {
    try {
      allowScreenSleep();
      switch (mode) {
        case 2 -> onGameFinished(1);
        case 1 -> {
          allowScreenSleep();
          finish();
        }
      }
    } catch (Exception e) {
      CrashReporter.recordException(SavedGameReviewActivity.class.getSimpleName(), e);
    }
  }

  @Override
  int getPlayerMode() {
    return 2;
  }

  @Override
  void onMoveApplied(Move move) {

  }

  @Override
  public boolean onTouchBoard(MotionEvent motionEvent) {
    return true;
  }

  /**
   * Back does nothing while the base overlay or the settings overlay is visible; otherwise it goes
   * to showGameOver(2) and never to the default back handling.
   */
  @Override
  public void onBackPressed() {
    if (!isOverlayVisible() && findViewById(R.id.settings_overlay).getVisibility() !=
        View.VISIBLE) {
      showGameOver(2);
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    super.onCreate(bundle);
    logTag = "SavedGameReviewActivity";
    findViewById(R.id.button_close).setOnClickListener(this::onCloseClick);
    // INVISIBLE rather than GONE keeps the buttons' space in the layout.
    findViewById(R.id.button_pass_turn).setVisibility(View.INVISIBLE);
    findViewById(R.id.button_undo).setVisibility(View.INVISIBLE);
    Analytics.logScreen("SavedGameReviewActivity");
  }

  @Override
  public void layoutBoard() {
    // A missing id gives -1 and, like any id with no stored game, ends the activity.
    int gameId = getIntent().getIntExtra("extra_game_id", -1);
    SavedGame savedGame = GameStore.INSTANCE.getSavedGame(gameId);
    if (savedGame == null) {
      // no saved game found, terminate the activity
      finish();
      return;
    }

    gameLogic = new ResumedGame(savedGame, this,
        (ConstraintLayout) findViewById(R.id.layout_rules_and_score));
    // Player one is labelled with the first flag name, or the second when the saved game's mode is
    // 2; player two's name comes from the saved game.
    playerOneName = getResources().getString(R.string.flag_player_one_name);
    if (savedGame.getGameMode() == 2) {
      playerOneName = getResources().getString(R.string.flag_player_two_name);
    }
    playerTwoName = savedGame.getPlayerTwoName();
    ((FrameLayout) findViewById(R.id.board_container)).addView(
        new BoardView(gameLogic, this));
    // startGame runs before startReview, which resets the board and starts the game logic again
    // before reading the turn index.
    startGame();
    startReview();
  }
}
