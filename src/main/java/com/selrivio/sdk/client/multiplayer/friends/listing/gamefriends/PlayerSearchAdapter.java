/*
 * Shows player search results as themed rows with a name, an avatar and a play button that hands
 * the chosen PlayerInfo to the FriendsActivity search callback. There is one row type and no
 * loading row, so the item count is exactly the list size. setSearchList swaps the list without
 * notifying the RecyclerView, leaving the redraw to the caller.
 */
package com.selrivio.sdk.client.multiplayer.friends.listing.gamefriends;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.client.multiplayer.friends.listing.FriendsActivity;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.List;

public class PlayerSearchAdapter extends RecyclerView.Adapter {

    private List<PlayerInfo> searchList;
    private final FriendsActivity.PlayerSearchActionCallback callback;
    private final SDKTheme theme;
    private final Activity activity;

    public PlayerSearchAdapter(Activity activity,
                               List<PlayerInfo> searchList,
                               SDKTheme theme,
                               FriendsActivity.PlayerSearchActionCallback callback) {
        this.activity = activity;
        this.searchList = searchList;
        this.theme = theme;
        this.callback = callback;
    }


    @Override
    public int getItemCount() {
        // One row per result; an empty list shows no rows.
        return searchList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //bind view here
        //provide click callback

        final PlayerInfo playerInfo = searchList.get(position);
        // Every holder comes from onCreateViewHolder below, so this cast always matches.
        ViewHolder viewholder = (ViewHolder) holder;
        viewholder.tvPlayerName.setText(playerInfo.getPlayerName());
        SDKUiUtils.loadPlayerImage(viewholder.ivPlayer, activity, playerInfo, theme.getIconBGColor());

        // Reassigned on each bind because a recycled row may now show a different player.
        viewholder.tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.play(playerInfo);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // Colours come from the container list item theme entries, unlike the grid item entries
        // used for friend rows.
        viewHolder.tvPlayerName.setTypeface(theme.getFontTypeface());
        viewHolder.tvPlay.setTypeface(theme.getFontTypeface());
        viewHolder.tvPlayerName.setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryTextColor()));
        viewHolder.tvPlay.setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryBtnTextColor()));
        viewHolder.tvPlay.setBackground(activity.getResources().getDrawable(theme.getContainerListItemPrimaryBtnBG()));
        viewHolder.cardBG.setBackground(activity.getResources().getDrawable(theme.getContainerListItemBG()));
        return viewHolder;
    }


    private class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvPlayerName;
        TextView tvPlay;
        ImageView ivPlayer;
        View separator;
        View cardBG;

        ViewHolder(View itemView) {
            super(itemView);
            tvPlayerName = itemView.findViewById(R.id.tv_player);
            tvPlay = itemView.findViewById(R.id.tv_play);
            ivPlayer = itemView.findViewById(R.id.iv_player);
            separator = itemView.findViewById(R.id.separator);
            cardBG = itemView.findViewById(R.id.cardBG);
        }
    }

    /**
     * Replaces the results without notifying; the caller must trigger a redraw for the new rows to
     * appear.
     */
    public void setSearchList(List<PlayerInfo> playerInfoList) {
        this.searchList = playerInfoList;
    }
}
