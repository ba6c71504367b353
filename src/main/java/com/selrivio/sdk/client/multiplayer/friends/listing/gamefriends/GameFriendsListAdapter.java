/*
 * Binds a list of PlayerInfo to friend rows in a RecyclerView, optionally followed by one spinner
 * row while more friends are being loaded. The isSyncing flag alone decides whether that extra row
 * exists; setFriendsList changes it together with the list, and the caller must notify the adapter
 * afterwards. Theme colours, fonts and drawables are applied once when a row view is created,
 * while per-player text, image and click handlers are set on each bind and forwarded to
 * FriendsListActionCallback.
 */
package com.selrivio.sdk.client.multiplayer.friends.listing.gamefriends;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.List;

public class GameFriendsListAdapter extends RecyclerView.Adapter {

    /**
     * View types for the trailing spinner row and for player rows.
     */
    private final int TYPE_PROGRESS = 1;
    private final int TYPE_ITEM = 2;

    private List<PlayerInfo> friendsList;
    /**
     * When true, one extra spinner row follows the last player.
     */
    private boolean isSyncing;
    private GameFriendsFragment.FriendsListActionCallback callback;
    private SDKTheme theme;
    private Activity activity;


    public GameFriendsListAdapter(Activity activity, List<PlayerInfo> list,
                                  boolean isSyncing, SDKTheme theme,
                                  GameFriendsFragment.FriendsListActionCallback callback) {
        this.activity = activity;
        this.friendsList = list;
        this.isSyncing = isSyncing;
        this.theme = theme;
        this.callback = callback;
    }


    @Override
    public int getItemCount() {
        // For 3 players while syncing this returns 4, the fourth slot being the spinner row.
        return isSyncing ? friendsList.size() + 1 : friendsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the spinner, and only while syncing: with 3 players,
        // position 3 is TYPE_PROGRESS and 0 to 2 are TYPE_ITEM.
        return isSyncing && position == getItemCount() - 1 ? TYPE_PROGRESS : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Spinner rows carry no player data, so only visibility is set.
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        } else {

            // Item rows always have a position below the list size, since the only extra position
            // is the last one.
            final PlayerInfo playerInfo = friendsList.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.tvPlayerName.setText(playerInfo.getPlayerName());
            // Holders are recycled across players, so both listeners are replaced on every bind to
            // capture the player shown now.
            viewHolder.ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal is reported by uid; the fragment deletes the record and re-renders.
                    callback.remove(playerInfo.getUid());
                }
            });

            viewHolder.tvPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.play(playerInfo);
                }
            });

            SDKUiUtils.loadPlayerImage(viewHolder.ivPlayer, activity, playerInfo, theme.getIconBGColor());

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Spinner tint and all row theming depend only on the theme, so they are set once here
        // instead of on every bind.
        if (type == TYPE_PROGRESS) {
            View v = inflater.inflate(R.layout.horizontal_list_item_loader, parent, false);
            LoadingViewHolder loadingViewHolder = new LoadingViewHolder(v);
            loadingViewHolder.progressBar.
                    getIndeterminateDrawable().setColorFilter
                    (activity.getResources().getColor(theme.getListContainerNoteTextColor()), PorterDuff.Mode.SRC_IN);

            return loadingViewHolder;
        } else {
            View itemView = inflater.inflate(R.layout.friend_row, parent, false);

            ViewHolder viewHolder = new ViewHolder(itemView);
            viewHolder.tvPlayerName.setTypeface(theme.getFontTypeface());
            viewHolder.tvPlay.setTypeface(theme.getFontTypeface());
            viewHolder.ivRemove.setImageDrawable(activity.getResources().getDrawable(theme.getGridItemClose()));
            viewHolder.tvPlay.setBackground(activity.getResources().getDrawable(theme.getGridItemBtnBG()));
            viewHolder.tvPlay.setTextColor(activity.getResources().getColor(theme.getGridItemBtnTextColor()));
            viewHolder.tvPlayerName.setTextColor(activity.getResources().getColor(theme.getGridItemTextColor()));
            viewHolder.clFriendsRowRoot.setBackground(activity.getResources().getDrawable(theme.getGridItemBG()));
            viewHolder.bgFriendsRow.setBackground(activity.getResources().getDrawable(theme.getGridItemFG()));
            return viewHolder;
        }

    }


    /**
     * Replaces the list and spinner flag without notifying; call notifyDataSetChanged afterwards
     * so the row count is read again.
     */
    public void setFriendsList(List<PlayerInfo> friendsList, boolean isSyncing) {
        this.friendsList = friendsList;
        this.isSyncing = isSyncing;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvPlayerName;
        TextView tvPlay;
        ImageView ivRemove;
        ImageView ivPlayer;
        View bgFriendsRow;
        ConstraintLayout clFriendsRowRoot;

        ViewHolder(View itemView) {
            super(itemView);
            tvPlayerName = itemView.findViewById(R.id.tv_player);
            tvPlay = itemView.findViewById(R.id.tv_play);
            ivRemove = itemView.findViewById(R.id.iv_remove);
            ivPlayer = itemView.findViewById(R.id.iv_player);
            clFriendsRowRoot = itemView.findViewById(R.id.clFriendsRowRoot);
            bgFriendsRow = itemView.findViewById(R.id.bgFriendsRow);
        }
    }

    /**
     * Holder for the trailing spinner row.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.load_progress);
        }
    }


}
