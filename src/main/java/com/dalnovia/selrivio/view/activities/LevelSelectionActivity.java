/*
 * Lets the player pick a difficulty and a level for a single-player game, or start a quick game,
 * then launches the game screen with those settings. showDifficulty is the central refresh: it
 * repaints the three tabs, stores the choice for the current game mode, rebuilds the level list
 * from stored scores and updates the quick-game win ratio. onCreate binds the views and calls it
 * once, and onResume calls it again on later returns. Level taps and the quick game button both
 * offer an interstitial ad first, then start the game either from the ad's close callback or
 * directly.
 */
package com.dalnovia.selrivio.view.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnovia.selrivio.dto.UserLevelScore;

import com.dalnovia.selrivio.view.adapters.LevelAdapter;
import app.ads.interstitial.Listener;
import analytics.Analytics;
import app.res.DrawableIds;
import app.res.LayoutIds;
import rules.GameRules;
import app.storage.LevelScoreDao;
import app.storage.UserDataPrefs;
import app.util.AppUtils;
import app.util.GameModePrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Level selection screen with Easy / Medium / Hard difficulty tabs.
 * Shows a grid of the levels of the current game mode; levels without a saved score are shown locked.
 * A quick game button starts a game without a level.
 */
public class LevelSelectionActivity extends BaseGameActivity {
    private ImageView easyButton;
    private ImageView mediumButton;
    private ImageView hardButton;
    private RecyclerView levelGrid;
    /** Nine Men's Morris (1) or Twelve Men's Morris (other) */
    private int gameMode;
    /** Currently selected difficulty: 1=Easy, 2=Medium, 3=Hard */
    private int difficulty;
    private LevelAdapter levelAdapter;
    /**
     * Lets onResume skip its refresh on the first resume, because onCreate has just filled the
     * grid. Later resumes, such as returning from a game, rebuild it so new scores and unlocks
     * appear.
     */
    private boolean firstResume = true;

    /**
     * Each tab handler skips the rebuild when its difficulty is already shown.
     */
    private void onEasyClick(View view) {
        if (difficulty != 1) {
            showDifficulty(1);
        }
    }

    private void onMediumClick(View view) {
        if (difficulty != 2) {
            showDifficulty(2);
        }
    }

    private void onHardClick(View view) {
        if (difficulty != 3) {
            showDifficulty(3);
        }
    }

    private void onQuickGameClick(View view) {
        Listener onClosed = this::startQuickGame;
        // Whether an ad is due is decided from the stored play count. When an ad is shown,
        // startQuickGame runs from onClosed once the ad closes; when it is not shown, the game
        // starts right away.
        if (!sessionTracker.tryShowOnGameStart(this, UserDataPrefs.getLong2(this, "PREF_GAME_PLAY_COUNT"), onClosed)) {
            startQuickGame();
        }
    }

    private void afterPromptLaunchLevel(int i, UserLevelScore userLevelScore) {
        startLevel(i, userLevelScore);
    }

    /** Updates the difficulty tab UI and refreshes the level grid. */
    private void showDifficulty(int difficultyLevel) {
        difficulty = difficultyLevel;
        if (difficultyLevel == 1) {
            easyButton.setImageDrawable(getResources().getDrawable(DrawableIds.easy_selected));
            mediumButton.setImageDrawable(getResources().getDrawable(DrawableIds.medium_unselected));
            hardButton.setImageDrawable(getResources().getDrawable(DrawableIds.hard_unselected));

        } else if (difficultyLevel == 2){
            easyButton.setImageDrawable(getResources().getDrawable(DrawableIds.easy_unselected));
            mediumButton.setImageDrawable(getResources().getDrawable(DrawableIds.medium_selected));
            hardButton.setImageDrawable(getResources().getDrawable(DrawableIds.hard_unselected));

        } else {
            easyButton.setImageDrawable(getResources().getDrawable(DrawableIds.easy_unselected));
            mediumButton.setImageDrawable(getResources().getDrawable(DrawableIds.medium_unselected));
            hardButton.setImageDrawable(getResources().getDrawable(DrawableIds.hard_selected));
        }
        // The choice is stored per game mode, so onCreate restores the difficulty last used for
        // the mode being shown.
        GameModePrefs.setHardnessMode(this, gameMode, difficultyLevel);
        Map<Integer, UserLevelScore> levelScoreMap = LevelScoreDao.getLevelsByMode(gameMode);
        List levelScores = new ArrayList();
        // Level ids run from 0 to getLevelCount inclusive, so a count of 3 gives four cells with
        // ids 0, 1, 2 and 3. Any id without a stored score gets a placeholder locked on all three
        // difficulties, which is only displayed and never saved.
        for (int levelId = 0; levelId <= GameRules.getLevelCount(gameMode); levelId++) {
            if (levelScoreMap.containsKey(levelId)) {
                levelScores.add(levelScoreMap.get(levelId));
            } else {
                UserLevelScore userLevelScore = new UserLevelScore();
                userLevelScore.setGameMode(gameMode);
                userLevelScore.setLevelId(levelId);
                userLevelScore.setUnlocked(1, false);
                userLevelScore.setUnlocked(2, false);
                userLevelScore.setUnlocked(3, false);
                levelScores.add(userLevelScore);
            }
        }
        // The adapter is created and attached on the first call. Later calls swap its items and
        // difficulty and notify it, so the grid keeps a single adapter.
        if (this.levelAdapter == null) {
            this.levelAdapter = new LevelAdapter(this, levelScores, difficultyLevel);
            this.levelGrid.setAdapter(this.levelAdapter);
        } else {
            this.levelAdapter.updateItems(levelScores, difficultyLevel);
            this.levelAdapter.notifyDataSetChanged();
        }

        // Entry -1 holds the quick game's record. When it is missing it is created unlocked on all
        // difficulties and saved, so the ratio below always has a record to read. For example, 3
        // wins and 2 losses on the selected difficulty show as "3/5".
        UserLevelScore userLevelScore2 = levelScoreMap.get(-1);
        if (userLevelScore2 == null) {
            userLevelScore2 = new UserLevelScore();
            userLevelScore2.setGameMode(gameMode);
            userLevelScore2.setLevelId(-1);
            userLevelScore2.setUnlocked(1, true);
            userLevelScore2.setUnlocked(2, true);
            userLevelScore2.setUnlocked(3, true);
            LevelScoreDao.saveLevelScore(null, userLevelScore2);
        }
        ((TextView) findViewById(DrawableIds.win_ratio_text)).setText(userLevelScore2.getWinCount(difficultyLevel) + "/" + (userLevelScore2.getWinCount(difficultyLevel) + userLevelScore2.getLoseCount(difficultyLevel)));
    }

    /**
     * Here i is the difficulty, not a level index; it drives the first-turn roll and the analytics
     * name, while the level id comes from the score entry. The analytics label says nine men for
     * game mode 1 and twelve men for any other mode.
     */
    private void startLevel(int i, UserLevelScore userLevelScore) {
        Intent intent = new Intent(this, SinglePlayerGamePlayActivity.class);
        intent.putExtra("difficulty_level", i);
        intent.putExtra("first_turn", AppUtils.rollChance(i));
        intent.putExtra("level_id", userLevelScore.getLevelId());
        startActivity(intent);
        String difficultyName = Analytics.getDifficultyName(i);
        if (userLevelScore.getGameMode() == 1) {
            Analytics.logEvent("SinglePlayLevelClick_" + difficultyName, "SinglePlayLevelClick_" + difficultyName, "SinglePlayLevelClick_nine_men_" + difficultyName + "_id_" + userLevelScore.getLevelId());
            return;
        }
        Analytics.logEvent("SinglePlayLevelClick_" + difficultyName, "SinglePlayLevelClick_" + difficultyName, "SinglePlayLevelClick_twelve_men_" + difficultyName + "_id_" + userLevelScore.getLevelId());
    }

    private void startQuickGame() {
        Intent intent = new Intent(this, SinglePlayerGamePlayActivity.class);
        intent.putExtra("difficulty_level", this.difficulty);
        intent.putExtra("first_turn", AppUtils.rollChance(difficulty));
        // -1: quick game without a level
        intent.putExtra("level_id", -1);
        startActivity(intent);
        // For game mode 1 and difficulty 2 the event name is
        // "SinglePlayQuickGame_NineMen_MediumMode"; any difficulty other than 1 or 2 is reported
        // as hard.
        String s = "SinglePlayQuickGame_" + ((gameMode == 1) ? "NineMen" : "TwelveMen") + ((difficulty == 1) ? "_EasyMode" : (difficulty == 2) ? "_MediumMode" : "_HardMode");
        Analytics.logEvent(s, s, s);
    }

    /**
     * Gives the base activity this screen's root layout as its overlay view.
     */
    @Override
    public View getOverlayView() {
        return findViewById(DrawableIds.level_selection_root);
    }

    /**
     * Public entry for a level tap. Like the quick game, it shows a due interstitial first and
     * starts the level from the ad's close callback, or directly when no ad is shown.
     */
    public void onLevelClick(int i, UserLevelScore userLevelScore) {
        Listener onClosed = () -> this.afterPromptLaunchLevel(i, userLevelScore);
        if (!sessionTracker.tryShowOnGameStart(this, UserDataPrefs.getLong2(this, "PREF_GAME_PLAY_COUNT"), onClosed)) {
            startLevel(i, userLevelScore);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Orientation is requested before super.onCreate and before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(bundle);
        setContentView(LayoutIds.activity_level_selection);

        // gameMode must be read before showDifficulty below, because both the stored difficulty
        // and the level scores are looked up per mode.
        gameMode = GameModePrefs.getMorrisMode(this);
        Analytics.logScreen("Single Player Mode LevelSelection");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.levelGrid = findViewById(DrawableIds.level_grid);
        // Levels are laid out three per row.
        levelGrid.setLayoutManager(new GridLayoutManager(this, 3));

        sessionTracker.showBanner(this, (ViewGroup) findViewById(DrawableIds.banner_container));
        AppUtils.applyBoldFontToTextView((TextView) findViewById(DrawableIds.header_text), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(DrawableIds.win_ratio_text), this);
        AppUtils.applyBoldFontToTextView((TextView) findViewById(DrawableIds.quick_game_button), this);

        this.easyButton = findViewById(DrawableIds.easy_button);
        easyButton.setOnClickListener((view) -> {
            onEasyClick(view);
        });
        this.mediumButton = findViewById(DrawableIds.medium_button);
        mediumButton.setOnClickListener((view) -> {
            onMediumClick(view);
        });
        this.hardButton = findViewById(DrawableIds.hard_button);
        hardButton.setOnClickListener((view) -> {
            onHardClick(view);
        });
        findViewById(DrawableIds.quick_game_button).setOnClickListener((view) -> {
            onQuickGameClick(view);
        });
        // Restores the stored difficulty for this mode; this first refresh also creates the
        // adapter.
        difficulty = GameModePrefs.getHardnessMode(this, gameMode);
        showDifficulty(difficulty);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstResume) {
            showDifficulty(difficulty);
        }
        firstResume = false;
    }
}
