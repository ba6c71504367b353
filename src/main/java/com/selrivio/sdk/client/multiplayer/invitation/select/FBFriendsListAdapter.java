/*
 * Shows a list of FBFriend entries as rows built from fb_friend_row, with one row per friend
 * showing the friend's name. Tapping a row's play label hands that friend to the
 * FriendsFragment.CallbackHandler given at construction. setFriendsList can swap the list, and the
 * row count always follows whichever list is current.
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
import com.selrivio.sdk.client.multiplayer.friends.listing.FriendsFragment;
import com.selrivio.sdk.entity.FBFriend;

import java.util.List;

public class FBFriendsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<FBFriend> friendsList;

    private FriendsFragment.CallbackHandler callback;

    public FBFriendsListAdapter(Activity activity, List<FBFriend> friendsList, FriendsFragment.CallbackHandler callback) {
        this.activity = activity;
        this.friendsList = friendsList;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // friendsList must be non-null; an empty list gives zero rows.
        return friendsList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.tvUserName.setText(friendsList.get(position).getFbName());
        viewHolder.tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend is looked up again in friendsList when the tap happens, not when the
                // row is bound.
                callback.onFbFriendSelect(friendsList.get(position));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.fb_friend_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller has to signal the change
     * itself before the rows redraw.
     */
    public void setFriendsList(List<FBFriend> friendsList) {
        this.friendsList = friendsList;
    }

    /**
     * Keeps the row views found in fb_friend_row, so binding does not search the layout again.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvUserName;
        TextView tvPlay;
        ImageView ivPlayer;

        ViewHolder(View itemView) {
            super(itemView);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_player_name);
            tvPlay = (TextView) itemView.findViewById(R.id.tv_play);
            ivPlayer = (ImageView) itemView.findViewById(R.id.iv_player);
        }
    }
}
