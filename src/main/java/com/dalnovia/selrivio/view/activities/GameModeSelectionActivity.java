/*
 * Lets the player pick a play mode and, for mode 1, a difficulty, then continue to the next
 * screen. The "game_method" extra picks both what is shown and where the continue button goes.
 * Every tap is saved at once through GameModePrefs, and the difficulty is stored separately for
 * each mode. Each time the screen resumes it reloads the stored mode and repaints from it:
 * selectMode saves the mode, reads that mode's difficulty and passes it to selectOption. For a
 * game_method other than 0 or 1, the continue button may show an interstitial ad before the
 * multiplayer game starts.
 */
package com.dalnovia.selrivio.view.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import analytics.Analytics;
import app.ads.interstitial.Listener;
import com.dalnovia.selrivio.R;
import app.storage.UserDataPrefs;
import app.util.AppUtils;
import app.util.GameModePrefs;

/**
 * GameModeSelectionActivity class is used for mode selection as user play mode
 * and also difficulty level is selected
 */
public class GameModeSelectionActivity extends BaseGameActivity implements View.OnClickListener {

    /**
     * mode is 1 (player vs player) or 2 (player vs PC), option is 1 to 3 for easy to hard, and
     * gameMethod is the launch extra, read once in onCreate.
     */
    private int mode, option, gameMethod;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_mode);

        Intent intent = getIntent();
        // A missing extra gives 0, which keeps the difficulty rows and leads to level selection.
        gameMethod = intent.getIntExtra("game_method", 0);
        Analytics.logScreen("GameModeSelection");

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sessionTracker.showBanner(this, (ViewGroup) findViewById(R.id.main_linear));

        // For any other game_method the three difficulty rows become invisible but keep their
        // space, while the hard label is removed from the layout entirely. Later calls to
        // selectMode show or hide only the container, so these rows stay hidden.
        if (gameMethod != 0) {
            findViewById(R.id.easy_linear).setVisibility(View.INVISIBLE);
            findViewById(R.id.medium_linear).setVisibility(View.INVISIBLE);
            findViewById(R.id.hard_linear).setVisibility(View.INVISIBLE);
            findViewById(R.id.hard_text_view).setVisibility(View.GONE);
        }

        AppUtils.applyBoldFontToTextView((TextView) findViewById(R.id.select_your_game_mode_text_view), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(R.id.player_vs_player_text_view), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(R.id.player_vs_pc_text_view), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(R.id.select_difficulty_level_text_view), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(R.id.easy_text_view), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(R.id.medium_text_view), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(R.id.hard_text_view), this);
        AppUtils.applyBoldFontToButton((Button) findViewById(R.id.btn_level_continue), this);

        // All six clickable views share the onClick dispatcher below.
        findViewById(R.id.btn_level_continue).setOnClickListener(this);
        findViewById(R.id.player_vs_player_linear).setOnClickListener(this);
        findViewById(R.id.player_vs_pc_linear).setOnClickListener(this);
        findViewById(R.id.easy_linear).setOnClickListener(this);
        findViewById(R.id.medium_linear).setOnClickListener(this);
        findViewById(R.id.hard_linear).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mode is reloaded on every resume rather than once in onCreate, so the screen always
        // shows the stored state when the user comes back to it.
        mode = GameModePrefs.getMorrisMode(this);
        selectMode(mode);
    }

    /*Make view selected for respective mode which user selects*/
    private void selectMode(int mode) {
        this.mode = mode;
        // The mode is written back even when it has not changed, as happens when onResume passes
        // in the stored value.
        GameModePrefs.setMorrisMode(this, this.mode);
        // Difficulty is read for this mode. For example, switching from mode 1 to mode 2 and back
        // restores mode 1's own saved level.
        option = GameModePrefs.getHardnessMode(this, this.mode);
        // Mode 2 hides the difficulty block and gives the player-vs-PC tile the right-hand
        // background, which marks the selected tile. Any other stored value falls into the else
        // branch and is shown as mode 1.
        if (this.mode == 2) {
            findViewById(R.id.player_vs_pc_indicator).setVisibility(View.VISIBLE);
            findViewById(R.id.easy_medium_hard_linear).setVisibility(View.INVISIBLE);
            findViewById(R.id.player_vs_pc_linear).setBackground(getResources()
                    .getDrawable(R.drawable.ic_right_background_selector));
            findViewById(R.id.player_vs_player_linear).setBackground(getResources()
                    .getDrawable(R.drawable.ic_left_background_selector));
        } else {
            findViewById(R.id.player_vs_pc_indicator).setVisibility(View.INVISIBLE);
            findViewById(R.id.easy_medium_hard_linear).setVisibility(View.VISIBLE);
            findViewById(R.id.player_vs_pc_linear).setBackground(getResources()
                    .getDrawable(R.drawable.ic_left_background_selector));
            findViewById(R.id.player_vs_player_linear).setBackground(getResources()
                    .getDrawable(R.drawable.ic_right_background_selector));
        }
        // The difficulty highlight is repainted whenever the mode changes.
        selectOption(option);
    }

    /*Make view selected for respective level which user selects*/
    private void selectOption(int option) {
        // The difficulty is saved under the current mode, so selectMode must set mode before
        // calling here.
        GameModePrefs.setHardnessMode(this, mode, option);
        this.option = option;
        // All three tiles are reset to the unselected background first, so only the one chosen
        // below stays highlighted.
        findViewById(R.id.easy_linear).setBackground(getResources()
                .getDrawable(R.drawable.ic_left_background_selector));
        findViewById(R.id.medium_linear).setBackground(getResources()
                .getDrawable(R.drawable.ic_left_background_selector));
        findViewById(R.id.hard_linear).setBackground(getResources()
                .getDrawable(R.drawable.ic_left_background_selector));
        if (this.option == 1) {
            findViewById(R.id.easy_linear).setBackground(getResources()
                    .getDrawable(R.drawable.ic_right_background_selector));
            findViewById(R.id.easy_indicator).setVisibility(View.VISIBLE);
            findViewById(R.id.medium_indicator).setVisibility(View.INVISIBLE);
            findViewById(R.id.hard_indicator).setVisibility(View.INVISIBLE);
        } else if (this.option == 2) {
            findViewById(R.id.medium_linear).setBackground(getResources()
                    .getDrawable(R.drawable.ic_right_background_selector));
            findViewById(R.id.easy_indicator).setVisibility(View.INVISIBLE);
            findViewById(R.id.medium_indicator).setVisibility(View.VISIBLE);
            findViewById(R.id.hard_indicator).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.hard_linear).setBackground(getResources()
                    .getDrawable(R.drawable.ic_right_background_selector));
            findViewById(R.id.easy_indicator).setVisibility(View.INVISIBLE);
            findViewById(R.id.medium_indicator).setVisibility(View.INVISIBLE);
            findViewById(R.id.hard_indicator).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getOverlayView() {
        // Returns the root relative layout as the overlay view required by BaseGameActivity.
        return findViewById(R.id.main_relative);
    }

    @Override
    public void onClick(View v) {

        // The tapped view is matched by comparing it with a fresh lookup of each id in turn.
        if (v == findViewById(R.id.player_vs_player_linear)) {
            selectMode(1);
        } else if (v == findViewById(R.id.player_vs_pc_linear)) {
            selectMode(2);
        } else if (v == findViewById(R.id.easy_linear)) {
            selectOption(1);
        } else if (v == findViewById(R.id.medium_linear)) {
            selectOption(2);
        } else if (v == findViewById(R.id.hard_linear)) {
            selectOption(3);
        } else if (v == findViewById(R.id.btn_level_continue)) {
            // gameMethod 0 goes to level selection, 1 goes to the online dashboard, and any other
            // value starts multiplayer.
            if (gameMethod == 0) {
                Analytics.logEvent("SinglePlayerAfterSelectionClick", "SinglePlayerAfterSelectionClick", "SinglePlayerAfterSelectionClick");
                startActivity(new Intent(GameModeSelectionActivity.this, LevelSelectionActivity.class));
            } else if (gameMethod == 1) {
                Analytics.logEvent("OnlineAfterSelectionClick", "OnlineAfterSelectionClick", "OnlineAfterSelectionClick");
                startActivity(new Intent(GameModeSelectionActivity.this, OnlineDashboardActivity.class));
            } else {
                Listener mCallback = this::startMultiPlayer;
                // The ad manager runs the callback itself when it shows an ad
                boolean showAd = sessionTracker.tryShowOnGameStart(this, UserDataPrefs.getLong2(this, "PREF_GAME_PLAY_COUNT"), mCallback);
                // When no ad is shown, the game is started here, since otherwise nothing would
                // start it.
                if (!showAd) {
                    startMultiPlayer();
                }
            }
        }
    }

    /*Start multi-player mode*/
    private void startMultiPlayer() {
        // Used both directly and as the ad callback, so the event is logged on either path.
        Analytics.logEvent("MultiPlayerAfterSelectionClick", "MultiPlayerAfterSelectionClick", "MultiPlayerAfterSelectionClick");
        startActivity(new Intent(GameModeSelectionActivity.this, MultiPlayerGamePlayActivity.class));
    }
}
