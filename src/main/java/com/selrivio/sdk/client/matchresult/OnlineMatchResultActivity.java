/*
 * Shows the signed-in player's online match history. onCreate reads the game variant and the
 * all-variants flag from the intent. If validate() passes and the player is logged in, it builds
 * the screen at once; otherwise it asks for sign-in, and onSignInSuccess builds the screen later.
 * showMatches inflates the layout into the root view, applies the theme, fills the win/loss/draw
 * stats row through checkForUserView, loads a banner ad, and fills a RecyclerView with results
 * from PlayerDao through OnlineMatchResultAdapter.
 */
package com.selrivio.sdk.client.matchresult;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.dao.PlayerDao;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.OnlineMatchResult;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.SDKLoggingHelper;

import java.util.List;

public class OnlineMatchResultActivity extends SDKActivity {

    /**
     * Int intent extra. When it is absent, onCreate falls back to the client's
     * defaultGameVariant().
     */
    public static final String EXTRA_GAME_VARIANT = "game_variant";
    /**
     * Boolean intent extra, false when absent. It is passed with the variant to the DAO query.
     */
    public static final String EXTRA_SHOW_ALL_VARIANTS = "show_all_variants";

    /**
     * Set in onCreate before showMatches can run. It selects both the leaderboard data and the
     * match list.
     */
    private int gameVariant;
    private boolean showAllVariants;

    /**
     * Fills the stats row from leaderboard data for gameVariant, or hides the row when there is no
     * user or no data. Each count is shown with its share of all games, to one decimal place, in
     * the default locale. Example: wins 3, losses 1, draws 0 gives a total of 4, so the row reads
     * "3(75.0%)", "1(25.0%)" and "0(0.0%)".
     */
    private void checkForUserView(View leaderBoardLayout) {
        if (SelriVioSDK.getInstance().getUser() != null) {
            LeaderBoardData dataToUpdate = SelriVioSDK.getInstance().leaderboardClient(this)
                    .leaderBoardData(true, gameVariant);
            if (dataToUpdate != null) {
                showStatsRow(leaderBoardLayout);
                // Total of all games, used as the percentage base. When it is zero or less, only
                // the raw counts are shown, so a 0/0 division never prints NaN.
                int divider = dataToUpdate.getwCnt()+dataToUpdate.getlCnt()+dataToUpdate.getdCnt();
                if (divider <= 0) {
                    ((TextView)leaderBoardLayout.findViewById(R.id.tv_win_desc)).setText(""+dataToUpdate.getwCnt());
                    ((TextView)leaderBoardLayout.findViewById(R.id.tv_lost_desc)).setText(""+dataToUpdate.getlCnt());
                    ((TextView)leaderBoardLayout.findViewById(R.id.tv_draw_desc)).setText(""+dataToUpdate.getdCnt());
                } else {
                    // If formatting throws, the exception is logged and the same raw counts as in
                    // the zero-total case are shown.
                    try {
                        ((TextView)leaderBoardLayout.findViewById(R.id.tv_win_desc)).setText(
                                dataToUpdate.getwCnt()+"("+String.format("%.1f",(double) ( dataToUpdate.getwCnt()*100)/
                                        (double)divider)+"%)");
                        ((TextView)leaderBoardLayout.findViewById(R.id.tv_lost_desc)).setText(
                                dataToUpdate.getlCnt()+"("+String.format("%.1f", (double) (dataToUpdate.getlCnt()*100)
                                        /(double)divider)+"%)");
                        ((TextView)leaderBoardLayout.findViewById(R.id.tv_draw_desc)).setText(
                                dataToUpdate.getdCnt()+"("+String.format("%.1f", (double) (dataToUpdate.getdCnt()*100)/
                                        (double)divider)+"%)");
                    } catch (Exception e) {
                        SDKLoggingHelper.logException(OnlineMatchResultActivity.class.getSimpleName(), e);

                        ((TextView)leaderBoardLayout.findViewById(R.id.tv_win_desc)).setText(""+dataToUpdate.getwCnt());
                        ((TextView)leaderBoardLayout.findViewById(R.id.tv_lost_desc)).setText(""+dataToUpdate.getlCnt());
                        ((TextView)leaderBoardLayout.findViewById(R.id.tv_draw_desc)).setText(""+dataToUpdate.getdCnt());
                    }
                }
            } else {
                // A user is signed in but the leaderboard has no data for this variant.
                hideStatsRow(leaderBoardLayout);
            }
        } else {
            // Without a user there are no stats to show, so all six stats views are hidden.
            hideStatsRow(leaderBoardLayout);
        }
    }

    /**
     * Counterpart of showStatsRow. It hides the title and value of all three stats, including the
     * draw pair.
     */
    private void hideStatsRow(View leaderBoardLayout) {
        leaderBoardLayout.findViewById(R.id.tv_draw_title).setVisibility(View.GONE);
        leaderBoardLayout.findViewById(R.id.tv_draw_desc).setVisibility(View.GONE);
        leaderBoardLayout.findViewById(R.id.tv_win_title).setVisibility(View.GONE);
        leaderBoardLayout.findViewById(R.id.tv_win_desc).setVisibility(View.GONE);
        leaderBoardLayout.findViewById(R.id.tv_lost_title).setVisibility(View.GONE);
        leaderBoardLayout.findViewById(R.id.tv_lost_desc).setVisibility(View.GONE);
    }

    /**
     * Builds the whole results screen. It is reached from onCreate when already logged in, or from
     * onSignInSuccess. Each call inflates and adds a new layout under rootView().
     */
    private void showMatches() {

        ViewGroup rootView = rootView();
        // Inflated with attachToRoot false, so the parent supplies the layout params; the view is
        // then added explicitly on the next line.
        View onlineMatchResultLayout = getLayoutInflater().inflate(R.layout.online_match_result_view, rootView, false);
        rootView.addView(onlineMatchResultLayout);

        // Backgrounds, the close icon and the toolbar come from theme resource ids, resolved
        // through getResources().
        onlineMatchResultLayout.findViewById(R.id.clMatchHistory).setBackground(getResources().getDrawable(theme.getScreenBG()));
        onlineMatchResultLayout.findViewById(R.id.matchsContainerBG).setBackground(getResources().getDrawable(theme.getListContainerBG()));
        ((ImageView)onlineMatchResultLayout.findViewById(R.id.iv_close)).setImageDrawable(getResources().getDrawable(theme.getBtnClose()));

        onlineMatchResultLayout.findViewById(R.id.cl_top).setBackground(getResources().getDrawable(theme.getToolbarBG()));
        ((TextView)onlineMatchResultLayout.findViewById(R.id.tv_connecting)).setTypeface(theme.getFontTypeface());
        ((TextView)onlineMatchResultLayout.findViewById(R.id.tv_connecting)).setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));

        ((TextView)onlineMatchResultLayout.findViewById(R.id.tv_win_title)).setTypeface(theme.getFontTypeface());
        ((TextView)onlineMatchResultLayout.findViewById(R.id.tv_win_title)).setTextColor(getResources().getColor(theme.getToolbarTitleSecondaryColor()));
        // Only the DOMINOES client colors the win count with the theme's green. Other clients keep
        // the layout's own color.
        if (SelriVioSDK.getInstance().getClient() == Client.DOMINOES) {
            ((TextView) onlineMatchResultLayout.findViewById(R.id.tv_win_desc)).setTextColor(getResources().getColor(theme.getGreenTextColor()));
        }
        ((TextView)onlineMatchResultLayout.findViewById(R.id.tv_win_desc)).setTypeface(theme.getFontTypeface());
        ((TextView)onlineMatchResultLayout.findViewById(R.id.tv_draw_title)).setTypeface(theme.getFontTypeface());
        ((TextView)onlineMatchResultLayout.findViewById(R.id.tv_draw_title)).setTextColor(getResources().getColor(theme.getToolbarTitleSecondaryColor()));
        ((TextView)onlineMatchResultLayout.findViewById(R.id.tv_draw_desc)).setTypeface(theme.getFontTypeface());
        ((TextView)onlineMatchResultLayout.findViewById(R.id.tv_lost_title)).setTypeface(theme.getFontTypeface());
        ((TextView)onlineMatchResultLayout.findViewById(R.id.tv_lost_title)).setTextColor(getResources().getColor(theme.getToolbarTitleSecondaryColor()));
        ((TextView)onlineMatchResultLayout.findViewById(R.id.tv_lost_desc)).setTypeface(theme.getFontTypeface());

        ((TextView)onlineMatchResultLayout.findViewById(R.id.tvNoSavedGames)).setTypeface(theme.getFontTypeface());
        ((TextView)onlineMatchResultLayout.findViewById(R.id.tvNoSavedGames)).setTextColor(getResources().getColor(theme.getListContainerNoteTextColor()));

        // The progress bar is visible while the stats and list are filled. It is set INVISIBLE at
        // the end of this method.
        onlineMatchResultLayout.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
        ((ProgressBar) onlineMatchResultLayout.findViewById(R.id.pb_loading)).getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getListContainerNoteTextColor()), PorterDuff.Mode.SRC_IN);
        // Runs after the stats views are styled. It decides their visibility and text.
        checkForUserView(onlineMatchResultLayout);

        // Closing sends an analytics event, returns RESULT_OK to the caller and finishes the
        // activity.
        onlineMatchResultLayout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKAnalyticsCommon.sendCustomEvent(OnlineMatchResultActivity.this,
                        "OnlineResultsClosed", "LeaderboardClosed", "Closed", "Closed");
                setResult(RESULT_OK);
                finish();
            }
        });

        // The banner ad is loaded into the layout's adView container.
        adManager.loadBannerAd((LinearLayout) onlineMatchResultLayout.findViewById(R.id.adView));

        RecyclerView recyclerView = onlineMatchResultLayout.findViewById(R.id.rv_matches);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // setHasFixedSize tells RecyclerView that item changes do not change its own size.
        recyclerView.setHasFixedSize(true);

        // The list is queried synchronously, and the adapter keeps this same list. size() is
        // called on it below, so a null return would throw.
        List<OnlineMatchResult> selectedResult = PlayerDao.onlineMatchResultList(gameVariant, showAllVariants);
        recyclerView.setAdapter(new OnlineMatchResultAdapter(this, selectedResult, theme));

        // An empty list shows the "no saved games" note instead of rows.
        if (selectedResult.size()>0) {
            onlineMatchResultLayout.findViewById(R.id.tvNoSavedGames).setVisibility(View.GONE);
        } else {
            onlineMatchResultLayout.findViewById(R.id.tvNoSavedGames).setVisibility(View.VISIBLE);
        }
        onlineMatchResultLayout.findViewById(R.id.pb_loading).setVisibility(View.INVISIBLE);
    }

    /**
     * Counterpart of hideStatsRow. The draw pair is shown only when the client's showDrawStats()
     * is true; win and loss are always shown.
     */
    private void showStatsRow(View statsView) {
        if (!SelriVioSDK.getInstance().getClient().showDrawStats()) {
            statsView.findViewById(R.id.tv_draw_title).setVisibility(View.GONE);
            statsView.findViewById(R.id.tv_draw_desc).setVisibility(View.GONE);
        } else {
            statsView.findViewById(R.id.tv_draw_title).setVisibility(View.VISIBLE);
            statsView.findViewById(R.id.tv_draw_desc).setVisibility(View.VISIBLE);
        }
        statsView.findViewById(R.id.tv_win_title).setVisibility(View.VISIBLE);
        statsView.findViewById(R.id.tv_win_desc).setVisibility(View.VISIBLE);
        statsView.findViewById(R.id.tv_lost_title).setVisibility(View.VISIBLE);
        statsView.findViewById(R.id.tv_lost_desc).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk);

        // Extras are read before validate(), so gameVariant and showAllVariants are set before
        // showMatches can use them.
        gameVariant = getIntent().getIntExtra(
                EXTRA_GAME_VARIANT, SelriVioSDK.getInstance().getClient().defaultGameVariant());
        showAllVariants = getIntent().getBooleanExtra(EXTRA_SHOW_ALL_VARIANTS, false);

        // If validate() fails, no content is built, but the analytics event below is still sent.
        if (validate()) {
            if (GameServiceUtils.isLoggedIn(this)) {
                showMatches();
            } else {
                // Shows the sign-in popup. A successful sign-in calls back onSignInSuccess.
                showSignInOptionPopup(Boolean.TRUE);
            }
        }
        // Sent on every onCreate, whatever the validation and login outcome.
        SDKAnalyticsCommon.sendCustomEvent(this, "SV_OnlineMatchResult", "SV_OnlineMatchResult", "SV_OnlineMatchResult", "SV_OnlineMatchResult");
    }

    @Override
    public void onSignInSuccess() {
        // Builds the screen once sign-in from the popup succeeds.
        showMatches();
    }
}
