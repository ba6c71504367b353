package com.selrivio.sdk.client.multiplayer.invitation.select;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.FBFriend;

import java.util.List;

public class FBFriendsListAdapter extends RecyclerView.g_2<RecyclerView.d0> {
    private Activity activity;
    private List<FBFriend> friendsList;

    private SelectOpponentActivity.FBFriendsListActionCallback callback;

    public FBFriendsListAdapter(Activity activity, List<FBFriend> friendsList, SelectOpponentActivity.FBFriendsListActionCallback callback) {
        this.activity = activity;
        this.friendsList = friendsList;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return friendsList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.d0 holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.tvUserName.setText(friendsList.get(position).getFbName());
        viewHolder.tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.play(friendsList.get(position));
            }
        });
    }

    @Override
    public RecyclerView.d0 onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.fb_friend_row, parent, false);
        return new ViewHolder(view);
    }

    public void setFriendsList(List<FBFriend> friendsList) {
        this.friendsList = friendsList;
    }

    private static class ViewHolder extends RecyclerView.d0 {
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
