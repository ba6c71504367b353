/*
 * Shows a leaderboard as a paged list with a trailing loader row. The constructor builds a
 * LiveData of paged row lists from a LeaderBoardDataSource.Factory, and hands each emitted list to
 * submitList. A second LiveData, derived from the same lists, follows the loading state of the
 * data source behind the current list. That state goes through setLoadingState, and LOADED also
 * fires the optional LoadingCallback. While the state is anything but LOADED, getItemCount adds
 * one last row, which getItemViewType marks TYPE_PROGRESS; every other row shows a player's name,
 * score, rank, image and, for ranks 1 to 3, a medal.
 */
package com.selrivio.sdk.client.leaderboard;

import a.b.a.c.a_2;
import a.p.e_2;
import a.p.h_2;
import a.p.i;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.p;
import androidx.lifecycle.s;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.g_2;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKUiUtils;

public class LeaderBoardAdapter extends i<LeaderBoardRow, RecyclerView.d0> {

    /**
     * Holds the last state received from the data source. It is null until the first emission, and
     * hasExtraRow treats null like LOADED, so no loader row shows.
     */
    private LoadingState loadingState;
    private Activity activity;
    private LoadingCallback mCallback;

    /**
     * Each observe call below casts the context to androidx.lifecycle.i, so the Activity passed in
     * must also be of that type or a ClassCastException is thrown.
     */
    public LeaderBoardAdapter(Activity context, LoadingCallback callback, String leaderboardId) {
        super(DIFF_CALLBACK);
        activity = context;
        mCallback = callback;

        h_2.f_2.a_2 builder = new h_2.f_2.a_2();
        builder.a(false);
        builder.b(5);
        // The page size is read from remote config once, here, so later config changes don't reach
        // an adapter that already exists.
        builder.a(SDKRemoteConfigHelper.leaderboardPageSize());
        h_2.f_2 config = builder.a();

        //Create Factory that returns DataSource
        LeaderBoardDataSource.Factory factory = new LeaderBoardDataSource.Factory(
                leaderboardId, context);

        //Build LiveData of paged lists from the factory and config
        LiveData<h_2<LeaderBoardRow>> liveData = new e_2<>(factory, config).a();

        //Map each paged list to its DataSource
        LiveData<LeaderBoardDataSource> sourceLiveData =
                s.a(liveData, new a_2<h_2<LeaderBoardRow>, LeaderBoardDataSource>() {
                    @Override
                    public LeaderBoardDataSource apply(h_2<LeaderBoardRow> input) {
                        // The cast holds because Factory.create only ever returns
                        // LeaderBoardDataSource instances.
                        return (LeaderBoardDataSource) input.h();
                    }
                });

        // The handler is empty; the data source's state is reached through loadingLiveData below
        // instead.
        sourceLiveData.a((androidx.lifecycle.i) context,
                new p<LeaderBoardDataSource>() {
                    @Override
                    public void onChanged(LeaderBoardDataSource noteDataSource) {

                    }
                });

        /* For progress bar show or hide */
        LiveData<LoadingState> loadingLiveData =
                s.b(liveData, new a_2<h_2<LeaderBoardRow>, LiveData<LoadingState>>() {
                    @Override
                    public LiveData<LoadingState> apply(h_2<LeaderBoardRow> LeaderBoardRowPagedList) {
                        // Returns the state LiveData of the data source behind the given list; the
                        // cast relies on Factory.create, as above.
                        return ((LeaderBoardDataSource) LeaderBoardRowPagedList.h()).getLoadingState();
                    }
                });

        loadingLiveData.a((androidx.lifecycle.i) context, new p<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {

                // The data source sends LOADED after failed loads too, so onLoad also runs after
                // an empty failure page. A null callback skips only this notification, and the
                // loader row is still updated.
                if (loadingState == LoadingState.LOADED && mCallback != null) {
                    mCallback.onLoad();
                }

                // setLoadingState works out whether the loader row must be inserted, removed or
                // refreshed.
                LeaderBoardAdapter.this.setLoadingState(loadingState);
            }
        });

        liveData.a((androidx.lifecycle.i) context, new p<h_2<LeaderBoardRow>>() {
            @Override
            public void onChanged(h_2<LeaderBoardRow> LeaderBoardRowPagedList) {
                // Each new list replaces the shown one, and DIFF_CALLBACK decides which rows count
                // as changed.
                submitList(LeaderBoardRowPagedList);
            }
        });
    }

    /**
     * The two view types: the trailing loader row and a player row.
     */
    private static final int TYPE_PROGRESS = 1;
    private static final int TYPE_ITEM = 2;

    @Override
    public int getItemViewType(int position) {
        // For example, with 20 rows loaded and the state LOADING, getItemCount is 21 and position
        // 20 is the loader.
        if (hasExtraRow() && position == getItemCount() - 1) {
            return TYPE_PROGRESS;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.d0 holder, int position) {
        // Dispatches on the holder's class; onCreateViewHolder creates a LoadingViewHolder only
        // for TYPE_PROGRESS.
        if (holder instanceof LeaderBoardAdapter.LoadingViewHolder) {
            ((LeaderBoardAdapter.LoadingViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        } else {
            // Bind items
            LeaderBoardRow item = getItem(position);
            // Any other holder is a ViewHolder, since onCreateViewHolder returns only these two
            // kinds.
            ViewHolder itemViewHolder = (ViewHolder) holder;

            // The label and the formatted number are joined with no separator, so any spacing must
            // come from the string resource.
            itemViewHolder.tvScore.setText(activity.getString(R.string.sdk_score)
                    + SDKUiUtils.formatAmount(item.getScore()));
            itemViewHolder.tvRank.setText(activity.getString(R.string.sdk_rank_text)
                    + SDKUiUtils.formatAmount(item.getRank()));

            SDKUiUtils.loadPlayerImage(itemViewHolder.ivPlayer, activity, item.getImg());
            // Both branches set the background and the name, because holders are recycled and
            // would otherwise keep another row's highlight or suffix.
            if (item.getuId().equals(SelriVioSDK.getInstance().getUser().getUid())) {
                itemViewHolder.clPlayerRow.setBackgroundColor(activity.getResources()
                        .getColor(R.color.light_green));
                itemViewHolder.tvPlayerName.setText(item.getpName()
                        + activity.getString(R.string.sdk_you_text));
            } else {
                itemViewHolder.clPlayerRow.setBackgroundColor(activity.getResources()
                        .getColor(R.color.white));
                itemViewHolder.tvPlayerName.setText(item.getpName());
            }

            // Ranks 1 to 3 get a medal drawable. Every other rank hides the image, so a recycled
            // holder doesn't keep an old medal.
            if (item.getRank() == 1) {
                itemViewHolder.ivRank.setImageDrawable(activity.getResources().getDrawable(R.drawable.rank_1));
                itemViewHolder.ivRank.setVisibility(View.VISIBLE);
            } else if (item.getRank() == 2) {
                itemViewHolder.ivRank.setImageDrawable(activity.getResources().getDrawable(R.drawable.rank_2));
                itemViewHolder.ivRank.setVisibility(View.VISIBLE);
            } else if (item.getRank() == 3) {
                itemViewHolder.ivRank.setImageDrawable(activity.getResources().getDrawable(R.drawable.rank_3));
                itemViewHolder.ivRank.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.ivRank.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public RecyclerView.d0 onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // TYPE_PROGRESS inflates the loader layout; any other view type falls through to a player
        // row.
        if (viewType == TYPE_PROGRESS) {
            View view = inflater.inflate(R.layout.list_item_loader, parent, false);
            return new LeaderBoardAdapter.LoadingViewHolder(view);
        }

        View view = inflater.inflate(R.layout.player_row, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Looks up the player row's child views once per inflated layout, so binding doesn't repeat
     * findViewById.
     */
    private static class ViewHolder extends RecyclerView.d0 {
        ConstraintLayout clPlayerRow;
        TextView tvPlayerName;
        TextView tvScore;
        TextView tvRank;
        ImageView ivPlayer;
        ImageView ivRank;

        ViewHolder(View v) {
            super(v);
            clPlayerRow = v.findViewById(R.id.cl_player_row);
            tvPlayerName = v.findViewById(R.id.tv_player);
            tvScore = v.findViewById(R.id.tv_score);
            tvRank = v.findViewById(R.id.tv_rank);
            ivPlayer = v.findViewById(R.id.iv_player);
            ivRank = v.findViewById(R.id.iv_rank);
        }
    }

    public static class LoadingViewHolder extends RecyclerView.d0 {
        private ProgressBar progressBar;

        LoadingViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.load_progress);
        }
    }

    /**
     * Both checks use equals, so a row whose content changed is not matched as the same item. The
     * diff treats it as one item removed and another inserted, not as one item updated.
     */
    private static g_2.d_2<LeaderBoardRow> DIFF_CALLBACK = new g_2.d_2<LeaderBoardRow>() {
        @Override
        public boolean areItemsTheSame(LeaderBoardRow oldItem,
                                       LeaderBoardRow newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(LeaderBoardRow oldItem,
                                          LeaderBoardRow newItem) {
            return oldItem.equals(newItem);
        }
    };

    /**
     * Any state other than LOADED shows the loader row.
     */
    public enum LoadingState {LOADED, LOADING}

    private boolean hasExtraRow() {
        // A null state counts as no loader, so no extra row shows before the first state arrives.
        return loadingState != null && loadingState != LeaderBoardAdapter.LoadingState.LOADED;
    }

    @Override
    public int getItemCount() {
        // One extra row at the end for the loading indicator while a page is loading
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    /**
     * Compares the loader row before and after the change. For example, with 20 data rows, going
     * from LOADING to LOADED notifies a removal at 20, and going from null or LOADED to LOADING
     * notifies an insertion at 20.
     */
    private void setLoadingState(LoadingState newLoadingState) {
        LoadingState previousState = this.loadingState;
        boolean previousExtraRow = hasExtraRow();
        this.loadingState = (newLoadingState);
        boolean newExtraRow = hasExtraRow();
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow) {
                // hasExtraRow is now false, so getItemCount() equals the data count, which is the
                // index where the loader sat.
                notifyItemRemoved(getItemCount());
            } else {
                notifyItemInserted(super.getItemCount());
            }
        } else if (newExtraRow && previousState != newLoadingState) {
            // Refreshes the loader row only when the state changes between two states that both
            // show it.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Runs each time the data source reports LOADED, whether the page load succeeded or failed.
     */
    public interface LoadingCallback {
        void onLoad();
    }
}
