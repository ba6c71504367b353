/*
 * Shows a paged lifetime leaderboard in a RecyclerView and adds a trailing progress row while a
 * page loads. The constructor wires everything to the activity's lifecycle: it builds a LiveData
 * of paged lists backed by LifeTimeLeaderBoardDataSource, follows that source's loading state, and
 * submits each new list to the adapter. Loading-state changes turn the extra row on or off through
 * setLoadingState, and getItemCount and getItemViewType use that to place the progress row last.
 * Rows are styled from the SDKTheme, and the signed-in user's own row is highlighted.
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

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKUiUtils;

public class LifeTimeLeaderBoardAdapter extends PagedListAdapter<LeaderBoardRow, RecyclerView.ViewHolder> {

    /**
     * LOADING makes the trailing progress row appear; LOADED removes it.
     */
    public enum LoadingState {
        LOADED,
        LOADING
    }

    private static final int TYPE_PROGRESS = 1;
    private static final int TYPE_ITEM = 2;
    private LoadingCallback mCallback;
    /**
     * Null until the first state arrives, which counts as having no extra row.
     */
    private LoadingState loadingState;
    private Activity activity;
    private SDKTheme theme;
    /**
     * Rows are matched by equals for both identity and content, so a row with any changed field is
     * treated as removed and inserted rather than updated in place.
     */
    private static DiffUtil.ItemCallback<LeaderBoardRow> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<LeaderBoardRow>() {

                @Override
                public boolean areItemsTheSame(LeaderBoardRow oldItem, LeaderBoardRow newItem) {
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areContentsTheSame(LeaderBoardRow oldItem, LeaderBoardRow newItem) {
                    return oldItem.equals(newItem);
                }
            };

    /**
     * The activity must also be a LifecycleOwner, because it is cast to one for every observer
     * below; the callback may be null.
     */
    public LifeTimeLeaderBoardAdapter(Activity activity, LoadingCallback mCallback, String leaderboardId, SDKTheme theme) {
        super(DIFF_CALLBACK);
        this.activity = activity;
        this.mCallback = mCallback;
        this.theme = theme;

        // With placeholders off, the item count grows only as pages arrive, and the next page is
        // requested once the list is within five rows of its end.
        PagedList.Config.Builder config = new PagedList.Config.Builder();
        config.setEnablePlaceholders(false);
        config.setPrefetchDistance(5);
        config.setPageSize(SDKRemoteConfigHelper.leaderboardPageSize());
        LifeTimeLeaderBoardDataSource.Factory lifeTimeLeaderBoardDataSourceFactory
                = new LifeTimeLeaderBoardDataSource.Factory(leaderboardId, activity);
        LiveData<PagedList<LeaderBoardRow>> pagedList;
        // The builder gets a data source from the factory and emits a new PagedList, with a new
        // source, whenever the current source is invalidated.
        pagedList = new LivePagedListBuilder<>(lifeTimeLeaderBoardDataSourceFactory, config.build()).build();

        LiveData<LifeTimeLeaderBoardDataSource> dbResultLiveData = Transformations.map(pagedList, new Function<PagedList<LeaderBoardRow>, LifeTimeLeaderBoardDataSource>() {
            @Override
            public LifeTimeLeaderBoardDataSource apply(PagedList<LeaderBoardRow> pagedList) {
                return (LifeTimeLeaderBoardDataSource) pagedList.getDataSource();
            }
        });

        dbResultLiveData.observe((LifecycleOwner) activity, new Observer<LifeTimeLeaderBoardDataSource>() {
            @Override
            public void onChanged(LifeTimeLeaderBoardDataSource postData) {
            }
        });

        // follow the loading state of the current data source
        LiveData<LoadingState> dbLoadingLiveData = Transformations.switchMap(pagedList, new Function<PagedList<LeaderBoardRow>, LiveData<LoadingState>>() {
            @Override
            public LiveData<LoadingState> apply(PagedList<LeaderBoardRow> input) {
                // Because this is a switchMap, a new PagedList with a new source replaces the
                // observed state LiveData, so only the current source drives the progress row.
                return ((LifeTimeLeaderBoardDataSource) input.getDataSource()).getLoadingState();
            }
        });

        dbLoadingLiveData.observe((LifecycleOwner) activity, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                // Runs on every LOADED state, including empty failed pages and cached pages,
                // because the data source posts LOADED on each path.
                if (loadingState == LoadingState.LOADED && mCallback != null)
                    mCallback.onLoad();
                setLoadingState(loadingState);
            }
        });

        pagedList.observe((LifecycleOwner) activity, new Observer<PagedList<LeaderBoardRow>>() {
            @Override
            public void onChanged(PagedList<LeaderBoardRow> leaderBoardRows) {
                submitList(leaderBoardRows);
            }
        });
    }

    private boolean hasExtraRow() {
        return loadingState != null && loadingState != LoadingState.LOADED;
    }

    @Override
    public int getItemCount() {
        // One extra row at the end for the loading indicator while a page is loading
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    /**
     * Tells RecyclerView only about the trailing row. For example, with 20 rows shown, going to
     * LOADING inserts position 20 (super.getItemCount()). Returning to LOADED removes position 20,
     * which is getItemCount() once the new state is already stored.
     */
    private void setLoadingState(LoadingState loadState) {
        LoadingState previousState = this.loadingState;
        boolean previousExtraRow = hasExtraRow();
        this.loadingState = loadState;
        boolean newExtraRow = hasExtraRow();
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow) {
                notifyItemRemoved(getItemCount());
            } else {
                notifyItemInserted(super.getItemCount());
            }
        } else if (newExtraRow && previousState != loadState) {
            // When the row stays but the state value differs, only the last position is rebound.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // While loading, the last position is the progress row; every other position is a data
        // item.
        if (hasExtraRow() && position == getItemCount() - 1) {
            return TYPE_PROGRESS;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Progress rows only need their bar made visible; data rows are filled from the item at
        // this position.
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        } else {
            LeaderBoardRow leaderBoardRow = getItem(position);
            ViewHolder rowHolder = (ViewHolder) holder;
            // Score and rank are shown as a label string followed by the number from
            // SDKUiUtils.formatAmount.
            rowHolder.tvScore.setText(activity.getString(R.string.sdk_score) + SDKUiUtils.formatAmount(leaderBoardRow.getScore()));
            rowHolder.tvRank.setText(activity.getString(R.string.sdk_rank_text) + SDKUiUtils.formatAmount(leaderBoardRow.getRank()));
            SDKUiUtils.loadPlayerImage(rowHolder.ivPlayer, activity, leaderBoardRow.getImg());

            // The row whose user id matches the signed-in SDK user gets the primary card
            // background and the "you" suffix. Every other row gets the secondary background and
            // the plain name.
            if (leaderBoardRow.getuId().equals(SelriVioSDK.getInstance().getUser().getUid())) {
                rowHolder.cardBG.setBackground(activity.getResources().getDrawable(theme.getCardPopupBG()));
                rowHolder.tvPlayerName.setText(leaderBoardRow.getpName() + activity.getString(R.string.sdk_you_text));
            } else {
                rowHolder.cardBG.setBackground(activity.getResources().getDrawable(theme.getSecondaryCardPopupBG()));
                rowHolder.tvPlayerName.setText(leaderBoardRow.getpName());
            }

            // Ranks 1 to 3 show a medal drawable. Any other rank hides the image, which also
            // clears a medal left over in a recycled view.
            if (leaderBoardRow.getRank() == 1) {
                rowHolder.ivRank.setImageDrawable(activity.getResources().getDrawable(R.drawable.rank_1));
                rowHolder.ivRank.setVisibility(View.VISIBLE);
            } else if (leaderBoardRow.getRank() == 2) {
                rowHolder.ivRank.setImageDrawable(activity.getResources().getDrawable(R.drawable.rank_2));
                rowHolder.ivRank.setVisibility(View.VISIBLE);
            } else if (leaderBoardRow.getRank() == 3) {
                rowHolder.ivRank.setImageDrawable(activity.getResources().getDrawable(R.drawable.rank_3));
                rowHolder.ivRank.setVisibility(View.VISIBLE);
            } else {
                rowHolder.ivRank.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Theme colours and typeface do not depend on the row, so they are applied once per holder
        // here; per-row values are set in onBindViewHolder.
        if (viewType == TYPE_PROGRESS) {
            View view = inflater.inflate(R.layout.list_item_loader, parent, false);
            LoadingViewHolder holder = new LoadingViewHolder(view);
            // The indeterminate spinner is tinted with the theme's primary text colour.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(theme.getPrimaryTextColor()), PorterDuff.Mode.SRC_IN);
            return holder;
        } else {
            View view = inflater.inflate(R.layout.player_row, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.tvPlayerName.setTextColor(activity.getResources().getColor(theme.getPrimaryTextColor()));
            viewHolder.tvPlayerName.setTypeface(theme.getTypeface());
            viewHolder.tvScore.setTextColor(activity.getResources().getColor(theme.getPrimaryTextColor()));
            viewHolder.tvScore.setTypeface(theme.getTypeface());
            viewHolder.tvRank.setTextColor(activity.getResources().getColor(theme.getPrimaryTextColor()));
            viewHolder.tvRank.setTypeface(theme.getTypeface());
            viewHolder.cardFG.setBackground(activity.getResources().getDrawable(theme.getCardPopupFG()));
            return viewHolder;
        }
    }

    /**
     * Keeps the player_row views found once, so binding does no lookups.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout clPlayerRow;
        TextView tvPlayerName;
        TextView tvScore;
        TextView tvRank;
        ImageView ivPlayer;
        ImageView ivRank;
        View cardBG;
        View cardFG;

        ViewHolder(View itemView) {
            super(itemView);
            clPlayerRow = (ConstraintLayout) itemView.findViewById(R.id.cl_player_row);
            tvPlayerName = (TextView) itemView.findViewById(R.id.tv_player);
            tvScore = (TextView) itemView.findViewById(R.id.tv_score);
            tvRank = (TextView) itemView.findViewById(R.id.tv_rank);
            ivPlayer = (ImageView) itemView.findViewById(R.id.iv_player);
            ivRank = (ImageView) itemView.findViewById(R.id.iv_rank);
            cardBG = itemView.findViewById(R.id.cardBG);
            cardFG = itemView.findViewById(R.id.cardFG);
        }
    }

    /**
     * Holds the spinner of the list_item_loader layout used for the trailing progress row.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.load_progress);
        }
    }

    /**
     * Called on the main thread each time the current data source reports LOADED.
     */
    public interface LoadingCallback {
        void onLoad();
    }
}
