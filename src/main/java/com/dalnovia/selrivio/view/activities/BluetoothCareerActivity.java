/*
 * Shows the Bluetooth career summary: totals of games, wins, losses and draws above a list of past
 * game scores. A placeholder entry is added first, and BluetoothScoreReader.loadBluetoothScores
 * fills in the stored games. The win and loss totals are read afterwards from static fields on the
 * reader, so the load call must come before those reads. Games and draws are derived from the list
 * size, and the same list, placeholder included, is given to ScoreListAdapter.
 */
package com.dalnovia.selrivio.view.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovia.selrivio.dto.BluetoothGameScore;

import java.util.ArrayList;
import java.util.List;

import com.dalnovia.selrivio.view.adapters.ScoreListAdapter;
import analytics.Analytics;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.storage.BluetoothScoreReader;
import app.util.AppUtils;

public class BluetoothCareerActivity extends BaseGameActivity {
    TextView winsText;
    TextView lossesText;
    TextView gamesText;
    TextView drawsText;
    ListView scoreList;
    int wins;
    int losses;
    ScoreListAdapter scoreAdapter;
    /**
     * Raw list that holds the placeholder entry followed by the loaded scores; the adapter shows
     * all of it.
     */
    List scores;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_bluetooth_career);
        Analytics.logScreen("BluetoothCareer");
        scoreList = findViewById(DrawableIds.score_list_view);

        UiHelper.initContainer(this, (ViewGroup) findViewById(DrawableIds.container_layout));

        gamesText = findViewById(DrawableIds.games_count_text);
        winsText = findViewById(DrawableIds.wins_count_text);
        lossesText = findViewById(DrawableIds.losses_count_text);
        drawsText = findViewById(DrawableIds.draws_count_text);
        AppUtils.applyBoldFontStyled(gamesText, this);
        AppUtils.applyBoldFontStyled(winsText, this);
        AppUtils.applyBoldFontStyled(lossesText, this);
        AppUtils.applyBoldFontStyled(drawsText, this);
        AppUtils.applyBoldFontStyled((TextView) findViewById(DrawableIds.games_label), this);
        AppUtils.applyBoldFontStyled((TextView) findViewById(DrawableIds.wins_label), this);
        AppUtils.applyBoldFontStyled((TextView) findViewById(DrawableIds.losses_label), this);
        AppUtils.applyBoldFontStyled((TextView) findViewById(DrawableIds.draws_label), this);
        AppUtils.applyBoldFontStyled((TextView) findViewById(DrawableIds.career_title_text), this);

        // The first entry is a placeholder row, so it is not counted as a game.
        scores = new ArrayList<>();
        BluetoothGameScore header = new BluetoothGameScore();
        scores.add(header);
        // The returned list replaces scores, and it is the one counted and shown below.
        scores = BluetoothScoreReader.loadBluetoothScores(scores);
        // These static fields are read right after the load call that precedes them.
        wins = BluetoothScoreReader.firstResultCount;
        losses = BluetoothScoreReader.secondResultCount;
        int games = scores.size() - 1;
        // Every game not counted as a win or a loss counts as a draw. For example, 11 entries give
        // 10 games, and with 6 wins and 3 losses that leaves 1 draw.
        int draws = games - wins - losses;
        // Concatenation turns the int into text; setText with a bare int would treat it as a
        // resource id.
        gamesText.setText("" + games);
        winsText.setText("" + wins);
        lossesText.setText("" + losses);
        drawsText.setText("" + draws);

        // The screen width is passed on to ScoreListAdapter.
        int screenWidth = AppUtils.getScreenWidth();
        scoreAdapter = new ScoreListAdapter(this, scores, screenWidth);
        scoreList.setAdapter(scoreAdapter);
    }

    @Override
    public View getOverlayView() {
        return findViewById(DrawableIds.root_view);
    }
}
