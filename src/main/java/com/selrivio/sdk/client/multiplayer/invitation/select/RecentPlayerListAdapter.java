/*
 * Shows recently met players as rows built from recent_player_row, with a name and a picture plus
 * two actions: play and add to friends. Each row's data is a RecentPlayerInfo, and both actions
 * convert it with buildPlayerInfo before passing it on. As a result,
 * SelectOpponentActivity.RecentPlayersListActionCallback receives only PlayerInfo from this
 * adapter. setRecentPlayersList swaps the list behind the rows.
 */
package com.selrivio.sdk.client.multiplayer.invitation.select;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.RecentPlayerInfo;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.List;

public class RecentPlayerListAdapter extends RecyclerView.g_2<RecyclerView.d0> {
    private Activity activity;
    private List<RecentPlayerInfo> recentPlayersList;
    private SelectOpponentActivity.RecentPlayersListActionCallback callback;

    public RecentPlayerListAdapter(Activity activity, List<RecentPlayerInfo> recentPlayersList, SelectOpponentActivity.RecentPlayersListActionCallback callback) {
        this.activity = activity;
        this.recentPlayersList = recentPlayersList;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; an empty one shows no rows.
        return recentPlayersList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.d0 holder, int position) {
        final RecentPlayerInfo playerInfo = recentPlayersList.get(position);
        RecentPlayerViewHolder viewHolder = (RecentPlayerViewHolder) holder;
        viewHolder.tvPlayerName.setText(playerInfo.getPlayerName());
        SDKUiUtils.loadPlayerImage(viewHolder.ivPlayer, activity, playerInfo.getImgUri());
        viewHolder.tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buildPlayerInfo runs at tap time, so each tap builds a new PlayerInfo from the
                // captured entry.
                callback.play(playerInfo.buildPlayerInfo());
            }
        });
        // Adding a friend uses the same conversion as play, so both actions give the callback a
        // PlayerInfo built from the same RecentPlayerInfo.
        viewHolder.tvAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.addFriend(playerInfo.buildPlayerInfo());
            }
        });
    }

    @Override
    public RecyclerView.d0 onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recent_player_row, parent, false);
        return new RecentPlayerViewHolder(view);
    }

    /**
     * Replaces the list without notifying the view; the caller must trigger the refresh.
     */
    public void setRecentPlayersList(List<RecentPlayerInfo> recentPlayersList) {
        this.recentPlayersList = recentPlayersList;
    }

    /**
     * Holds the four row views, looked up once for each inflated row.
     */
    private static class RecentPlayerViewHolder extends RecyclerView.d0 {
        TextView tvPlayerName;
        TextView tvPlay;
        TextView tvAddFriend;
        ImageView ivPlayer;

        RecentPlayerViewHolder(View itemView) {
            super(itemView);
            tvPlayerName = (TextView) itemView.findViewById(R.id.tv_player);
            tvPlay = (TextView) itemView.findViewById(R.id.tv_play);
            tvAddFriend = (TextView) itemView.findViewById(R.id.tv_add_to_friends);
            ivPlayer = (ImageView) itemView.findViewById(R.id.iv_player);
        }
    }
}
