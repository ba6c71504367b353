package com.selrivio.sdk.client.multiplayer.friends.listing.facebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.client.multiplayer.friends.listing.FriendsFragment;
import com.selrivio.sdk.client.multiplayer.invitation.select.FBFriendsListAdapter;
import com.selrivio.sdk.client.signin.FBSignInHelper;

import java.util.ArrayList;

/**
 * The Facebook friends tab of FriendsActivity: the signed-in player's Facebook friends.
 */
public class FacebookFriendsFragment extends FriendsFragment {
    private View rootView;
    private FBFriendsListAdapter adapter;

    public static FacebookFriendsFragment newInstance() {
        return new FacebookFriendsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.facebook_friends_view, container, false);
        RecyclerView rv = rootView.findViewById(R.id.rv_fb_friends);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FBFriendsListAdapter(getActivity(), new ArrayList<>(), callbackHandler);
        rv.setAdapter(adapter);
        loadData();
        return rootView;
    }

    @Override
    public void loadData() {
        if (!FBSignInHelper.isFBLoggedIn()) {
            rootView.findViewById(R.id.pb_fb_friends_loading).setVisibility(View.INVISIBLE);
            return;
        }
        rootView.findViewById(R.id.pb_fb_friends_loading).setVisibility(View.VISIBLE);
        FBSignInHelper.fetchFacebookFriendsList(getActivity(), list -> {
            rootView.findViewById(R.id.pb_fb_friends_loading).setVisibility(View.INVISIBLE);
            adapter.setFriendsList(list);
            adapter.notifyDataSetChanged();
        });
    }
}
