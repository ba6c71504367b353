/*
 * Turns a list of OnlineMatchResult into rows of online_match_result_row. onCreateViewHolder
 * applies theme fonts, colors and the card background once per created row view. onBindViewHolder
 * then fills per-result content: opponent id and total score, match time, player image, and a
 * result line with a description chosen from the game result and the method that ended it. Rows
 * are recycled, so bind resets any visibility it may have changed for an earlier result.
 */
package com.selrivio.sdk.client.matchresult;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.OnlineMatchResult;
import com.selrivio.sdk.entity.SDKGameResult;
import com.selrivio.sdk.entity.SDKGameResultMethod;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The raw Adapter type means onBindViewHolder must cast the holder to OnlineMatchResultViewHolder.
 */
public class OnlineMatchResultAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * The list the activity passed in. It is read directly by getItemCount and onBindViewHolder.
     */
    private List<OnlineMatchResult> results;

    private SDKTheme theme;

    public OnlineMatchResultAdapter(Activity activity, List<OnlineMatchResult> results, SDKTheme theme) {
        this.activity = activity;
        this.results = results;
        this.theme = theme;
    }

    /**
     * The row count is the current size of results.
     */
    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * The result text and color, and the visibility of the description and its title, all depend
     * on getGameResult and getGameResultMethod.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OnlineMatchResult result = results.get(position);

        OnlineMatchResultViewHolder resultViewHolder = (OnlineMatchResultViewHolder) holder;
        resultViewHolder.tvPlayerName.setText(result.getOpponentPlayerId());
        resultViewHolder.tvOpponentScore.setText("" + result.getOpponentTotalScore());

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(result.getMatchTime());
        // Hour, minutes, AM/PM marker, month abbreviation and day, with no year. The device's
        // default locale and time zone apply.
        DateFormat format = new SimpleDateFormat("h:mm a, MMM d");
        resultViewHolder.tvDate.setText(format.format(calendar.getTime()));

        SDKUiUtils.loadPlayerImage(resultViewHolder.ivPlayer,activity, result, theme.getIconBGColor());

        // Reset first, because a recycled row may have had these hidden for an earlier result.
        resultViewHolder.tvMatchDesc.setVisibility(View.VISIBLE);
        resultViewHolder.tvMatchTitle.setVisibility(View.VISIBLE);

        // A win shows the won text, the points won and the points suffix.
        if (result.getGameResult() == SDKGameResult.WIN) {

            resultViewHolder.tvMatchResult.setText(activity.getString(R.string.sdk_match_hostory_won)
                    + result.getPointsWon() + activity.getString(R.string.sdk_match_history_points));
            // DOMINOES uses the theme's green. Other clients use the fixed green_v2 color.
            if (SelriVioSDK.getInstance().getClient() == Client.DOMINOES) {
                resultViewHolder.tvMatchResult.setTextColor(activity.getResources().getColor(theme.getGreenTextColor()));
            }else {
                resultViewHolder.tvMatchResult.setTextColor(activity.getResources().getColor(R.color.green_v2));
            }

            if (result.getGameResultMethod() == SDKGameResultMethod.OPPONENT_LEFT) {
                resultViewHolder.tvMatchDesc.setText(activity.getString(R.string.sdk_opponent_left));
            } else if (result.getGameResultMethod() == SDKGameResultMethod.BLOCKED) {
                resultViewHolder.tvMatchDesc.setText(activity.getString(R.string.sdk_oppnent_blocked));
            } else if (result.getPlayerScore() != 0) {
                resultViewHolder.tvMatchDesc.setText(activity.getString(R.string.sdk_won_by) + result.getPlayerScore() + "-" + result.getOpponentScore());
            } else {
                resultViewHolder.tvMatchDesc.setVisibility(View.INVISIBLE);
                resultViewHolder.tvMatchTitle.setVisibility(View.INVISIBLE);
            }
        } else if (result.getGameResult() == SDKGameResult.LOSE) {

            // A loss uses a fixed red. The error-style methods are checked before the score.
            resultViewHolder.tvMatchResult.setText(R.string.sdk_you_lost);
            resultViewHolder.tvMatchResult.setTextColor(activity.getResources().getColor(R.color.error_red));
            if (result.getGameResultMethod() == SDKGameResultMethod.PLAYER_LEFT) {
                resultViewHolder.tvMatchDesc.setText(R.string.sdk_you_left);
            } else if (result.getGameResultMethod() == SDKGameResultMethod.CONNECTION_ERROR) {
                resultViewHolder.tvMatchDesc.setText(R.string.sdk_connection_lost);
            } else if (result.getGameResultMethod() == SDKGameResultMethod.BLOCKED) {
                resultViewHolder.tvMatchDesc.setText(R.string.sdk_you_blocked);
            } else if (result.getOpponentScore() != 0) {
                resultViewHolder.tvMatchDesc.setText(activity.getString(R.string.sdk_lost_by)
                        + result.getOpponentScore() + "-" + result.getPlayerScore());
            } else {
                resultViewHolder.tvMatchDesc.setVisibility(View.INVISIBLE);
                resultViewHolder.tvMatchTitle.setVisibility(View.INVISIBLE);
            }
        } else {
            // Any result other than WIN or LOSE is shown as a draw, with the points won in dark
            // orange.
            resultViewHolder.tvMatchResult.setText(activity.getString(R.string.sdk_match_history_draw) + result.getPointsWon()
                    + activity.getString(R.string.sdk_match_history_points));

            resultViewHolder.tvMatchResult.setTextColor(activity.getResources().getColor(R.color.dark_orange));
            // Only these five methods get a description, taken from the client's drawText. Any
            // other draw hides the description.
            if (result.getGameResultMethod() == SDKGameResultMethod.DRAW_MAX_MOVES_WITHOUT_SUCCESS || result.getGameResultMethod() == SDKGameResultMethod.DRAW_THREEFOLD_REPETITION
                    || result.getGameResultMethod() == SDKGameResultMethod.CHESS_DRAW_NO_MATE
                    || result.getGameResultMethod() == SDKGameResultMethod.CHESS_PLAYER_ONE_STALEMATE
                    || result.getGameResultMethod() == SDKGameResultMethod.CHESS_PLAYER_TWO_STALEMATE)
                 {
                resultViewHolder.tvMatchDesc.setText(SelriVioSDK.getInstance().getClient().drawText(result.getGameResultMethod()));
            } else {
                resultViewHolder.tvMatchDesc.setVisibility(View.INVISIBLE);
            }
            // The description title is always hidden for draws, even when a description is shown.
            resultViewHolder.tvMatchTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Styling runs once per new row view, not on every bind. The tvMatchResult color set here is
     * later replaced in onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.online_match_result_row, parent, false);

        OnlineMatchResultViewHolder holder = new OnlineMatchResultViewHolder(view);
        holder.tvPlayerName.setTypeface(theme.getFontTypeface());
        holder.tvPlayerName.setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryTextColor()));
        holder.tvOpponentScore.setTypeface(theme.getFontTypeface());
        holder.tvOpponentScore.setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryTextColor()));
        holder.tvMatchTitle.setTypeface(theme.getFontTypeface());
        holder.tvMatchTitle.setTextColor(activity.getResources().getColor(theme.getContainerListItemSecondaryTextColor()));
        holder.tvMatchDesc.setTypeface(theme.getFontTypeface());
        holder.tvMatchDesc.setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryTextColor()));

        holder.tvResultTitle.setTypeface(theme.getFontTypeface());
        holder.tvResultTitle.setTextColor(activity.getResources().getColor(theme.getContainerListItemSecondaryTextColor()));
        holder.tvMatchResult.setTypeface(theme.getFontTypeface());
        holder.tvMatchResult.setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryTextColor()));
        holder.tvDate.setTypeface(theme.getFontTypeface());
        holder.tvDate.setTextColor(activity.getResources().getColor(theme.getContainerListItemSecondaryTextColor()));
        holder.cardBG.setBackground(activity.getResources().getDrawable(theme.getContainerListItemBG()));
        return holder;
    }

    /**
     * Only swaps the list reference. The RecyclerView is not notified here.
     */
    public void setResults(List<OnlineMatchResult> results) {
        this.results = results;
    }

    /**
     * Caches the row's child views, which are looked up once per inflated row.
     */
    private static class OnlineMatchResultViewHolder extends RecyclerView.ViewHolder {

        TextView tvPlayerName;
        TextView tvOpponentScore;

        TextView tvMatchTitle;
        TextView tvMatchDesc;
        TextView tvResultTitle;
        TextView tvMatchResult;

        TextView tvDate;
        ImageView ivPlayer;

        View cardBG;

        OnlineMatchResultViewHolder(View itemView) {
            super(itemView);

            tvPlayerName = itemView.findViewById(R.id.tv_player);
            tvMatchDesc = itemView.findViewById(R.id.tv_status_desc);
            tvMatchTitle = itemView.findViewById(R.id.tv_status_title);
            tvResultTitle = itemView.findViewById(R.id.tv_result_title);
            tvOpponentScore = itemView.findViewById(R.id.tv_score);
            tvMatchResult = itemView.findViewById(R.id.tv_result_desc);
            tvDate = itemView.findViewById(R.id.tv_match_date);
            ivPlayer = itemView.findViewById(R.id.iv_player);
            cardBG = itemView.findViewById(R.id.cardBG);
        }
    }
}
