/*
 * Renders the current user's game friends and keeps that view in step with PlayWithFriendsCache, a
 * singleton shared with other screens. Every render goes through populateGameFriendsView, which
 * picks one of four states: a guest sign-in prompt, loading the friend id list, fetching player
 * records in batches, or showing what the cache already holds. Each Firestore query completes
 * asynchronously and calls populateGameFriendsView again, so the method both reads the cache and
 * advances it step by step. The mActivity field, set on attach and cleared on detach, gates that
 * re-entry so late callbacks do not touch the views after detach.
 */
package com.selrivio.sdk.client.multiplayer.friends.listing.gamefriends;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.multiplayer.PlayWithFriendsCache;
import com.selrivio.sdk.client.multiplayer.friends.listing.FriendsFragment;
import com.selrivio.sdk.entity.Friend;
import com.selrivio.sdk.entity.LoginRewardData;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Friends tab for in-game friends; the callbackHandler used for search, sign-in, invites and
 * leaving the room is inherited from FriendsFragment.
 */
public class GameFriendsFragment extends FriendsFragment {

    /**
     * Inflated layout; child views are looked up by id on every render rather than kept in fields.
     */
    private View rootView;
    /**
     * Created on the first render that has players to show, then reused and updated in place;
     * reset to null each time the view is created.
     */
    private GameFriendsListAdapter gameFriendsListAdapter;
    private SDKTheme theme ;
    /**
     * Host activity; null once detached, which populateGameFriendsView and the row callbacks treat
     * as a signal to do nothing.
     */
    private FragmentActivity mActivity ;
    /**
     * Signed-in user read once per view creation; its uid keys the friends list query and row
     * deletions.
     */
    private User user;

    public static GameFriendsFragment newInstance() {
        return new GameFriendsFragment();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a FragmentActivity host is kept; any other context leaves the field null until
        // onCreateView falls back to getActivity().
        if (context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =   inflater.inflate(R.layout.game_friends_view , container, false);
        // Theme and user must be read before the views are styled and before the first render,
        // which uses both.
        theme = SelriVioSDK.getInstance().getClientCallback().sdkTheme();
        user = SelriVioSDK.getInstance().getUser();

        ((TextView)rootView.findViewById(R.id.tv_no_game_friends)).setTypeface(theme.getFontTypeface());
        ((TextView)rootView.findViewById(R.id.tv_no_game_friends)).setTextColor(getResources().getColor(theme.getListContainerNoteTextColor()));

        ((TextView) rootView.findViewById(R.id.tv_search)).setTypeface(theme.getFontTypeface());
        ((TextView) rootView.findViewById(R.id.tv_search)).setTextColor(getResources().getColor(theme.getPrimaryButtonTextColor()));
        ((TextView) rootView.findViewById(R.id.tv_search)).setBackground(getResources().getDrawable(theme.getPrimaryButtonBG()));

        ((TextView) rootView.findViewById(R.id.tvGoogleLogin)).setTypeface(theme.getFontTypeface());
        ((TextView) rootView.findViewById(R.id.tvGoogleLogin)).setTextColor(getResources().getColor(theme.getPrimaryButtonTextColor()));
        ((TextView) rootView.findViewById(R.id.tvGoogleLogin)).setBackground(getResources().getDrawable(theme.getPrimaryButtonBG()));

        ((TextView) rootView.findViewById(R.id.diamondHint)).setTextColor(getResources().getColor(theme.getListContainerNoteTextColor()));
        ((TextView) rootView.findViewById(R.id.changeDeviceHint)).setTextColor(getResources().getColor(theme.getListContainerNoteTextColor()));
        ((TextView) rootView.findViewById(R.id.loginHint)).setTextColor(getResources().getColor(theme.getListContainerNoteTextColor()));


        ((TextView) rootView.findViewById(R.id.diamondHint)).setTypeface(theme.getFontTypeface());
        ((TextView) rootView.findViewById(R.id.changeDeviceHint)).setTypeface(theme.getFontTypeface());
        ((TextView) rootView.findViewById(R.id.loginHint)).setTypeface(theme.getFontTypeface());


        // The hint shows the reward count with a plus sign, so a count of 50 reads "+50"; with no
        // reward the icon and hint are INVISIBLE, keeping their space. populateGameFriendsView
        // overrides these visibilities right after.
        LoginRewardData loginRewardData = SelriVioSDK.getInstance().getClientCallback().loginRewardData();
        if (loginRewardData != null) {
            ((TextView) rootView.findViewById(R.id.diamondHint)).setText("+" + loginRewardData.getRewardCount());
            ((ImageView) rootView.findViewById(R.id.ivUndoPoints)).setImageDrawable(getResources().getDrawable(loginRewardData.getImg()));
            rootView.findViewById(R.id.ivUndoPoints).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.diamondHint).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ivUndoPoints).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.diamondHint).setVisibility(View.INVISIBLE);
        }

        // Gives the layout managers and the adapter a context when onAttach did not store one.
        if (mActivity == null) {
            mActivity = getActivity();
        }

        RecyclerView gameFriendsRecyclerView = rootView.findViewById(R.id.rv_game_friends);

        // orientation 0: horizontal list, otherwise a two-column grid
        if(SelriVioSDK.getInstance().getClient().screenOrientation() == 0){
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity , LinearLayoutManager.HORIZONTAL, false);
            gameFriendsRecyclerView.setLayoutManager(linearLayoutManager);
        }else{
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
            gameFriendsRecyclerView.setLayoutManager(layoutManager);
        }

        // Declares that adapter changes never resize the RecyclerView itself, so it can skip a
        // full relayout when rows change.
        gameFriendsRecyclerView.setHasFixedSize(true);


        // A freshly inflated RecyclerView has no adapter, so the old one is dropped; otherwise the
        // render would update an adapter still bound to the previous view instead of attaching
        // one.
        gameFriendsListAdapter = null;
        // The first render asks for a refresh, which starts a player batch fetch when friend ids
        // are already cached.
        populateGameFriendsView(true);
        return rootView;

    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host is what stops pending Firestore callbacks from re-rendering a detached
        // fragment.
        mActivity = null;
    }
    @Override
    public void loadData(){
        populateGameFriendsView(false);
    }


    /**
     * isRefreshRequired means fetch the next batch of player records and show a trailing loading
     * row; it is forced to false when no ids remain, which ends the batch chain.
     */
    private void populateGameFriendsView(boolean isRefreshRequired) {

        // Detached fragments skip rendering entirely, including the re-entrant calls made from
        // query callbacks.
        if (mActivity == null) {
            return;
        }


        ((ProgressBar) rootView.findViewById(R.id.pb_game_friends_loading)).
                getIndeterminateDrawable().setColorFilter
                (getResources().getColor(theme.getListContainerNoteTextColor()), PorterDuff.Mode.SRC_IN);



        //SEARCH LISTENER
        rootView.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is reassigned on every render, replacing rather than stacking the
                // handler; it logs an analytics event, then hands off to the host's search flow.
                SDKAnalyticsCommon.sendCustomEvent(getContext(), "SearchClicked", "InviteFriends", "SearchClicked", "SearchClicked");
                callbackHandler.onSearchClick();
            }
        });


        //SHOW HIDE LOGIN VIEW
        rootView.findViewById(R.id.tvGoogleLogin).setVisibility(View.GONE);
        // Every render first hides the whole login block, so a view drawn earlier for a guest does
        // not keep it once the user is signed in; the guest branch turns it back on.
        rootView.findViewById(R.id.diamondHint).setVisibility(View.GONE);
        rootView.findViewById(R.id.changeDeviceHint).setVisibility(View.GONE);
        rootView.findViewById(R.id.loginHint).setVisibility(View.GONE);
        rootView.findViewById(R.id.ivUndoPoints).setVisibility(View.GONE);
        rootView.findViewById(R.id.ivChangeDevice).setVisibility(View.GONE);

        // Guest accounts see only the sign-in prompt: search, spinner and list are hidden and the
        // method returns before any friends query runs.
        if (GameServiceUtils.isDeprecatedGuestLoggedIn()) {
            rootView.findViewById(R.id.tvGoogleLogin).setVisibility(View.VISIBLE);
            boolean hasLoginReward = SelriVioSDK.getInstance().getClientCallback().loginRewardData() != null;
            // Without reward data the reward icon and hint are INVISIBLE rather than GONE, so they
            // still take up their space.
            rootView.findViewById(R.id.diamondHint).setVisibility(hasLoginReward ? View.VISIBLE : View.INVISIBLE);
            rootView.findViewById(R.id.changeDeviceHint).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.loginHint).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ivUndoPoints).setVisibility(hasLoginReward ? View.VISIBLE : View.INVISIBLE);
            rootView.findViewById(R.id.ivChangeDevice).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.tvGoogleLogin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbackHandler.onSignItClick();
                }
            });

            rootView.findViewById(R.id.tv_search).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.GONE);
            rootView.findViewById(R.id.rv_game_friends).setVisibility(View.INVISIBLE);

            return;

        }


        // Three states follow: ids not yet loaded (query the friends list), ids loaded but none
        // exist (empty message), ids loaded and some exist (fetch players in batches and show the
        // cached list).
        if (PlayWithFriendsCache.getInstance().gameFriendIdsFetched()) {

            if (PlayWithFriendsCache.getInstance().gameFriendsExists()) {

                if (isRefreshRequired) {

                    // Asks the cache for the next ids to load, passing 10; an empty list ends the
                    // batch chain below.
                    List<String> idsToFetch = PlayWithFriendsCache.getInstance().gameFriendsToFetch(10);

                    if (idsToFetch.size() > 0) {

                        // Loads the player documents whose uid is in the batch; the query is
                        // asynchronous, so this pass goes on to render the cache with
                        // isRefreshRequired still true, which shows the loading row.
                        SDKRemoteDatabaseHelper.playersTable()
                                .whereIn("uid", idsToFetch)
                                .get()
                                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                        if (task.isSuccessful()) {

                                            QuerySnapshot querySnapshot = task.getResult();

                                            // Found records go into the cache and the method
                                            // re-enters with a refresh to request the next batch;
                                            // this repeats until gameFriendsToFetch returns an
                                            // empty list or a query comes back empty or fails.
                                            if (querySnapshot != null && !querySnapshot.isEmpty()) {

                                                List<PlayerInfo> gameFriendsList = new ArrayList<>();

                                                for (DocumentSnapshot document : querySnapshot.getDocuments()) {

                                                    // This local user shadows the field; documents that
                                                    // do not map to a User are skipped, so a batch can
                                                    // add fewer players than the ids requested.
                                                    User user = document.toObject(User.class);
                                                    if (user != null) {
                                                        gameFriendsList.add(user.buildPlayer());
                                                    }

                                                }

                                                PlayWithFriendsCache.getInstance().addGameFriendsFetched(gameFriendsList);
                                                populateGameFriendsView(true);

                                            } else {
                                                // No matching documents: an empty batch is recorded
                                                // and the render runs without refresh, which drops
                                                // the loading row.
                                                PlayWithFriendsCache.getInstance().addGameFriendsFetched(new ArrayList<PlayerInfo>());
                                                populateGameFriendsView(false);
                                            }

                                        } else {
                                            // On query failure the chain stops and the loading row
                                            // is removed; no retry is made here.
                                            populateGameFriendsView(false);
                                        }
                                    }
                                });


                    } else {
                        // Nothing left to fetch, so the list is drawn without the trailing loading
                        // row.
                        isRefreshRequired = false;
                    }

                }

                // Players cached so far are shown even while a batch is still in flight.
                List<PlayerInfo> gameFriendsList = PlayWithFriendsCache.getInstance().gameFriendList();

                if (gameFriendsList.size() > 0) {
                    rootView.findViewById(R.id.rv_game_friends).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.GONE);
                    rootView.findViewById(R.id.tv_no_game_friends).setVisibility(View.GONE);


                    // The adapter is attached only once per view; later renders swap its list and
                    // syncing flag, then notifyDataSetChanged redraws every row.
                    if (gameFriendsListAdapter == null) {

                        gameFriendsListAdapter = new GameFriendsListAdapter(mActivity,
                                gameFriendsList, isRefreshRequired, theme, new FriendsListActionCallback() {
                            @Override
                            public void play(PlayerInfo playerInfo) {
                                // Row clicks after detach are ignored; a play click logs an event,
                                // adds the player to friends through the host, then reports the
                                // selection.
                                if (mActivity != null) {
                                    SDKAnalyticsCommon.sendCustomEvent(getContext(), "InviteExistingFriend", "InviteFriends", "Send", "Send");
                                    callbackHandler.addToFriends(playerInfo);
                                    callbackHandler.onPlayerSelected(playerInfo, Boolean.FALSE);
                                }
                            }

                            @Override
                            public void remove(final String playerId) {
                                if (mActivity != null) {

                                    SDKAnalyticsCommon.sendCustomEvent(getContext(), "FriendRemoved", "InviteFriends", "Failed", "Failed");
                                    // The Firestore delete is not awaited: the friend leaves the
                                    // cache and the list at once, whatever the delete's outcome.
                                    SDKRemoteDatabaseHelper.friendsListRecord(user.getUid()).document(playerId).delete();
                                    PlayWithFriendsCache.getInstance().removeGameFriend(playerId);
                                    populateGameFriendsView(false);

                                }
                            }
                        });
                        ((RecyclerView) rootView.findViewById(R.id.rv_game_friends)).setAdapter(gameFriendsListAdapter);
                    } else {
                        gameFriendsListAdapter.setFriendsList(gameFriendsList, isRefreshRequired);
                        gameFriendsListAdapter.notifyDataSetChanged();
                    }


                } else if (PlayWithFriendsCache.getInstance().gameFriendsExists() && isRefreshRequired) {
                    rootView.findViewById(R.id.rv_game_friends).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.VISIBLE);
                } else {
                    // Reached, for example, when the last batch returned no records and nothing is
                    // cached: the empty-state message is shown.
                    rootView.findViewById(R.id.rv_game_friends).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.tv_no_game_friends).setVisibility(View.VISIBLE);
                }


            } else {

                // The id list loaded but holds no friends: show the empty-state message with no
                // spinner.
                rootView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.GONE);
                rootView.findViewById(R.id.rv_game_friends).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.tv_no_game_friends).setVisibility(View.VISIBLE);

            }


        } else {
            // First load: show the spinner and read the friend ids ordered by
            // lastModificationTime, newest first, so the cache receives them in that order.
            rootView.findViewById(R.id.rv_game_friends).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_no_game_friends).setVisibility(View.GONE);

            SDKRemoteDatabaseHelper.friendsListRecord(user.getUid())
                    .orderBy("lastModificationTime", Query.Direction.DESCENDING)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {

                            if (task.isSuccessful()) {

                                // Results arriving after detach are dropped without touching the
                                // cache or the views.
                                if (mActivity != null) {

                                    SDKAnalyticsCommon.sendCustomEvent(getContext(), "FetchFriendListSuccess", "InviteFriends", "Success", "Success");

                                    QuerySnapshot querySnapshot = task.getResult();

                                    if (querySnapshot != null && !querySnapshot.isEmpty()) {

                                        LinkedList<String> friendsIdList = new LinkedList<>();

                                        for (DocumentSnapshot document : querySnapshot.getDocuments()) {

                                            Friend friend = document.toObject(Friend.class);
                                            if (friend != null) {
                                                // Only friend ids are kept at this stage; player
                                                // details are fetched later in batches.
                                                friendsIdList.add(friend.getId());
                                            }

                                        }

                                        // Both outcomes store an id list, empty or not, and
                                        // re-enter with a refresh to start the player batches.
                                        PlayWithFriendsCache.getInstance().setGameFriendsIds(friendsIdList);
                                        populateGameFriendsView(true);

                                    } else {

                                        PlayWithFriendsCache.getInstance().setGameFriendsIds(new LinkedList<>());
                                        populateGameFriendsView(true);
                                    }
                                }

                            } else {

                                if (mActivity != null) {
                                    SDKAnalyticsCommon.sendCustomEvent(getContext(), "FetchFriendListFailed", "InviteFriends", "Failed", "Failed");
                                    // A failed friends list read logs an event and leaves the room
                                    // through the host, passing true.
                                    callbackHandler.leaveRoom(true);
                                }
                            }

                        }
                    });


        }


    }


    /**
     * Row actions the adapter forwards to this fragment: play receives the whole player, remove
     * only its uid.
     */
    public interface FriendsListActionCallback {

        void play(PlayerInfo playerInfo);

        void remove(String playerId);
    }


}
