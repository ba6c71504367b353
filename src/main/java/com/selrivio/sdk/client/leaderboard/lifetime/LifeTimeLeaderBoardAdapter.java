/*
 * Shows lifetime leaderboard rows in a RecyclerView through the Paging library, with one trailing
 * progress row while a page loads. The constructor wires a LifeTimeLeaderBoardDataSource factory
 * to two LiveData objects. One carries the top players split off the first page, which go straight
 * to the loading callback. The other carries the loading state, which fires onLoad and drives
 * setLoadingState. Each built PagedList is submitted to the adapter. getItemCount, getItemViewType
 * and the view holders all read that same state to decide whether the last position is the
 * progress row.
 */
package com.selrivio.sdk.client.leaderboard.lifetime;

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
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.leaderboard.LeaderboardFragment;
import com.selrivio.sdk.client.leaderboard.LeadersCache;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.List;

public class LifeTimeLeaderBoardAdapter extends PagedListAdapter<LeaderBoardRow, RecyclerView.ViewHolder> {

    private final SDKTheme theme;
    private final Activity activity;
    private static final int TYPE_PROGRESS = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * Both checks compare whole rows with equals, so a row whose data changed counts as a
     * different item and is animated as a removal plus an insertion rather than rebound in place.
     */
    private static final DiffUtil.ItemCallback<LeaderBoardRow> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<LeaderBoardRow>() {

                @Override
                public boolean areItemsTheSame(
                        @NonNull LeaderBoardRow oldItem, @NonNull LeaderBoardRow newItem) {
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areContentsTheSame(
                        @NonNull LeaderBoardRow oldItem, @NonNull LeaderBoardRow newItem) {
                    // NOTE: if you use equals, your object must properly override Object#equals()
                    // Incorrectly returning false here will result in too many animations.
                    return oldItem.equals(newItem);
                }
            };

    public enum LoadingState{
        LOADED, LOADING
    }

    /**
     * Null until the data source posts its first state; null and LOADED both mean there is no
     * progress row.
     */
    private LoadingState loadingState;

    /**
     * Tells RecyclerView about the progress row by comparing whether it exists before and after
     * the change. Its position is super.getItemCount(), the index just past the real rows: with 20
     * rows, going to LOADING inserts it at 20 and the count becomes 21, and going back to LOADED
     * removes it from 20.
     */
    private void setLoadingState(LoadingState state){
        LoadingState previousState = loadingState;
        boolean hadExtraRow = hasExtraRow();
        loadingState = state;
        boolean hasExtraRow = hasExtraRow();
        if (hadExtraRow != hasExtraRow){
            if (hadExtraRow){
                notifyItemRemoved(super.getItemCount());
            }else{
                notifyItemInserted(super.getItemCount());
            }
        }else if (hasExtraRow && previousState != state){
            notifyItemChanged(getItemCount()-1);
        }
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
     * activity must also be a LifecycleOwner because every observer casts it to one, which ties
     * the observers to its lifecycle; callback receives the top players and each LOADED notice.
     */
    public LifeTimeLeaderBoardAdapter(Activity activity, LeaderboardFragment.LoadingCallback callback, String leaderboardId, SDKTheme theme, LeadersCache cache) {
        super(DIFF_CALLBACK);
        this.activity = activity;
        this.mCallback = callback;
        this.theme = theme;

        // init the paging
        PagedList.Config pagingConfig = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPrefetchDistance(5)
                .setPageSize(SDKRemoteConfigHelper.leaderboardPageSize())
                .build();

        // These LiveData objects have raw types, so the casts in the observers rely on the data
        // source posting a list of rows here and a LoadingState below.
        MutableLiveData topLeaders = new MutableLiveData<List<LeaderBoardRow>>();
        topLeaders.observe((LifecycleOwner) activity, data ->{
            callback.topLeadersData((List<LeaderBoardRow>)data);
        });
        MutableLiveData loadingState = new MutableLiveData<LoadingState>();
        loadingState.observe((LifecycleOwner) activity, data->{
            // onLoad runs for failed loads too, since the data source posts LOADED after every
            // success or failure.
            if (data == LoadingState.LOADED){
                callback.onLoad();
            }
            setLoadingState((LoadingState)data);
        });
        LifeTimeLeaderBoardDataSource.Factory mFactory = new LifeTimeLeaderBoardDataSource.Factory(leaderboardId, activity, topLeaders, loadingState, cache);
        LivePagedListBuilder<Integer, LeaderBoardRow> pagedListBuilder = new LivePagedListBuilder<Integer, LeaderBoardRow>(mFactory, pagingConfig);
        // Each new PagedList replaces the adapter's current list and is diffed against it with
        // DIFF_CALLBACK.
        pagedListBuilder.build()
                .observe((LifecycleOwner) activity, this::submitList);
    }

    private final LeaderboardFragment.LoadingCallback mCallback;

    @Override
    public int getItemViewType(int position) {
        // The progress row can only be the last position, after every real row.
        if (hasExtraRow() && position == getItemCount() - 1) {
            return TYPE_PROGRESS;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof LoadingViewHolder){
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder)holder;
            loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
        }else {
            LeaderBoardRow playerRow = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // The label resource and the formatted number are joined with nothing between them, so
            // any separator has to be part of the resource text.
            viewHolder.tvScore.setText(activity.getString(R.string.sdk_score) + SDKUiUtils.formatAmount(playerRow.getScore()));
            viewHolder.tvRank.setText(activity.getString(R.string.sdk_rank_text) + SDKUiUtils.formatAmount(playerRow.getRank()));
            SDKUiUtils.loadPlayerImage(viewHolder.ivPlayer, activity, playerRow, theme.getIconBGColor());
            // Marks the signed-in user's own row by appending the resource text to the name; the
            // else branch resets the name so a recycled holder does not keep that suffix.
            if (playerRow.getuId().equals(SelriVioSDK.getInstance().getUser().getUid())) {
                viewHolder.tvPlayerName.setText(playerRow.getpName() + activity.getString(R.string.sdk_you_text));
            } else {
                viewHolder.tvPlayerName.setText(playerRow.getpName());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Theme colours, fonts and backgrounds are applied once here instead of in
        // onBindViewHolder, because they do not depend on the row and holders are reused across
        // positions.
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType == TYPE_PROGRESS){
            View v = inflater.inflate(R.layout.list_item_loader, parent, false);
            holder = new LoadingViewHolder(v);
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder)holder;
            // SRC_IN tints the spinner with the theme's note text colour while keeping the
            // drawable's shape.
            loadingViewHolder.progressBar
                    .getIndeterminateDrawable()
                    .setColorFilter(activity.getResources().getColor(theme.getListContainerNoteTextColor()),
                            PorterDuff.Mode.SRC_IN);
        }else {
            View v1 = inflater.inflate(R.layout.player_row, parent, false);
            holder = new LifeTimeLeaderBoardAdapter.ViewHolder(v1);

            LifeTimeLeaderBoardAdapter.ViewHolder viewHolder = (LifeTimeLeaderBoardAdapter.ViewHolder)holder;
            viewHolder.cardBG.setBackground(activity.getResources().getDrawable(theme.getContainerListItemBG()));
            viewHolder.tvPlayerName.setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryTextColor()));
            viewHolder.tvPlayerName.setTypeface(theme.getFontTypeface());
            viewHolder.tvScore.setTextColor(activity.getResources().getColor(theme.getContainerListItemSecondaryTextColor()));
            viewHolder.tvScore.setTypeface(theme.getFontTypeface());
            viewHolder.tvRank.setTextColor(activity.getResources().getColor(theme.getContainerListItemSecondaryTextColor()));
            viewHolder.tvRank.setTypeface(theme.getFontTypeface());

        }
        return holder;
    }

    /**
     * Finds the row's views once per holder so binding does not repeat findViewById calls.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout clPlayerRow;
        TextView tvPlayerName;
        TextView tvScore;
        TextView tvRank;
        ImageView ivPlayer;
        View cardBG;

        ViewHolder(View view) {
            super(view);
            clPlayerRow = view.findViewById(R.id.cl_player_row);
            tvPlayerName = view.findViewById(R.id.tv_player);
            tvScore = view.findViewById(R.id.tv_score);
            tvRank = view.findViewById(R.id.tv_rank);
            ivPlayer = view.findViewById(R.id.iv_player);
            cardBG = view.findViewById(R.id.cardBG);
        }
    }

    /**
     * Holds the spinner shown in the trailing progress row.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_progress);
        }
    }
}
