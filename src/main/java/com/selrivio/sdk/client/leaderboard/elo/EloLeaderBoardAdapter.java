/*
 * Displays a paged Elo leaderboard in a RecyclerView and adds one progress row at the end while a
 * page is loading. The constructor builds a paging config, two LiveData values and a data source
 * factory. The source posts loading states and the split-off top rows into that LiveData, and each
 * built PagedList is handed to submitList. Observers are tied to the activity, which must also be
 * a LifecycleOwner. hasExtraRow links the loading state to getItemCount, getItemViewType and
 * setLoadingState, so when the progress row is shown it sits at index super.getItemCount().
 */
package com.selrivio.sdk.client.leaderboard.elo;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.SDKResources;
import com.selrivio.sdk.client.leaderboard.LeaderboardFragment;
import com.selrivio.sdk.client.leaderboard.LeadersCache;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.List;

public class EloLeaderBoardAdapter extends PagedListAdapter<LeaderBoardRow, RecyclerView.ViewHolder> {
    /**
     * View type of the trailing progress row; every other position uses TYPE_ITEM.
     */
    private static final int TYPE_PROGRESS = 1;
    private static final int TYPE_ITEM = 2;

    private final Activity activity;
    private final SDKTheme theme;
    private final LeaderboardFragment.LoadingCallback mCallback;

    public enum LoadingState {LOADED, LOADING}
    /**
     * Null until the data source posts its first state; both null and LOADED mean no progress row.
     */
    private LoadingState loadingState;

    /**
     * Both checks use equals, so a row counts as the same item only when it is fully equal. A row
     * whose compared fields change is shown as a removal plus an insertion instead of an in-place
     * update.
     */
    private static final DiffUtil.ItemCallback<LeaderBoardRow> DIFF_CALLBACK = new DiffUtil.ItemCallback<LeaderBoardRow>() {
        @Override
        public boolean areItemsTheSame(LeaderBoardRow oldItem, LeaderBoardRow newItem) {
            return (oldItem.equals(newItem));
        }

        @Override
        public boolean areContentsTheSame(LeaderBoardRow oldItem, LeaderBoardRow newItem) {
            return (oldItem.equals(newItem));
        }
    };

    /**
     * Builds the paging pipeline with pages of the remote-config size and placeholders off, so
     * super.getItemCount() counts only loaded rows. The next page is requested once binding comes
     * within five rows of the end.
     */
    public EloLeaderBoardAdapter(final Activity activity,  LeaderboardFragment.LoadingCallback mCallback, String leaderboardId, SDKTheme theme, LeadersCache cache) {
        super(DIFF_CALLBACK);
        this.activity = activity;
        this.mCallback = mCallback;
        this.theme = theme;

        //Create Paged List
        final PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPrefetchDistance(5)
                .setPageSize(SDKRemoteConfigHelper.leaderboardPageSize())
                .build();

        //Create Data source
        final MutableLiveData<List<LeaderBoardRow>> topLeaders = new MutableLiveData<>();
        // The cast throws a ClassCastException if the activity is not a LifecycleOwner; rows
        // pulled out as top leaders reach the callback here instead of the list.
        topLeaders.observe((LifecycleOwner) activity, mCallback::topLeadersData);
        final MutableLiveData<LoadingState> loadingState = new MutableLiveData<>();
        // onLoad runs before setLoadingState removes the progress row, whenever LOADED arrives,
        // whether the page came from cache, from the server or from a failure.
        loadingState.observe((LifecycleOwner) activity, state -> { if (state == LoadingState.LOADED) {mCallback.onLoad();} setLoadingState(state);});
        EloLeaderBoardDataSource.Factory eloLeaderBoardDataSourceFactory = new EloLeaderBoardDataSource.Factory(leaderboardId, activity, topLeaders, loadingState, cache);

        //Create PagedListBuilder
        new LivePagedListBuilder<Integer, LeaderBoardRow>(eloLeaderBoardDataSourceFactory, config).build().observe((LifecycleOwner) activity, this::submitList);
    }

    private boolean hasExtraRow() {
        // True only while the state is LOADING.
        return loadingState != null && loadingState != LoadingState.LOADED;
    }

    @Override
    public int getItemCount() {
        // One extra row at the end for the loading indicator while a page is loading
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    /**
     * Tells the RecyclerView only that the progress row appeared or went away. Example with 20
     * loaded rows: LOADED to LOADING inserts position 20, and LOADING back to LOADED removes
     * position 20.
     */
    private void setLoadingState(LoadingState state) {
        LoadingState previousState = this.loadingState;
        final boolean previousExtraRow = hasExtraRow();
        this.loadingState = state;
        final boolean newExtraRow = hasExtraRow();
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow) {
                // super.getItemCount() excludes the extra row, so this is the index the progress
                // row held.
                notifyItemRemoved(super.getItemCount());
            } else {
                notifyItemInserted(super.getItemCount());
            }
        } else if (newExtraRow && previousState != state) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // With placeholders off, the last position is the loader only while loading; example: 20
        // rows plus the loader give a count of 21, and position 20 is TYPE_PROGRESS.
        if (hasExtraRow() && position == getItemCount() - 1) {
            return TYPE_PROGRESS;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if ((viewHolder instanceof LoadingViewHolder)) {
            ((LoadingViewHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
        } else {
            // Only TYPE_ITEM positions reach here, so i is below super.getItemCount() and getItem
            // returns a loaded row.
            final LeaderBoardRow leaderBoardRow = getItem(i);
            ViewHolder holder = (ViewHolder)viewHolder;
            // Score and rank are shown as a string-resource label followed by the amount formatted
            // by SDKUiUtils.
            holder.tvScore.setText(activity.getString(SDKResources.string.sdk_elo) + SDKUiUtils.formatAmount(leaderBoardRow.getScore()));
            holder.tvRank.setText(activity.getString(SDKResources.string.sdk_rank_text) + SDKUiUtils.formatAmount(leaderBoardRow.getRank()));
            SDKUiUtils.loadPlayerImage(holder.ivPlayer, activity, leaderBoardRow, theme.getIconBGColor());
            // The signed-in user's own row gets the "you" text appended to the name.
            if(leaderBoardRow.getuId().equals(SelriVioSDK.getInstance().getUser().getUid())) {
                holder.tvPlayerName.setText(leaderBoardRow.getpName() + activity.getString(SDKResources.string.sdk_you_text));
            } else {
                holder.tvPlayerName.setText(leaderBoardRow.getpName());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PROGRESS) {
            View view = inflater.inflate(SDKResources.layout.list_item_loader, parent, false);
            LoadingViewHolder holder = new LoadingViewHolder(view);
            // Tints the spinner with the theme's note text color, once per created holder.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(theme.getListContainerNoteTextColor()), PorterDuff.Mode.SRC_IN);
            return holder;
        } else {
            View view = inflater.inflate(SDKResources.layout.player_row, parent, false);
            ViewHolder holder = new ViewHolder(view);
            // Theme colors, backgrounds and typefaces are applied at creation, so binding only
            // needs to set text and the image.
            holder.cardBG.setBackground(activity.getResources().getDrawable(theme.getContainerListItemBG()));
            holder.tvPlayerName.setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryTextColor()));
            holder.tvPlayerName.setTypeface(theme.getFontTypeface());
            holder.tvScore.setTextColor(activity.getResources().getColor(theme.getContainerListItemSecondaryTextColor()));
            holder.tvScore.setTypeface(theme.getFontTypeface());
            holder.tvRank.setTextColor(activity.getResources().getColor(theme.getContainerListItemSecondaryTextColor()));
            holder.tvRank.setTypeface(theme.getFontTypeface());
            return holder;
        }
    }

    /**
     * Looks up the row's views once, so binding avoids repeated findViewById calls.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout clPlayerRow;
        TextView tvPlayerName;
        TextView tvScore;
        TextView tvRank;
        ImageView ivPlayer;
        View cardBG;

        ViewHolder(View itemView) {
            super(itemView);
            clPlayerRow = itemView.findViewById(SDKResources.id.cl_player_row);
            tvPlayerName = itemView.findViewById(SDKResources.id.tv_player);
            tvScore = itemView.findViewById(SDKResources.id.tv_score);
            tvRank = itemView.findViewById(SDKResources.id.tv_rank);
            ivPlayer = itemView.findViewById(SDKResources.id.iv_player);
            cardBG = itemView.findViewById(SDKResources.id.cardBG);
        }
    }

    /**
     * Holds the spinner of the trailing loader row.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(SDKResources.id.load_progress);
        }
    }

}
