/*
 * Feeds a paged RecyclerView with monthly leaderboard rows and appends one spinner row at the end
 * while a page is loading. The constructor wires the whole flow. It creates two LiveData objects
 * (top leaders and loading state), observes them with the activity as lifecycle owner, hands them
 * to the data source factory, and submits each emitted PagedList to the adapter. Loading-state
 * changes pass through setLoadingState, which inserts, removes or refreshes the spinner row. The
 * activity passed in must also be a LifecycleOwner, or the casts in the constructor throw
 * ClassCastException.
 */
package com.selrivio.sdk.client.leaderboard.monthly;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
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

public class MonthlyLeaderBoardAdapter extends PagedListAdapter<LeaderBoardRow, RecyclerView.ViewHolder> {

    /**
     * View type for the trailing spinner row; TYPE_ITEM is the type for real leaderboard rows.
     */
    private static final int TYPE_PROGRESS = 1;
    private static final int TYPE_ITEM = 2;
    private final Activity activity;
    private final LeaderboardFragment.LoadingCallback mCallback;
    private final SDKTheme theme;
    /**
     * Stays null until the first state arrives from the data source; null and LOADED both mean
     * there is no spinner row.
     */
    private LoadingState loadingState;

    public MonthlyLeaderBoardAdapter(Activity activity,
                                     LeaderboardFragment.LoadingCallback callback,
                                     String leaderBoardId,
                                     SDKTheme theme,
                                     LeadersCache cache) {
        super(DIFF_CALLBACK);
        this.activity = activity;
        this.mCallback = callback;
        this.theme = theme;
        // With placeholders off, super.getItemCount() counts only loaded rows, so the spinner
        // index is always right after them. A new page is requested once the list is scrolled to
        // within 5 rows of its end.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPrefetchDistance(5)
                .setPageSize(SDKRemoteConfigHelper.leaderboardPageSize())
                .build();
        MutableLiveData<List<LeaderBoardRow>> topLeaders = new MutableLiveData<>();
        // Top leaders never enter the paged list; the data source splits them off and they go
        // straight to the callback.
        topLeaders.observe((LifecycleOwner) activity, callback::topLeadersData);
        MutableLiveData<LoadingState> loadingState = new MutableLiveData<>();
        // On LOADED the callback's onLoad runs before the spinner row is updated.
        loadingState.observe((LifecycleOwner) activity, loadingState1 -> {
            if( loadingState1 == LoadingState.LOADED ) {
                callback.onLoad();
            }
            setLoadingState(loadingState1);
        });
        MonthlyLeaderBoardDataSource.Factory dataSourceFactory = new MonthlyLeaderBoardDataSource
                .Factory(leaderBoardId,
                activity,
                topLeaders,
                loadingState,
                cache);

        // The builder asks the factory for a data source and turns its pages into a stream of
        // PagedList values.
        LiveData<PagedList<LeaderBoardRow>> pagedListLiveData = (new LivePagedListBuilder(dataSourceFactory, config)).build();

        // Each new PagedList is diffed against the current one with DIFF_CALLBACK before the view
        // is updated.
        pagedListLiveData.observe((LifecycleOwner) activity, pagedList -> submitList(pagedList));
    }

    /**
     * Rows are compared by equality both for identity and for contents.
     *
     * @see DiffUtil
     */
    private static final DiffUtil.ItemCallback<LeaderBoardRow> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<LeaderBoardRow>() {
                // Because identity also uses equals, a row whose contents change counts as a
                // removed item plus an inserted item, not as a changed item.
                @Override
                public boolean areItemsTheSame(LeaderBoardRow oldProduct, LeaderBoardRow newProduct) {
                    return oldProduct.equals(newProduct);
                }

                @Override
                public boolean areContentsTheSame(LeaderBoardRow oldProduct, LeaderBoardRow newProduct) {
                    // NOTE: if you use equals, your object must properly override Object#equals()
                    // Incorrectly returning false here will result in too many animations.
                    return oldProduct.equals(newProduct);
                }
            };

    /**
     * True only while a load is in progress, i.e. the state is LOADING.
     */
    private boolean hasExtraRow() {
        return loadingState != null && loadingState != LoadingState.LOADED;
    }

    @Override
    public int getItemCount() {
        // One extra row at the end for the loading indicator while a page is loading
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    /**
     * The spinner, when present, always takes the last position.
     */
    public int getItemViewType(int position) {
        if (hasExtraRow() && position == getItemCount() - 1) {
            return TYPE_PROGRESS;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Compares the spinner presence before and after the change and sends the matching
     * notification. For example, with 20 loaded rows, null to LOADING inserts at index 20, and
     * LOADING to LOADED removes index 20.
     */
    private void setLoadingState(LoadingState newLoadingState) {
        LoadingState previousState = this.loadingState;

        // Must be read before the field is overwritten, because hasExtraRow reads the field.
        boolean hadExtraRow = hasExtraRow();

        this.loadingState = newLoadingState;

        boolean hasExtraRow = hasExtraRow();

        if (hadExtraRow != hasExtraRow) {
            if (hadExtraRow) {
                // super.getItemCount() excludes the spinner, so it equals the spinner's index.
                notifyItemRemoved(super.getItemCount());
            } else {
                notifyItemInserted(super.getItemCount());
            }
        } else if (hasExtraRow && previousState != newLoadingState) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar
                    .setVisibility(View.VISIBLE);
        } else {
            // A LeaderBoardRow is always present here, since placeholders are disabled.
            LeaderBoardRow leaderBoardRow = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // Score and rank are shown as a localized label followed by the formatted number.
            viewHolder.tvScore.setText(activity.getString(R.string.sdk_score)+
                    SDKUiUtils.formatAmount(leaderBoardRow.getScore()));
            viewHolder.tvRank.setText(activity.getString(R.string.sdk_rank_text)+
                    SDKUiUtils.formatAmount(leaderBoardRow.getRank()));

            SDKUiUtils.loadPlayerImage(viewHolder.ivPlayer, activity, leaderBoardRow,
                    theme.getIconBGColor());

            // Appends the localized "you" suffix to the current user's own row.
            if( leaderBoardRow.getuId().equals(SelriVioSDK.getInstance().getUser().getUid()) ) {
                viewHolder.tvPlayerName.setText(leaderBoardRow.getpName() +
                        activity.getString(R.string.sdk_you_text));
            } else {
                viewHolder.tvPlayerName.setText(leaderBoardRow.getpName());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            // The default branch handles TYPE_ITEM and any unknown type. Theme colours, background
            // and font are applied once when the holder is created, not on every bind.
            default:
                View v = inflater.inflate(R.layout.player_row, parent, false);
                ViewHolder viewHolder = new ViewHolder(v);
                viewHolder.cardBG.setBackground(activity.getResources()
                        .getDrawable(theme.getContainerListItemBG()));
                viewHolder.tvPlayerName.setTextColor(activity.getResources()
                        .getColor(theme.getContainerListItemPrimaryTextColor()));
                viewHolder.tvPlayerName.setTypeface(theme.getFontTypeface());
                viewHolder.tvScore.setTextColor(activity.getResources()
                        .getColor(theme.getContainerListItemSecondaryTextColor()));
                viewHolder.tvScore.setTypeface(theme.getFontTypeface());

                viewHolder.tvRank.setTextColor(activity.getResources()
                        .getColor(theme.getContainerListItemSecondaryTextColor()));
                viewHolder.tvRank.setTypeface(theme.getFontTypeface());
                return viewHolder;

            case TYPE_PROGRESS:
                View footerView = inflater.inflate(R.layout.list_item_loader, parent, false);
                LoadingViewHolder loadingViewHolder = new LoadingViewHolder(footerView);
                // Tints the indeterminate spinner with the theme's note text colour; SRC_IN keeps
                // the drawable's shape and replaces its colour.
                loadingViewHolder.progressBar.getIndeterminateDrawable()
                        .setColorFilter(activity.getResources()
                                        .getColor(theme.getListContainerNoteTextColor())
                                , android.graphics.PorterDuff.Mode.SRC_IN);
                return loadingViewHolder;
        }
    }

    /**
     * Caches the row's child views so binding needs no repeated findViewById calls.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvPlayerName;
        ImageView ivPlayer;
        TextView tvScore;
        ConstraintLayout clPlayerRow;
        TextView tvRank;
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

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.load_progress);
        }
    }

    /**
     * Posted by the data source: LOADING before each page request and LOADED after every outcome,
     * including failures.
     */
    public enum LoadingState {
        LOADED,
        LOADING
    }
}
