/*
 * Shows a paged weekly leaderboard in a RecyclerView and adds a progress row at the end while a
 * page loads. The constructor builds a paging pipeline: a data source factory receives two
 * LiveData objects, one for separated top rows and one for the loading state, and each PagedList
 * it yields goes to submitList. The loading-state observer first tells the fragment callback when
 * loading finishes, then calls setLoadingState to add or remove the extra row. getItemCount,
 * getItemViewType and onCreateViewHolder all read the same loadingState field, so the row count,
 * the view type and the holder type stay consistent.
 */
package com.selrivio.sdk.client.leaderboard.weekly;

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
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.leaderboard.LeaderboardFragment;
import com.selrivio.sdk.client.leaderboard.LeadersCache;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.List;

public class WeeklyLeaderBoardAdapter extends PagedListAdapter<LeaderBoardRow, RecyclerView.ViewHolder> {
    /**
     * TYPE_PROGRESS is returned only for the extra last row; every other position is TYPE_ITEM.
     */
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_PROGRESS = 1;
    public enum LoadingState {
        LOADED,
        LOADING,
    }
    private final Activity activity;
    private final SDKTheme theme;
    private final LeaderboardFragment.LoadingCallback mCallback;
    /**
     * Identity and content are both judged by LeaderBoardRow.equals, so DiffUtil treats any
     * unequal row as a removal plus an insertion rather than an in-place change.
     */
    private static final DiffUtil.ItemCallback<LeaderBoardRow> DIFF_CALLBACK = new DiffUtil.ItemCallback<LeaderBoardRow>() {
        @Override
        public boolean areItemsTheSame(@NonNull LeaderBoardRow oldItem, @NonNull LeaderBoardRow newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull LeaderBoardRow oldItem, @NonNull LeaderBoardRow newItem) {
            return oldItem.equals(newItem);
        }
    };

    /**
     * The activity must implement LifecycleOwner, because it is cast three times below and a plain
     * Activity would throw ClassCastException; all three observers stop when that lifecycle ends.
     */
    public WeeklyLeaderBoardAdapter(Activity activity, LeaderboardFragment.LoadingCallback callback,
                                    String leaderboardId, SDKTheme theme, LeadersCache cache) {
        super(DIFF_CALLBACK);
        this.activity = activity;
        this.mCallback = callback;
        this.theme = theme;

        // With placeholders off, super.getItemCount counts only loaded rows, which the extra-row
        // index arithmetic relies on; the next page is requested once binding comes within 5 rows
        // of the end.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPrefetchDistance(5)
                .setPageSize(SDKRemoteConfigHelper.leaderboardPageSize())
                .build();

        // The data source posts the separated own and top-ranked rows here; they go to the
        // fragment callback, not into this list.
        MutableLiveData<List<LeaderBoardRow>> topLeadersLiveData = new MutableLiveData<>();
        topLeadersLiveData.observe((LifecycleOwner) activity, callback::topLeadersData);

        MutableLiveData<LoadingState> loadingState = new MutableLiveData<>();
        // The callback hears about LOADED before the extra row is removed.
        loadingState.observe((LifecycleOwner) activity, position -> {
            if (position == LoadingState.LOADED) {
                mCallback.onLoad();
            }
            setLoadingState(position);
        });
        DataSource.Factory<Integer, LeaderBoardRow> dataSourceFactory =
                new WeeklyLeaderBoardDataSource.Factory(leaderboardId, activity,
                        topLeadersLiveData, loadingState, cache);
        // Every PagedList emitted, including one built after the data source is invalidated,
        // replaces the current list through submitList, which diffs it with DIFF_CALLBACK.
        new LivePagedListBuilder<Integer, LeaderBoardRow>(
                dataSourceFactory,
                config).build().observe((LifecycleOwner) activity, this::submitList);
    }

    /**
     * Null until the first state arrives; null and LOADED both mean there is no extra row.
     */
    private LoadingState loadingState;

    private boolean hasExtraRow() {
        return loadingState != null && loadingState != LoadingState.LOADED;
    }

    @Override
    public int getItemCount() {
        // One extra row at the end for the loading indicator while a page is loading
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    /**
     * Compares whether the extra row exists before and after the change and sends one notification
     * at index super.getItemCount(), the slot just past the last real row. Example: with 20 rows
     * loaded, null to LOADING inserts at 20 and the count becomes 21; LOADING to LOADED removes
     * index 20.
     */
    private void setLoadingState(LoadingState loadingState) {
        LoadingState previousState = this.loadingState;
        boolean previousExtraRow = hasExtraRow();
        this.loadingState = loadingState;
        boolean newExtraRow = hasExtraRow();
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow) {
                notifyItemRemoved(super.getItemCount());
            } else {
                notifyItemInserted(super.getItemCount());
            }
        } else if (newExtraRow && previousState != loadingState) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The progress row can only be the last position, and only while hasExtraRow is true.
        if (hasExtraRow() && position == getItemCount() - 1) {
            return TYPE_PROGRESS;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // The holder's class follows from the view type chosen in onCreateViewHolder, so a
        // progress holder never reaches getItem.
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
        } else {
            LeaderBoardRow player = getItem(i);
            ViewHolder viewHolder = (ViewHolder) holder;
            // Labels are string resources joined to the formatted numbers.
            viewHolder.tvScore.setText(activity.getString(R.string.sdk_score) + SDKUiUtils.formatAmount(player.getScore()));
            viewHolder.tvRank.setText(activity.getString(R.string.sdk_rank_text) + SDKUiUtils.formatAmount(player.getRank()));
            SDKUiUtils.loadPlayerImage(viewHolder.ivPlayer, activity, player, theme.getIconBGColor());
            // Appends a suffix to the signed-in user's own row; every row needs a non-null getuId,
            // or equals throws.
            if (player.getuId().equals(SelriVioSDK.getInstance().getUser().getUid())) {
                viewHolder.tvPlayerName.setText(player.getpName() + activity.getString(R.string.sdk_you_text));
            } else {
                viewHolder.tvPlayerName.setText(player.getpName());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        if (viewType == TYPE_PROGRESS) {
            View view = layoutInflater.inflate(
                    R.layout.list_item_loader, viewGroup, false);
            LoadingViewHolder viewHolder =  new LoadingViewHolder(view);
            // Tints the spinner with the theme's primary text colour through SRC_IN.
            viewHolder.progressBar.getIndeterminateDrawable().setColorFilter(
                    activity.getResources().getColor(theme.getPrimaryTextColor()),
                    android.graphics.PorterDuff.Mode.SRC_IN);
            return viewHolder;
        } else {
            View view = layoutInflater.inflate(
                    R.layout.player_row, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            // Theme colours, drawables and the typeface are applied once per created holder rather
            // than on every bind, since the theme field is fixed for the adapter's lifetime.
            viewHolder.cardBG.setBackground(activity.getResources().getDrawable(theme.getContainerListItemBG()));
            viewHolder.tvPlayerName.setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryTextColor()));
            viewHolder.tvPlayerName.setTypeface(theme.getFontTypeface());

            viewHolder.tvScore.setTextColor(activity.getResources().getColor(theme.getContainerListItemSecondaryTextColor()));
            viewHolder.tvScore.setTypeface(theme.getFontTypeface());

            viewHolder.tvRank.setTextColor(activity.getResources().getColor(theme.getContainerListItemSecondaryTextColor()));
            viewHolder.tvRank.setTypeface(theme.getFontTypeface());
            return viewHolder;
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_progress);
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout clPlayerRow;
        TextView tvPlayerName;
        TextView tvScore;
        TextView tvRank;
        ImageView ivPlayer;
        View cardBG;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            clPlayerRow = itemView.findViewById(R.id.cl_player_row);
            tvPlayerName = itemView.findViewById(R.id.tv_player);
            tvScore = itemView.findViewById(R.id.tv_score);
            tvRank = itemView.findViewById(R.id.tv_rank);
            ivPlayer = itemView.findViewById(R.id.iv_player);
            cardBG = itemView.findViewById(R.id.cardBG);
        }
    }
}
