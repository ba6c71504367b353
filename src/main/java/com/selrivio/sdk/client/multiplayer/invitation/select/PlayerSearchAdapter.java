/*
 * Shows player search results as rows built from search_row, each with the player's name and
 * picture. The row's play control passes the tapped player's PlayerInfo to
 * SelectOpponentActivity.PlayerSearchActionCallback. Results are kept in searchList, which
 * setSearchList replaces, and the row count is its size.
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
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.List;

public class PlayerSearchAdapter extends RecyclerView.g_2<RecyclerView.d0> {

    private Activity activity;
    private List<PlayerInfo> searchList;

    private SelectOpponentActivity.PlayerSearchActionCallback callback;

    public PlayerSearchAdapter(Activity activity, List<PlayerInfo> searchList, SelectOpponentActivity.PlayerSearchActionCallback callback) {
        this.activity = activity;
        this.searchList = searchList;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // searchList must be non-null; an empty result list shows no rows.
        return searchList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.d0 holder, final int position) {
        // The click listener captures this PlayerInfo, so a tap reports the player that was bound
        // to the row.
        final PlayerInfo playerInfo = searchList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvPlayerName.setText(playerInfo.getPlayerName());
        // Image loading is handed to SDKUiUtils, with the activity as context.
        SDKUiUtils.loadPlayerImage(viewHolder.ivPlayer, activity, playerInfo.getImgUri());
        viewHolder.tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.play(playerInfo);
            }
        });
    }

    @Override
    public RecyclerView.d0 onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.search_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the results without notifying the view, so the caller must trigger the refresh.
     */
    public void setSearchList(List<PlayerInfo> searchList) {
        this.searchList = searchList;
    }

    /**
     * Unlike the other holders here, this one is a non-static inner class, so each instance holds
     * a reference to its adapter.
     */
    private class ViewHolder extends RecyclerView.d0 {
        TextView tvPlayerName;
        TextView tvPlay;
        ImageView ivPlayer;

        ViewHolder(View itemView) {
            super(itemView);
            tvPlayerName = (TextView) itemView.findViewById(R.id.tv_player);
            tvPlay = (TextView) itemView.findViewById(R.id.tv_play);
            ivPlayer = (ImageView) itemView.findViewById(R.id.iv_player);
        }
    }
}
