/*
 * Lists the player's game friends as rows, each with a name, a picture, a remove control and a
 * play control, and adds one loader row at the end while a sync is in progress. The isSyncing
 * flag, set at construction or by setFriendsList, decides both the row count and the view type of
 * the last position, and onCreateViewHolder picks the layout from that type. Taps go to
 * SelectOpponentActivity.FriendsListActionCallback: remove gets the friend's uid, and play gets
 * the whole PlayerInfo.
 */
package com.selrivio.sdk.client.multiplayer.invitation.select;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.List;

public class GameFriendsListAdapter extends RecyclerView.g_2<RecyclerView.d0> {
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; the two
     * values only need to differ.
     */
    private final int TYPE_PROGRESS = 0x01;
    private final int TYPE_ITEM = 0x02;

    private Activity activity;
    private List<PlayerInfo> friendsList;
    private boolean isSyncing = false;
    private SelectOpponentActivity.FriendsListActionCallback callback;

    public GameFriendsListAdapter(Activity activity,
                                  List<PlayerInfo> friendsList,
                                  boolean isSyncing,
                                  SelectOpponentActivity.FriendsListActionCallback callback) {
        this.activity = activity;
        this.friendsList = friendsList;
        this.isSyncing = isSyncing;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // While syncing, one extra slot is added for the loader: 3 friends with isSyncing true
        // give 4 positions, and positions 0 to 2 are friends.
        return isSyncing ? friendsList.size() + 1 : friendsList.size();

    }

    @Override
    public int getItemViewType(int position) {
        // Only the final slot is the loader, and only while syncing; with 3 friends, position 3 is
        // TYPE_PROGRESS and positions 0 to 2 are TYPE_ITEM.
        return (isSyncing && position == getItemCount() - 1) ? TYPE_PROGRESS : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.d0 holder, final int position) {
        // Branches on the holder's class rather than on position, so it depends on
        // onCreateViewHolder having built a LoadingViewHolder for the loader slot.
        if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            // Friend positions stay below friendsList.size(), because the one slot past the end is
            // the loader.
            final PlayerInfo playerInfo = friendsList.get(position);
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.tvPlayerName.setText(playerInfo.getPlayerName());
            viewHolder.ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's PlayerInfo, so removal reports the uid of
                    // the friend bound here.
                    callback.remove(playerInfo.getUid());
                }
            });
            viewHolder.tvPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.play(playerInfo);
                }
            });
            SDKUiUtils.loadPlayerImage(viewHolder.ivPlayer, activity, playerInfo.getImgUri());
        }
    }

    @Override
    public RecyclerView.d0 onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PROGRESS) {
            View view = inflater.inflate(R.layout.horizontal_list_item_loader, parent, false);
            return new LoadingViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.friend_row, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Both values are replaced together, because the count and the loader position depend on both;
     * the caller still has to notify the view of the change.
     */
    public void setFriendsList(List<PlayerInfo> friendsList, boolean isSyncing) {
        this.friendsList = friendsList;
        this.isSyncing = isSyncing;
    }

    public static class LoadingViewHolder extends RecyclerView.d0 {
        private ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.load_progress);
        }
    }

    private static class ViewHolder extends RecyclerView.d0 {
        TextView tvPlayerName;
        TextView tvPlay;
        ImageView ivRemove;
        ImageView ivPlayer;

        ViewHolder(View itemView) {
            super(itemView);
            tvPlayerName = (TextView) itemView.findViewById(R.id.tv_player);
            tvPlay = (TextView) itemView.findViewById(R.id.tv_play);
            ivRemove = (ImageView) itemView.findViewById(R.id.iv_remove);
            ivPlayer = (ImageView) itemView.findViewById(R.id.iv_player);
        }
    }
}
