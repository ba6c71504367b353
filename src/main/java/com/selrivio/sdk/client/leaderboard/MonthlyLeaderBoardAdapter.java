/*
 * Shows a monthly leaderboard in a RecyclerView and adds one progress row while a page is loading.
 * The constructor builds a page configuration from the remote-config page size and creates a
 * MonthlyLeaderBoardDataSource factory for the given leaderboard id. It then registers callbacks
 * against the activity: each new page list goes to submitList, and each loading state from that
 * list's data source first fires LoadingCallback.onLoad on LOADED and then goes to
 * setLoadingState. setLoadingState, getItemCount and getItemViewType share the loadingState field,
 * which decides whether one extra position exists after the real rows. Row views take their theme
 * styling once when created and their row data on each bind, with the current SDK user's row
 * highlighted.
 */
package com.selrivio.sdk.client.leaderboard;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.o;
import androidx.lifecycle.r;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.g_2;

import b.b.a.c.a_2;
import b.q.e_2;
import b.q.h;
import b.q.i;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKUiUtils;

/**
 * Positions 0 to super.getItemCount() - 1 are LeaderBoardRow items held by the superclass, and the
 * optional position after them is the progress row.
 */
public class MonthlyLeaderBoardAdapter extends i<LeaderBoardRow, RecyclerView.d0> {

    /**
     * LOADING adds the progress row and LOADED removes it. A null state, before any value has
     * arrived, also means no progress row.
     */
    public enum LoadingState {
        LOADED,
        LOADING
    }

    /**
     * getItemViewType returns these codes and onCreateViewHolder switches on them; any code other
     * than TYPE_PROGRESS builds a player row.
     */
    private static final int TYPE_PROGRESS = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * Both checks defer to LeaderBoardRow.equals, so two rows count as the same item only when
     * they are equal in full.
     */
    private static g_2.d_2<LeaderBoardRow> DIFF_CALLBACK =
            new g_2.d_2<LeaderBoardRow>() {
                @Override
                public boolean areItemsTheSame(LeaderBoardRow oldItem, LeaderBoardRow newItem) {
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areContentsTheSame(LeaderBoardRow oldItem,
                                                  LeaderBoardRow newItem) {

                    return oldItem.equals(newItem);
                }
            };

    /**
     * Supplies strings, resources and drawables, and is the lifecycle owner the constructor's
     * callbacks are registered with.
     */
    private Activity activity;
    /**
     * Null until the first state arrives from the data source; hasExtraRow reads it.
     */
    private LoadingState loadingState;
    private LoadingCallback mCallback;
    /**
     * Supplies the color, typeface and background drawable ids used in onCreateViewHolder and
     * onBindViewHolder.
     */
    private SDKTheme theme;

    /**
     * onLoad runs on every LOADED state, and loadInitial also sets LOADED after it fails, so
     * onLoad does not imply that rows arrived.
     */
    public interface LoadingCallback {

        void onLoad();
    }

    /**
     * The activity must also be castable to androidx.lifecycle.h, or the casts below throw
     * ClassCastException. A null loadingCallback is allowed and only skips onLoad.
     */
    public MonthlyLeaderBoardAdapter(Activity activity, LoadingCallback loadingCallback, String id, SDKTheme theme) {
        super(DIFF_CALLBACK);
        this.activity = activity;
        this.mCallback = loadingCallback;
        this.theme = theme;

        h.f_2.a_2 builder = new h.f_2.a_2();
        builder.b(false);
        builder.d(5);
        // The page size is read once, here, so this adapter instance keeps the value it had at
        // construction.
        builder.c(SDKRemoteConfigHelper.leaderboardPageSize());
        h.f_2 config = builder.a();
        // Every data source this factory creates queries the same leaderboard id with the same
        // activity as context.
        MonthlyLeaderBoardDataSource.Factory sourceFactory =
                new MonthlyLeaderBoardDataSource.Factory(id, activity);
        LiveData<h<LeaderBoardRow>> pagedListLiveData =
                new e_2<>(sourceFactory, config).a();

        LiveData<MonthlyLeaderBoardDataSource> sourceLiveData =
                r.a(pagedListLiveData, (a_2<h<LeaderBoardRow>, MonthlyLeaderBoardDataSource>) pagedList ->
                        (MonthlyLeaderBoardDataSource) pagedList.w());
        sourceLiveData.h((androidx.lifecycle.h) activity, new o<MonthlyLeaderBoardDataSource>() {
            @Override
            public void onChanged(MonthlyLeaderBoardDataSource pageKeyedDataSource) {

            }
        });
        // The lambda turns each page list into the getLoadingState() LiveData of its source; the
        // cast throws if w() returns any other type.
        r.b(pagedListLiveData,
                (a_2<h<LeaderBoardRow>, LiveData<LoadingState>>) pagedList ->
                        ((MonthlyLeaderBoardDataSource) pagedList.w()).getLoadingState()
        ).h((androidx.lifecycle.h) activity,
                new o<LoadingState>() {
                    @Override
                    public void onChanged(LoadingState loadingState) {
                        // onLoad runs before setLoadingState, so during onLoad getItemCount still
                        // counts the progress row if one was shown.
                        if (loadingState == LoadingState.LOADED && loadingCallback != null) {
                            loadingCallback.onLoad();
                        }
                        setLoadingState(loadingState);
                    }
                });
        pagedListLiveData.h((androidx.lifecycle.h) activity,
                new o<h<LeaderBoardRow>>() {
                    @Override
                    public void onChanged(h<LeaderBoardRow> leaderBoardRows) {
                        // Only real rows come from the list; the progress row is added or removed
                        // separately by setLoadingState.
                        submitList(leaderBoardRows);
                    }
                });
    }

    /**
     * True only for LOADING; a null state and LOADED both give no extra row.
     */
    private boolean hasExtraRow() {
        return loadingState != null && loadingState != LoadingState.LOADED;
    }

    /**
     * With 20 rows, this returns 21 while LOADING and 20 otherwise.
     */
    @Override
    public int getItemCount() {
        // One extra row at the end for the loading indicator while a page is loading
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    /**
     * The extra-row flag is taken before and after the field changes, and only a change in that
     * flag leads to an insert or a remove notification. Example with 20 rows: going from null or
     * LOADED to LOADING inserts at 20, and going from LOADING to LOADED removes at 20.
     */
    private void setLoadingState(LoadingState loadingState) {
        LoadingState previousState = this.loadingState;
        boolean previousExtraRow = hasExtraRow();
        this.loadingState = loadingState;
        boolean newExtraRow = hasExtraRow();
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow) {
                // The field is already updated, so getItemCount no longer counts the extra row and
                // equals the index that row had.
                notifyItemRemoved(getItemCount());
            } else {
                // The new row sits just after the last real row, at index super.getItemCount().
                notifyItemInserted(super.getItemCount());
            }
        } else if (newExtraRow && previousState != loadingState) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 rows and LOADING, only position 20 gets TYPE_PROGRESS.
        if (hasExtraRow() && position == getItemCount() - 1) {
            return TYPE_PROGRESS;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.d0 holder, int position) {
        // The holder class follows the view type used in onCreateViewHolder, so instanceof selects
        // the branch.
        if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            // The position needs no offset because the progress row is always the last position
            // and takes the other branch.
            LeaderBoardRow rowData = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // The label string and the formatted number are joined with no separator added here.
            viewHolder.tvScore.setText(activity.getString(R.string.sdk_score) + SDKUiUtils.formatAmount(rowData.getScore()));
            viewHolder.tvRank.setText(activity.getString(R.string.sdk_rank_text) + SDKUiUtils.formatAmount(rowData.getRank()));
            SDKUiUtils.loadPlayerImage(viewHolder.ivPlayer, activity, rowData.getImg());
            // getuId() must not be null or equals throws NullPointerException. Both branches set
            // the background and the name because holders are reused and would otherwise keep a
            // previous row's look.
            if (rowData.getuId().equals(SelriVioSDK.getInstance().getUser().getUid())) {
                viewHolder.cardBG.setBackground(activity.getResources().getDrawable(theme.getCardPopupBG()));
                viewHolder.tvPlayerName.setText(rowData.getpName() + activity.getString(R.string.sdk_you_text));
            } else {
                viewHolder.cardBG.setBackground(activity.getResources().getDrawable(theme.getSecondaryCardPopupBG()));
                viewHolder.tvPlayerName.setText(rowData.getpName());
            }

            // Ranks 1 to 3 get their medal drawable. Any other rank hides the icon with GONE,
            // which also clears an icon left on a reused holder.
            if (rowData.getRank() == 1) {
                viewHolder.ivRank.setImageDrawable(activity.getResources().getDrawable(R.drawable.rank_1));
                viewHolder.ivRank.setVisibility(View.VISIBLE);
            } else if (rowData.getRank() == 2) {
                viewHolder.ivRank.setImageDrawable(activity.getResources().getDrawable(R.drawable.rank_2));
                viewHolder.ivRank.setVisibility(View.VISIBLE);
            } else if (rowData.getRank() == 3) {
                viewHolder.ivRank.setImageDrawable(activity.getResources().getDrawable(R.drawable.rank_3));
                viewHolder.ivRank.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivRank.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.d0 onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        RecyclerView.d0 vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Theme colors, typeface and the foreground card are the same for every row, so they are
        // set once per holder here and only row data is set in onBindViewHolder.
        if (viewType == TYPE_PROGRESS) {
            // The spinner is tinted with the theme's primary text color using SRC_IN.
            View view = inflater.inflate(R.layout.list_item_loader, parent, false);
            vh = new LoadingViewHolder(view);
            ((LoadingViewHolder) vh).progressBar.getIndeterminateDrawable().setColorFilter(
                    activity.getResources().getColor(theme.getPrimaryTextColor()),
                    PorterDuff.Mode.SRC_IN);
        } else {
            View view = inflater.inflate(R.layout.player_row, parent, false);
            vh = new ViewHolder(view);
            ((ViewHolder) vh).tvPlayerName.setTextColor(activity.getResources().getColor(theme.getPrimaryTextColor()));
            ((ViewHolder) vh).tvPlayerName.setTypeface(theme.getTypeface());
            ((ViewHolder) vh).tvScore.setTextColor(activity.getResources().getColor(theme.getPrimaryTextColor()));
            ((ViewHolder) vh).tvScore.setTypeface(theme.getTypeface());
            ((ViewHolder) vh).tvRank.setTextColor(activity.getResources().getColor(theme.getPrimaryTextColor()));
            ((ViewHolder) vh).tvRank.setTypeface(theme.getTypeface());
            ((ViewHolder) vh).cardFG.setBackground(activity.getResources().getDrawable(theme.getCardPopupFG()));
        }
        return vh;
    }

    /**
     * Holds the progress bar from list_item_loader; onBindViewHolder only makes it visible.
     */
    public static class LoadingViewHolder extends RecyclerView.d0 {

        private ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_progress);
        }
    }

    /**
     * Looks up the player_row child views once per holder, so binding does no findViewById calls.
     */
    private static class ViewHolder extends RecyclerView.d0 {

        ConstraintLayout clPlayerRow;
        TextView tvPlayerName;
        TextView tvScore;
        TextView tvRank;
        ImageView ivPlayer;
        ImageView ivRank;
        View cardBG;
        View cardFG;

        ViewHolder(View view) {
            super(view);
            clPlayerRow = view.findViewById(R.id.cl_player_row);
            tvPlayerName = view.findViewById(R.id.tv_player);
            tvScore = view.findViewById(R.id.tv_score);
            tvRank = view.findViewById(R.id.tv_rank);
            ivPlayer = view.findViewById(R.id.iv_player);
            ivRank = view.findViewById(R.id.iv_rank);
            cardBG = view.findViewById(R.id.cardBG);
            cardFG = view.findViewById(R.id.cardFG);
        }
    }
}
