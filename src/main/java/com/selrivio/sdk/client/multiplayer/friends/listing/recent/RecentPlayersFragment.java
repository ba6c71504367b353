/*
 * Shows the recent-players tab. It fills a list from the shared PlayWithFriendsCache, or shows a
 * no-recent-players note when the cache is empty. onCreateView sets up the theme, the layout
 * manager and the local player before calling loadData, which needs all three plus the inflated
 * root view. Play and add-friend taps from the adapter are forwarded to the inherited
 * callbackHandler.
 */
package com.selrivio.sdk.client.multiplayer.friends.listing.recent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.SDKResources;
import com.selrivio.sdk.client.multiplayer.PlayWithFriendsCache;
import com.selrivio.sdk.client.multiplayer.friends.listing.FriendsFragment;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.RecentPlayerInfo;
import com.selrivio.sdk.entity.SDKTheme;

import java.util.List;

public class RecentPlayersFragment extends FriendsFragment {
    private SDKTheme theme;
    /**
     * Held between onAttach and onDetach, with getActivity() as a fallback in onCreateView.
     */
    private FragmentActivity mActivity;
    private View rootView;
    private PlayerInfo mPlayerInfo;

    public static RecentPlayersFragment newInstance() {
        return new RecentPlayersFragment();
    }

    @Override
    public void loadData() {
        List<RecentPlayerInfo> list = PlayWithFriendsCache.getInstance().recentPlayerList();
        // A non-empty list gets a fresh adapter on every call, so reloading rebuilds the rows from
        // the current cache contents.
        if(list.size() > 0) {
            rootView.findViewById(SDKResources.id.rv_recent_players).setVisibility(View.VISIBLE);
            rootView.findViewById(SDKResources.id.tv_no_recent_players).setVisibility(View.GONE);
            RecentPlayerListAdapter recentPlayersAdapter = new RecentPlayerListAdapter(mActivity, list
                    , mPlayerInfo
                    , theme
                    , new RecentPlayersListActionCallback() {
                        @Override
                        public void addFriend(PlayerInfo opponentInfo) {
                            callbackHandler.addToFriends(opponentInfo);
                        }

                        @Override
                        public void play(PlayerInfo opponentInfo) {
                            callbackHandler.onPlayerSelected(opponentInfo, true);
                        }
                    });
            RecyclerView rv = rootView.findViewById(SDKResources.id.rv_recent_players);
            rv.setAdapter(recentPlayersAdapter);
        } else {
            // INVISIBLE rather than GONE keeps the list's space in the layout while the empty note
            // is shown.
            rootView.findViewById(SDKResources.id.rv_recent_players).setVisibility(View.INVISIBLE);
            rootView.findViewById(SDKResources.id.tv_no_recent_players).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a FragmentActivity context is kept; any other context leaves mActivity null until
        // onCreateView falls back to getActivity().
        if (context instanceof FragmentActivity){
            mActivity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(SDKResources.layout.recent_players_view, container, false);

        theme = SelriVioSDK.getInstance().getClientCallback().sdkTheme();
        RecyclerView rv = rootView.findViewById(SDKResources.id.rv_recent_players);
        if(mActivity == null) {
            mActivity = getActivity();
        }
        // Orientation value 0 gives a single horizontal row of players; any other value gives a
        // two-column grid.
        if(SelriVioSDK.getInstance().getClient().screenOrientation() == 0) {
            rv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        } else {
            rv.setLayoutManager(new GridLayoutManager(mActivity, 2));
        }
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of itself.
        rv.setHasFixedSize(true);

        // The local player is fetched for the game variant reported by callbackHandler; the
        // adapter uses it to decide add-friend visibility.
        mPlayerInfo = SelriVioSDK.getInstance().userClient(mActivity).getPlayerInfo(callbackHandler.gameVariant());

        ((TextView)rootView.findViewById(SDKResources.id.tv_no_recent_players))
                .setTypeface(theme.getFontTypeface());
        ((TextView)rootView.findViewById(SDKResources.id.tv_no_recent_players))
                .setTextColor(getResources().getColor(theme.getListContainerNoteTextColor()));
        // Runs last, after rootView, theme and mPlayerInfo are set, since loadData reads all of
        // them.
        loadData();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so the fragment keeps no reference to an activity it is no longer attached to.
        mActivity = null;
    }

    /**
     * Implemented in loadData to receive row button presses, with the chosen player already
     * converted to PlayerInfo.
     */
    public interface RecentPlayersListActionCallback {
        void addFriend(PlayerInfo opponentInfo);
        void play(PlayerInfo opponentInfo);
    }

}
