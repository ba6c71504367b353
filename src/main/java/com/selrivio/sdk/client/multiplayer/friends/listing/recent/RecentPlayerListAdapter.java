/*
 * Renders recent players as themed rows in a RecyclerView, each with a name, an avatar, a play
 * button and an add-friend button. Theme styling is applied once per inflated row in
 * onCreateViewHolder. onBindViewHolder fills in the player at a position and wires both buttons to
 * the callback supplied by the owning fragment. Each button press turns the row's RecentPlayerInfo
 * into a PlayerInfo before passing it on, so the callback only ever receives PlayerInfo.
 */
package com.selrivio.sdk.client.multiplayer.friends.listing.recent;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SDKResources;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.RecentPlayerInfo;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.List;

public class RecentPlayerListAdapter extends RecyclerView.Adapter {
    /**
     * Backing data for the list: its size is the row count, and each position indexes straight
     * into it.
     */
    private List<RecentPlayerInfo> recentPlayersList;
    private Activity activity;
    private SDKTheme theme;
    /**
     * The local player, used only to decide whether the add-friend button is shown.
     */
    private PlayerInfo mPlayerInfo;
    private RecentPlayersFragment.RecentPlayersListActionCallback callback;

    /**
     * Caches the row's child views, looked up once by id, so binding does not search the layout
     * again.
     */
    private static class RecentPlayerViewHolder extends RecyclerView.ViewHolder {
        TextView tvPlayerName;
        TextView tvPlay;
        TextView tvAddFriend;
        ImageView ivPlayer;
        ConstraintLayout clRecentPlayerRow;
        View bgRecentPlayerRow;

        RecentPlayerViewHolder(View view) {
            super(view);
            tvPlayerName = view.findViewById(SDKResources.id.tv_player);
            tvPlay = view.findViewById(SDKResources.id.tv_play);
            tvAddFriend = view.findViewById(SDKResources.id.tv_add_to_friends);
            ivPlayer = view.findViewById(SDKResources.id.iv_player);
            clRecentPlayerRow = view.findViewById(SDKResources.id.clRecentPlayerRow);
            bgRecentPlayerRow = view.findViewById(SDKResources.id.bgRecentPlayerRow);
        }
    }

    public RecentPlayerListAdapter(Activity activity, List<RecentPlayerInfo> recentPlayersList
            , PlayerInfo playerInfo
            , SDKTheme theme, @NonNull RecentPlayersFragment.RecentPlayersListActionCallback callback) {
        this.activity = activity;
        this.recentPlayersList = recentPlayersList;
        this.theme = theme;
        mPlayerInfo = playerInfo;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return recentPlayersList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecentPlayerInfo playerInfo = recentPlayersList.get(position);

        RecentPlayerViewHolder viewHolder = (RecentPlayerViewHolder) holder;
        viewHolder.tvPlayerName.setText(playerInfo.getPlayerName());
        // The theme's icon background colour is passed along for the avatar load.
        SDKUiUtils.loadPlayerImage(viewHolder.ivPlayer, activity, playerInfo, theme.getIconBGColor());

        // The add-friend button is hidden when either side has player type 1. For example, a row
        // player of type 1 with a local player of type 0 still hides it. Both branches set
        // visibility explicitly because holders are recycled and would otherwise keep the previous
        // row's state.
        if(playerInfo.getPlayerType() == 1 || mPlayerInfo.getPlayerType() == 1) {
            viewHolder.tvAddFriend.setVisibility(View.GONE);
        } else {
            viewHolder.tvAddFriend.setVisibility(View.VISIBLE);
        }

        // Listeners are reattached on every bind, replacing those of whichever row this holder
        // showed before, so a click reports the player captured for this position.
        viewHolder.tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.play(playerInfo.buildPlayerInfo());
            }
        });

        viewHolder.tvAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.addFriend(playerInfo.buildPlayerInfo());
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(SDKResources.layout.recent_player_row, parent, false);
        RecentPlayerViewHolder viewHolder = new RecentPlayerViewHolder(itemView);

        // Fonts, colours and drawables come from the theme here rather than in binding, since they
        // are the same for every row.
        viewHolder.tvPlayerName.setTypeface(theme.getFontTypeface());
        viewHolder.tvPlay.setTypeface(theme.getFontTypeface());
        viewHolder.tvPlay.setBackground(activity.getResources().getDrawable(theme.getGridItemBtnBG()));
        viewHolder.tvPlay.setTextColor(activity.getResources().getColor(theme.getGridItemBtnTextColor()));
        viewHolder.tvAddFriend.setTypeface(theme.getFontTypeface());
        viewHolder.tvAddFriend.setBackground(activity.getResources().getDrawable(theme.getGridItemBtnBG()));
        viewHolder.tvAddFriend.setTextColor(activity.getResources().getColor(theme.getGridItemBtnTextColor()));
        viewHolder.tvPlayerName.setTextColor(activity.getResources().getColor(theme.getGridItemTextColor()));
        viewHolder.clRecentPlayerRow.setBackground(activity.getResources().getDrawable(theme.getGridItemBG()));
        viewHolder.bgRecentPlayerRow.setBackground(activity.getResources().getDrawable(theme.getGridItemFG()));
        return new RecentPlayerViewHolder(itemView);
    }

    /**
     * Only swaps the list reference; it sends no change notification itself.
     */
    public void setRecentPlayersList(List<RecentPlayerInfo> recentPlayersList) {
        this.recentPlayersList = recentPlayersList;
    }
}
