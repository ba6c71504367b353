/*
 * Adapts a paged leaderboard into RecyclerView rows and adds one trailing progress row while a
 * page is loading. The constructor builds the paging config and
 * WeeklyLeaderBoardDataSource.Factory, then watches three streams on the activity's lifecycle: the
 * mapped data source, that source's LoadingState, and the list itself, which goes to submitList.
 * LoadingState changes go through setLoadingState, which keeps getItemCount, getItemViewType and
 * the notify calls in step with the extra row. Binding tells the two holder types apart by class,
 * styles the current user's row differently, and shows medal icons for ranks 1 to 3.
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

public class WeeklyLeaderBoardAdapter extends i<LeaderBoardRow, RecyclerView.d0> {

    /**
     * View type codes from getItemViewType; onCreateViewHolder turns TYPE_PROGRESS into the loader
     * layout and any other value into a player row.
     */
    private static final int TYPE_PROGRESS = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Null until the first state arrives; hasExtraRow treats null the same as LOADED, so no
     * progress row shows before then.
     */
    private LoadingState loadingState;
    private Activity activity;
    /**
     * May be null; it is checked before each call.
     */
    private LoadingCallback mCallback;
    private SDKTheme theme;

    /**
     * Both checks use LeaderBoardRow.equals, so whether an edited row is treated as the same item
     * or as a new one depends on what that equals compares.
     */
    private static g_2.d_2<LeaderBoardRow> DIFF_CALLBACK =
            new g_2.d_2<LeaderBoardRow>() {
                @Override
                public boolean areItemsTheSame(
                        LeaderBoardRow oldWord, LeaderBoardRow newWord) {
                    return oldWord.equals(newWord);
                }
                @Override
                public boolean areContentsTheSame(
                        LeaderBoardRow oldWord, LeaderBoardRow newWord) {
                    return oldWord.equals(newWord);
                }
            };


    /**
     * The activity is cast to androidx.lifecycle.h for every observer below, so passing an
     * activity that is not of that type throws ClassCastException here.
     */
    public WeeklyLeaderBoardAdapter(Activity activity, LoadingCallback callback, String leaderboardId, SDKTheme theme) {
        super(DIFF_CALLBACK);

        this.activity = activity;
        mCallback = callback;
        this.theme = theme;

        h.f_2.a_2 builder = new h.f_2.a_2();
        builder.b(false);
        builder.d(5);
        builder.c(SDKRemoteConfigHelper.leaderboardPageSize() /* count to fetch in each page  */);
        h.f_2 config = builder.a();

        WeeklyLeaderBoardDataSource.Factory factory = new WeeklyLeaderBoardDataSource.Factory(leaderboardId,
                activity);
        LiveData<h<LeaderBoardRow>> pagedList = new e_2<>(factory, config).a();
        // The cast only holds because Factory.create returns nothing but
        // WeeklyLeaderBoardDataSource instances.
        LiveData<WeeklyLeaderBoardDataSource> dataSourceLiveData = r.a(pagedList, new a_2<h<LeaderBoardRow>, WeeklyLeaderBoardDataSource>() {
            @Override
            public WeeklyLeaderBoardDataSource apply(h<LeaderBoardRow> input) {
                return (WeeklyLeaderBoardDataSource) input.w();
            }
        });

        // keep the data source mapping observed
        dataSourceLiveData.h((androidx.lifecycle.h) activity, new o<WeeklyLeaderBoardDataSource>() {
            @Override
            public void onChanged(WeeklyLeaderBoardDataSource wbs) {
            }
        });

        // pipe loading state to UI
        r
                .b(pagedList, new a_2<h<LeaderBoardRow>, LiveData<LoadingState>>() {
                    @Override
                    public LiveData<LoadingState> apply(h<LeaderBoardRow> input) {
                        // The state comes from whichever data source backs the list value just
                        // received, so each new list value brings its own source's state.
                        return ((WeeklyLeaderBoardDataSource) input.w())
                                .getLoadingState();
                    }
                })
                .h((androidx.lifecycle.h) activity, new o<LoadingState>() {
                    @Override
                    public void onChanged(LoadingState loadingState) {
                        // The data source sets LOADED on success, on cache hits and after every
                        // failure, so onLoad also fires when a page came back empty.
                        if (loadingState == LoadingState.LOADED && mCallback != null) {
                            mCallback.onLoad();
                        }
                        setLoadingState(loadingState);
                    }
                });

        // submit paged list to UI
        pagedList.h((androidx.lifecycle.h) activity, new o<h<LeaderBoardRow>>() {
            @Override
            public void onChanged(h<LeaderBoardRow> word) {
                submitList(word);
            }
        });
    }

    /**
     * True only while a known state is not LOADED, which with this enum means LOADING.
     */
    private boolean hasExtraRow() {
        return loadingState != null && loadingState != LoadingState.LOADED;
    }

    /**
     * Example: 20 rows while LOADING gives 21, and the last index, 20, is the loader.
     */
    @Override
    public int getItemCount() {
        // One extra row at the end for the loading indicator while a page is loading
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    /**
     * Works out the extra row before and after the change, so RecyclerView is told about exactly
     * one insert or removal at the end. Example with 20 rows: LOADED to LOADING inserts at 20;
     * LOADING to LOADED removes at getItemCount(), which is 20 again once the row is gone.
     */
    private void setLoadingState(LoadingState newLoadingState) {
        LoadingState previousState = this.loadingState;

        boolean hadExtraRow = hasExtraRow();

        this.loadingState = newLoadingState;

        boolean hasExtraRow = hasExtraRow();
        if (hadExtraRow != hasExtraRow) {
            if (hadExtraRow) {
                // getItemCount already leaves out the extra row here, so it equals the index the
                // loader held.
                notifyItemRemoved(getItemCount());
            } else {
                // super.getItemCount() is used because the row is new and sits right after the
                // last data row.
                notifyItemInserted(super.getItemCount());
            }
        } else if (hasExtraRow && previousState != newLoadingState) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position can be the loader, and only while hasExtraRow holds.
        if (hasExtraRow() && position == getItemCount() - 1) {
            return TYPE_PROGRESS;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.d0 holder, int position) {
        // Holder class, not position, decides the branch, so getItem is never asked for the
        // loader's index, which lies past the data rows.
        if (holder instanceof LoadingViewHolder) {
             ((LoadingViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        } else {

            // Label and value are joined directly, such as the rank label followed by the
            // formatted 4.
            LeaderBoardRow leaderboardRow = getItem(position);

            ((ViewHolder) holder).tvScore.setText(activity.getString(R.string.sdk_score) + SDKUiUtils.formatAmount(leaderboardRow.getScore()));
            ((ViewHolder) holder).tvRank.setText(activity.getString(R.string.sdk_rank_text) + SDKUiUtils.formatAmount(leaderboardRow.getRank()));
            SDKUiUtils.loadPlayerImage(((ViewHolder) holder).ivPlayer, activity, leaderboardRow.getImg());

            // Compares the row's uId with the signed-in user's uid; uId must not be null, since
            // equals is called on it.
            if (leaderboardRow.getuId().equals(SelriVioSDK.getInstance().getUser().getUid())) {
                ((ViewHolder) holder).cardBG.setBackground(activity.getResources().getDrawable(theme.getCardPopupBG()));

                ((ViewHolder) holder).tvPlayerName.setText(leaderboardRow.getpName() +
                        activity.getString(R.string.sdk_you_text));
            } else {
                ((ViewHolder) holder).cardBG.setBackground(activity.getResources().getDrawable(theme.getSecondaryCardPopupBG()));
                ((ViewHolder) holder).tvPlayerName.setText(leaderboardRow.getpName());
            }
            // Every branch sets ivRank's visibility, because recycled holders would otherwise keep
            // a medal from a top-three row they showed before.
            if (leaderboardRow.getRank() == 1) {
                ((ViewHolder) holder).ivRank.setImageDrawable(activity.getResources().getDrawable(R.drawable.rank_1));
                ((ViewHolder) holder).ivRank.setVisibility(View.VISIBLE);
            } else if(leaderboardRow.getRank() == 2) {
                ((ViewHolder) holder).ivRank.setImageDrawable(activity.getResources().getDrawable(R.drawable.rank_2));
                ((ViewHolder) holder).ivRank.setVisibility(View.VISIBLE);
            }  else if(leaderboardRow.getRank() == 3) {
                ((ViewHolder) holder).ivRank.setImageDrawable(activity.getResources().getDrawable(R.drawable.rank_3));
                ((ViewHolder) holder).ivRank.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).ivRank.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Theme colors, typefaces and the foreground card are applied once per created holder; only
     * per-row data and the cardBG background change at bind time.
     */
    @Override
    public RecyclerView.d0 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PROGRESS) {
            view = inflater.inflate(R.layout.list_item_loader, parent, false);
            LoadingViewHolder lvh = new LoadingViewHolder(view);
            // Tints the spinner with the theme's primary text color so it matches the row text.
            lvh.progressBar.getIndeterminateDrawable()
                    .setColorFilter(activity.getResources().getColor(theme.getPrimaryTextColor()),
                            PorterDuff.Mode.SRC_IN);
            return lvh;
        }
        view = inflater.inflate(R.layout.player_row, parent, false);
        ViewHolder vh = new ViewHolder(view);
        vh.tvPlayerName.setTextColor(activity.getResources().getColor(theme.getPrimaryTextColor()));
        vh.tvPlayerName.setTypeface(theme.getTypeface());

        vh.tvScore.setTextColor(activity.getResources().getColor(theme.getPrimaryTextColor()));
        vh.tvScore.setTypeface(theme.getTypeface());

        vh.tvRank.setTextColor(activity.getResources().getColor(theme.getPrimaryTextColor()));
        vh.tvRank.setTypeface(theme.getTypeface());

        vh.cardFG.setBackground(activity.getResources().getDrawable(theme.getCardPopupFG()));
        return vh;
    }

    /**
     * progressBar is looked up from R.id.load_progress in list_item_loader.
     */
    public static class LoadingViewHolder extends RecyclerView.d0 {
        private ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_progress);
        }
    }

    /**
     * Views are looked up once here by id from the player_row layout, so binding does no lookups.
     */
    private static class ViewHolder extends RecyclerView.d0 {
        ConstraintLayout clPlayerRow;
        TextView tvPlayerName, tvScore, tvRank;
        ImageView ivPlayer, ivRank;
        View cardBG, cardFG;

        ViewHolder(View itemView) {
            super(itemView);
            clPlayerRow = itemView.findViewById(R.id.cl_player_row);
            tvPlayerName = itemView.findViewById(R.id.tv_player);
            tvScore = itemView.findViewById(R.id.tv_score);
            tvRank = itemView.findViewById(R.id.tv_rank);
            ivPlayer = itemView.findViewById(R.id.iv_player);
            ivRank = itemView.findViewById(R.id.iv_rank);
            cardBG = itemView.findViewById(R.id.cardBG);
            cardFG = itemView.findViewById(R.id.cardFG);
        }
    }


    /**
     * Only LOADED counts as idle; any other value makes the adapter show the progress row.
     */
    public enum LoadingState {
        LOADED,
        LOADING
    }

    public interface LoadingCallback {
        void onLoad();
    }
}
