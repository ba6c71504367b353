/*
 * Lets a signed-in player pick or reach an opponent for a private match, and returns the outcome
 * to the caller through the activity result. Every screen is stacked on one root view: the friends
 * list first, then search, join-room or waiting-room overlays added on top. showFriendsListView
 * sets the user, root view and player info that later steps read. An opponent picked from a saved
 * friend, a recent player, a search hit or a uid passed in the intent goes through
 * onOpponentSelect and an InvitationRoomCreator; creating a room uses a SharableRoomCreator with
 * an 8-digit code; joining hands off to another activity. leaveRoom releases the creators on
 * close, back, failure or destruction; a joined match ends in onMatchFound with RESULT_OK, while a
 * close or failure ends with result code 102.
 */
package com.selrivio.sdk.client.multiplayer.invitation.select;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.client.multiplayer.MultiPlayerDataCache;
import com.selrivio.sdk.client.multiplayer.PlayWithFriendsCache;
import com.selrivio.sdk.client.multiplayer.invitation.select.creator.InvitationRoomCreator;
import com.selrivio.sdk.client.multiplayer.invitation.select.creator.InvitationRoomCreatorCallback;
import com.selrivio.sdk.client.multiplayer.invitation.select.creator.SharableRoomCreator;
import com.selrivio.sdk.client.multiplayer.invitation.select.creator.SharableRoomCreatorCallback;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.FBFriend;
import com.selrivio.sdk.entity.Friend;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.RecentPlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKGoogleAdManager;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.m;
import com.google.firebase.database.p;
import com.google.firebase.firestore.h_2;
import com.google.firebase.firestore.x;
import com.google.firebase.firestore.z;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class SelectOpponentActivity extends SDKActivity {

    /**
     * Intent extra read in onCreate; when it is absent, the client's default variant is used, and
     * that value then feeds every room creator, share text and variant label on this screen.
     */
    public static final String EXTRA_GAME_VARIANT = "game_variant";

    /**
     * Set once in onCreate and not changed afterwards; every player-info lookup and room on this
     * screen uses it.
     */
    private int gameVariant;
    /**
     * Container that every screen of the flow is added to as a stacked child; removing the top
     * child shows the one beneath, which is how the search and join overlays close.
     */
    private ViewGroup rootView;
    /**
     * Non-null only while the search overlay is shown; onBackPressed and the search result
     * callback test it to know whether that overlay is still on screen.
     */
    private View searchView;
    private View friendsListView;
    private FBFriendsListAdapter fbFriendsListAdapter;
    private GameFriendsListAdapter gameFriendsListAdapter;
    /**
     * Bound to the current search overlay's list; cleared with the overlay so the next overlay
     * gets a new adapter rather than one attached to a removed list.
     */
    private PlayerSearchAdapter playerSearchAdapter;
    private String currentSearchString;
    /**
     * Must be set before any room or friend-list step runs, since those read its uid, name and
     * image.
     */
    private User user;
    private AdView adView;
    /**
     * The local player's info for gameVariant, given to both room creators as the host side.
     */
    private PlayerInfo mPlayerInfo;
    /**
     * Null until an opponent is invited or a room is created; leaveRoom checks both creators, so
     * it can run whichever path was taken, or if neither was.
     */
    private InvitationRoomCreator roomCreator;
    private SharableRoomCreator sharingRoomCreator;
    /**
     * Last room-code text accepted by the join field, at most 8 characters; used to restore the
     * field when an edit would make it longer.
     */
    private String enteredRoomId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk);
        gameVariant = getIntent().getIntExtra(SelectOpponentActivity.EXTRA_GAME_VARIANT, SelriVioSDK.getInstance().getClient().defaultGameVariant());

        // Direct-invite path: a caller can name an opponent uid, but it is used only when
        // PlayWithFriendsCache already holds that player's info; otherwise the normal list flow
        // runs.
        String opponentUid = getIntent().getStringExtra("opponent_uid");
        if (!SDKUiUtils.isEmpty(opponentUid) && PlayWithFriendsCache.getInstance().getPlayerInfo(opponentUid) != null) {

            // The tap-consuming loader is added first and sits under the waiting view; it is not
            // removed on this path.
            ViewGroup rootView = rootView();
            View loader = getLayoutInflater().inflate(R.layout.signin_loader_view, rootView, false);
            loader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consumes taps so the views underneath stay inactive
                }
            });
            rootView.addView(loader);

            // showFriendsListView, which normally sets these two fields, is skipped on this path,
            // so they are set here before onOpponentSelect reads user for the header and
            // mPlayerInfo for the room creator.
            user = SelriVioSDK.getInstance().getUser();
            mPlayerInfo = SelriVioSDK.getInstance().userClient(this).getPlayerInfo(gameVariant);

            onOpponentSelect(PlayWithFriendsCache.getInstance().getPlayerInfo(opponentUid));

        } else if (canProceed()) {
            // When canProceed returns false nothing is built here; onSignInSuccess builds the same
            // list instead.
            showFriendsListView();
        }
        // Sent on every creation, whichever branch above ran.
        SDKAnalyticsCommon.sendCustomEvent(this, "SV_InviteFriends", "InviteFriends",
                "SV_InviteFriends", "SV_InviteFriends");
    }

    @Override
    public void onSignInSuccess() {
        // Builds the same screen that onCreate shows directly when canProceed returns true.
        showFriendsListView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9003 is the request code the join-room popup launches with. Only a successful join is
        // forwarded, passing that activity's result code and data on unchanged to this activity's
        // caller; any other outcome leaves this screen open, with the popup already removed.
        if (requestCode == 9003 && resultCode == Activity.RESULT_OK) {
            SDKAnalyticsCommon.sendCustomEvent(this, "SharingRoomJoin", "SharingRoomJoin", "Joined", "Joined");
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Builds the main screen: player header, optional ad, close and room buttons, then fills the
     * friend sections. It also sets user, rootView and mPlayerInfo, which the room, search and
     * join steps read later.
     */
    private void showFriendsListView() {

        SelectOpponentActivity.this.user = SelriVioSDK.getInstance().getUser();
        rootView = rootView();
        friendsListView = getLayoutInflater().inflate(R.layout.friends_list_room_view, rootView, false);
        ((TextView) friendsListView.findViewById(R.id.tv_player)).setText(user.getPlayerName());
        ((RecyclerView) friendsListView.findViewById(R.id.rv_game_friends)).setLayoutManager(new LinearLayoutManager(SelectOpponentActivity.this, LinearLayoutManager.HORIZONTAL, false));

        // The layout decides whether an ad slot is shown; an ad view is created and loaded only
        // when that container is visible, and it is kept in adView so the pause, resume and
        // destroy handlers can reach it.
        if (friendsListView.findViewById(R.id.adView).getVisibility() == View.VISIBLE) {
            adView = SDKGoogleAdManager.initAdView(this);
            ((LinearLayout) friendsListView.findViewById(R.id.adView)).addView(adView);
            SDKGoogleAdManager.refreshAd(adView, this);
        }

        friendsListView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "InviteFriendsClosed", "InviteFriends", "Closed", "Closed");
                // Releases any room creator, sets result 102 and finishes.
                leaveRoom(true);
            }
        });

        // Only the checkers client shows the variant title and image, both taken from the client
        // callback for the current gameVariant.
        if(SelriVioSDK.getInstance().getClient() == Client.CHECKERS){
            friendsListView.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
            ((TextView)friendsListView.findViewById(R.id.tv_game_variant)).setText(SelriVioSDK.getInstance().getClientCallback().gameVariantTitle(gameVariant));
            friendsListView.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
            ((ImageView)friendsListView.findViewById(R.id.iv_game_variant)).setBackground(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().gameVariantImage(gameVariant)));
        }

        friendsListView.findViewById(R.id.tv_create_room_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onRoomCreate relies on user, mPlayerInfo and rootView, which this method sets
                // before the button can be tapped.
                onRoomCreate();
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "CreateRoomClicked", "CreateRoomClicked", "CreateRoomClicked", "CreateRoomClicked");
            }
        });

        friendsListView.findViewById(R.id.tv_join_room_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRoomJoinClick();
            }
        });

        rootView.addView(friendsListView);

        // Needed by both room creators as well as the header image below.
        mPlayerInfo = SelriVioSDK.getInstance().userClient(this).getPlayerInfo(gameVariant);
        SDKUiUtils.loadPlayerImage(friendsListView.findViewById(R.id.iv_player), this, mPlayerInfo.getImgUri());
        // The first render may start the friend-id fetch and the first profile batch; recent
        // players are read straight from the cache with no fetch.
        populateGameFriendsView(true);
        populateFacebookFriendsView(null);
        populateRecentPlayersView();
    }

    /**
     * true is for user-facing exits, which also report result code 102 and close; onDestroy passes
     * false, because the activity is already ending and only the creators need releasing.
     */
    private void leaveRoom(boolean finish) {
        if (roomCreator != null) {
            roomCreator.leaveRoom();
        }

        if (sharingRoomCreator != null) {
            sharingRoomCreator.leaveRoom();
        }

        if (finish) {
            setResult(102);
            finish();
        }
    }


    /**
     * Shared end point for every way of picking a specific opponent (direct uid, recent player,
     * saved friend, search hit). It lays a waiting screen over the current one and starts an
     * InvitationRoomCreator for the host and this opponent.
     */
    private void onOpponentSelect(PlayerInfo playerInfo) {
        SDKAnalyticsCommon.sendCustomEvent(this, "InvitationSend", "InviteFriends", "Send", "Send");

        rootView = rootView();
        // Attached to the rootView field further down, so whatever screen was showing stays
        // beneath it.
        View inviteWaiting = getLayoutInflater().inflate(R.layout.invite_waiting_room, rootView(), false);

        if (inviteWaiting.findViewById(R.id.adView).getVisibility() == View.VISIBLE) {
            // If the friends list already created an ad view, that view gets the same call
            // onDestroy makes before the field is overwritten, because the lifecycle handlers only
            // reach the view the field holds.
            if (adView != null) {
                adView.a();
            }
            adView = SDKGoogleAdManager.initAdView(this);
            ((LinearLayout) inviteWaiting.findViewById(R.id.adView)).addView(adView);
            SDKGoogleAdManager.refreshAd(adView, this);
        }

        if(SelriVioSDK.getInstance().getClient() == Client.CHECKERS){
            inviteWaiting.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
            ((TextView)inviteWaiting.findViewById(R.id.tv_game_variant)).setText(SelriVioSDK.getInstance().getClientCallback().gameVariantTitle(gameVariant));
            inviteWaiting.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
            ((ImageView)inviteWaiting.findViewById(R.id.iv_game_variant)).setBackground(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().gameVariantImage(gameVariant)));
        }

        ((TextView) inviteWaiting.findViewById(R.id.tv_player)).setText(user.getPlayerName());
        SDKUiUtils.loadPlayerImage(inviteWaiting.findViewById(R.id.iv_player), this, user.getPlayerImg());

        // The left side shows the signed-in user; the right side shows the invited opponent with a
        // connecting status until the creator reports back.
        SDKUiUtils.loadPlayerImage(inviteWaiting.findViewById(R.id.iv_player_two), this, playerInfo.getImgUri());
        ((TextView) inviteWaiting.findViewById(R.id.tv_player_two)).setText(playerInfo.getPlayerName());
        ((TextView) inviteWaiting.findViewById(R.id.tv_status_two)).setText(R.string.sdk_connecting_text);
        ((TextView) inviteWaiting.findViewById(R.id.tv_share_room)).setText(getString(R.string.sdk_share_room) + playerInfo.getPlayerName());

        inviteWaiting.findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is built from the share prefix, the opponent's name, the client's room
                // text, the join label, the client's room URL for this variant, a blank line, then
                // the client's note. Both share buttons build this same text; only the sending
                // channel differs.
                String shareText = getString(R.string.sdk_share_text) + playerInfo.getPlayerName() +
                        SelriVioSDK.getInstance().getClient().roomShareText(gameVariant) + getString(R.string.sdk_join_room) +
                        SelriVioSDK.getInstance().getClient().roomShareUrl(gameVariant) + "\n\n" +
                        SelriVioSDK.getInstance().getClient().sharableRoomNoteText(gameVariant);

                shareRoomOnOtherChannels(shareText);
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "InvitationShared", "InviteFriends", "Normal", "Normal_share");
            }
        });

        inviteWaiting.findViewById(R.id.iv_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareText = getString(R.string.sdk_share_text) + playerInfo.getPlayerName() +
                        SelriVioSDK.getInstance().getClient().roomShareText(gameVariant) + getString(R.string.sdk_join_room) +
                        SelriVioSDK.getInstance().getClient().roomShareUrl(gameVariant) + "\n\n" +
                        SelriVioSDK.getInstance().getClient().sharableRoomNoteText(gameVariant);

                // Same text as the general share button, but sent only to the single package that
                // shareOnWhatsApp sets on its intent.
                shareOnWhatsApp(shareText);
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "InvitationShared", "InviteFriends", "Whatsapp", "Whatsapp_share");
            }
        });

        inviteWaiting.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveRoom(true);
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "InvitationClosed", "InviteFriends", "InvitationClosed", "InvitationClosed");
            }
        });

        rootView.addView(inviteWaiting);

        // The creator is stored before createRoom runs, so a close or back press during setup can
        // still reach it through leaveRoom.
        roomCreator = new InvitationRoomCreator(gameVariant, mPlayerInfo, playerInfo, new InvitationRoomCreatorCallback() {
            @Override
            public void roomExpired() {
                // Only the toast is posted with runOnUiThread; the analytics event and
                // leaveRoom(true) run directly on the callback's thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectOpponentActivity.this, R.string.sdk_invitation_expired, Toast.LENGTH_LONG).show();
                    }
                });
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "InvitedRoomExpired", "InviteFriends", "Expired", "Expired");
                // Expiry closes the whole screen with result 102, not just the waiting view.
                leaveRoom(true);
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectOpponentActivity.this, R.string.sdk_invitation_declined, Toast.LENGTH_LONG).show();
                    }
                });
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "InvitedRoomFailed", "InviteFriends", "Failed", "Failed");
                // Failure, which the toast reports as a declined invitation, also closes the
                // screen with result 102.
                leaveRoom(true);
            }

            @Override
            public void opponentJoined(MatchRoom matchRoom) {
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "InvitedRoomJoined", "InviteFriends", "Joined", "Joined");
                // The only success path of an invitation; it ends the activity with RESULT_OK.
                onMatchFound(matchRoom);
            }
        });
        roomCreator.createRoom();
    }

    /**
     * Shows a popup where the user types an 8-digit room code. The join itself runs in the
     * activity behind getSharedRoomIntent, and its result comes back in onActivityResult under
     * request code 9003.
     */
    private void onRoomJoinClick() {

        SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "SharingRoomJoin", "SharingRoomJoin", "EnterRoomID", "EnterRoomID");

        View joinRoomView = getLayoutInflater().inflate(R.layout.join_room_popup, rootView, false);
        EditText etRoomId = joinRoomView.findViewById(R.id.et_enter_room_id);
        etRoomId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the text before each edit, so onTextChanged can restore it if the edit
                // pushes the length past 8.
                enteredRoomId = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Over-long input is undone by putting the saved text back; the watcher is removed
                // around setText so the restore does not re-enter this method. Example: with
                // "12345678" in the field, typing a ninth digit fires this with length 9, and the
                // field is reset to "12345678".
                if (s.length() > 8) {
                    etRoomId.removeTextChangedListener(this);
                    etRoomId.setText(enteredRoomId);
                    etRoomId.addTextChangedListener(this);
                }else{
                    enteredRoomId = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        joinRoomView.findViewById(R.id.tv_join_room_cta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a full 8-character code is accepted, matching the length generateRoomId
                // produces; shorter input is ignored with no message.
                if (etRoomId.getText().toString().length() == 8) {
                    SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "SharingRoomJoin", "SharingRoomJoin", "JoinClick", "JoinClick");
                    joinRoomView.setVisibility(View.GONE);
                    // The popup is removed before the join activity starts, so returning without a
                    // successful join shows the friends list again.
                    rootView.removeView(joinRoomView);
                    startActivityForResult(SelriVioSDK.getInstance().multiplayerClient(SelectOpponentActivity.this).getSharedRoomIntent(etRoomId.getText().toString()), 9003);
                }
            }
        });

        joinRoomView.findViewById(R.id.iv_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinRoomView.setVisibility(View.GONE);
                rootView.removeView(joinRoomView);
            }
        });

        rootView.addView(joinRoomView);
    }

    /**
     * Builds the waiting view and a SharableRoomCreator that is not started yet, covers the screen
     * with a loader, then lets createSharableRoom find an unused code and start the room with it.
     */
    private void onRoomCreate() {
        View inviteWaiting = getLayoutInflater().inflate(R.layout.invite_waiting_room, rootView(), false);

        // Stored before the code search starts: the share handlers below read its URL and room id,
        // and createSharableRoom calls createRoom on it once a free code is found.
        sharingRoomCreator = new SharableRoomCreator(gameVariant, mPlayerInfo, new SharableRoomCreatorCallback() {
            @Override
            public void roomExpired() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectOpponentActivity.this, R.string.sdk_invitation_expired, Toast.LENGTH_LONG).show();
                    }
                });
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "CreateRoomExpired", "InviteFriends", "Expired", "Expired");
                leaveRoom(true);
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectOpponentActivity.this, R.string.sdk_invitation_declined, Toast.LENGTH_LONG).show();
                    }
                });
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "CreateRoomFailed", "InviteFriends", "Failed", "Failed");
                leaveRoom(true);
            }

            @Override
            public void opponentRequested(PlayerInfo playerInfo) {
                // When an opponent requests to join, the share panel is hidden and the right side
                // switches from the placeholder to that player's image and name.
                inviteWaiting.findViewById(R.id.cl_share).setVisibility(View.INVISIBLE);
                SDKUiUtils.loadPlayerImage(inviteWaiting.findViewById(R.id.iv_player_two), SelectOpponentActivity.this, playerInfo.getImgUri());
                ((TextView) inviteWaiting.findViewById(R.id.tv_player_two)).setText(playerInfo.getPlayerName());
                ((TextView) inviteWaiting.findViewById(R.id.tv_status_two)).setText(R.string.sdk_connecting_text);

            }

            @Override
            public void opponentJoined(MatchRoom matchRoom) {
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "CreateRoomJoined", "InviteFriends", "Joined", "Joined");
                // Successful end of the created-room path; onMatchFound returns RESULT_OK.
                onMatchFound(matchRoom);
            }
        });

        if (inviteWaiting.findViewById(R.id.adView).getVisibility() == View.VISIBLE) {
            adView = SDKGoogleAdManager.initAdView(this);
            ((LinearLayout) inviteWaiting.findViewById(R.id.adView)).addView(adView);
            SDKGoogleAdManager.refreshAd(adView, this);
        }

        if(SelriVioSDK.getInstance().getClient() == Client.CHECKERS){
            inviteWaiting.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
            ((TextView)inviteWaiting.findViewById(R.id.tv_game_variant)).setText(SelriVioSDK.getInstance().getClientCallback().gameVariantTitle(gameVariant));
            inviteWaiting.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
            ((ImageView)inviteWaiting.findViewById(R.id.iv_game_variant)).setBackground(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().gameVariantImage(gameVariant)));
        }

        ((TextView) inviteWaiting.findViewById(R.id.tv_player)).setText(user.getPlayerName());
        // The player-two texts below are placeholders until opponentRequested fills in the other
        // player.
        SDKUiUtils.loadPlayerImage(inviteWaiting.findViewById(R.id.iv_player), this, user.getPlayerImg());

        ((TextView) inviteWaiting.findViewById(R.id.tv_player_two)).setText(getString(R.string.sdk_player_2));
        ((TextView) inviteWaiting.findViewById(R.id.tv_status_two)).setText(getString(R.string.sdk_waiting));
        ((TextView) inviteWaiting.findViewById(R.id.tv_share_room)).setText(getString(R.string.private_room_heading));


        inviteWaiting.findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the invitation text, this uses the creator's own share URL and adds the
                // join-code label and room id, so it only makes sense after createSharableRoom has
                // started the room.
                String shareText = getString(R.string.sdk_share_text) +
                        SelriVioSDK.getInstance().getClient().roomShareText(gameVariant) + getString(R.string.sdk_join_room) +
                        sharingRoomCreator.roomShareUrl() + "\n\n" +
                        getResources().getString(R.string.sdk_join_room_code) + " " + sharingRoomCreator.roomId();

                shareRoomOnOtherChannels(shareText);
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "RoomShared", "InviteFriends", "Normal", "Normal_share");
            }
        });

        inviteWaiting.findViewById(R.id.iv_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareText = getString(R.string.sdk_share_text) +
                        SelriVioSDK.getInstance().getClient().roomShareText(gameVariant) + getString(R.string.sdk_join_room) +
                        sharingRoomCreator.roomShareUrl() + "\n\n" +
                        getResources().getString(R.string.sdk_join_room_code) + " " + sharingRoomCreator.roomId();

                shareOnWhatsApp(shareText);
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "RoomShared", "InviteFriends", "Whatsapp", "Whatsapp_share");
            }
        });

        inviteWaiting.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveRoom(true);
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "RoomClosed", "InviteFriends", "RoomClosed", "RoomClosed");
            }
        });

        rootView.addView(inviteWaiting);
        // Kept hidden until a free code is confirmed, so the share buttons stay out of sight until
        // roomId and roomShareUrl have values.
        inviteWaiting.findViewById(R.id.cl_share).setVisibility(View.INVISIBLE);

        // The tap-consuming loader covers the screen while the code is checked; createSharableRoom
        // removes it once a code is accepted.
        View loader = getLayoutInflater().inflate(R.layout.signin_loader_view, rootView, false);
        loader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes taps so the views underneath stay inactive
            }
        });

        rootView.addView(loader);

        // Starts with an empty list of tried codes.
        createSharableRoom(inviteWaiting, loader, new ArrayList<String>());
    }

    /**
     * Picks a code not yet tried in this attempt, reads the shared room entry under it, and either
     * claims the code or retries. ids holds every code tried so far and grows on each pass, so a
     * retry never repeats a taken code. Retrying continues until a free code appears or the read
     * is cancelled.
     */
    private void createSharableRoom(View inviteWaiting, View loader, List<String> ids) {
        String id = generateRoomId();
        // Regenerates until the code differs from every earlier one in ids.
        while (ids.contains(id)) {
            id = generateRoomId();
        }

        SDKAnalyticsCommon.sendCustomEvent(this, "CreateRoomStarted", "InviteFriends", "CreateRoomStarted", "CreateRoomStarted");
        // Final copy so the listener can use it.
        final String selectedId = id;
        SDKRemoteDatabaseHelper.getSharedMatchRoomRef(id).a(new p() {
            @Override
            public void onDataChange(com.google.firebase.database.a_2 aSnapshot) {

                // The id is free only if no room exists under it yet; otherwise try another one
                if (!aSnapshot.a()) {
                    // At this point ids holds only the taken codes, so its size is the collision
                    // count: two taken codes before a free one give "Collision_2".
                    SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "CreateRoomFinished", "InviteFriends", "Collision_" + ids.size(), "UniqueRoomId_" + selectedId);
                    inviteWaiting.findViewById(R.id.cl_share).setVisibility(View.VISIBLE);
                    ((TextView) inviteWaiting.findViewById(R.id.tv_share_room)).setText(getString(R.string.private_room_heading_with_room_code) + selectedId);
                    // The share panel and the heading with the code are shown first, and then the
                    // room is created under the confirmed code.
                    sharingRoomCreator.createRoom(selectedId);

                    ids.add(selectedId);
                    // The loader is removed only on success; on cancellation the screen closes
                    // instead.
                    loader.setVisibility(View.GONE);
                    rootView.removeView(loader);
                } else {
                    ids.add(selectedId);
                    createSharableRoom(inviteWaiting, loader, ids);
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.b_2 error) {
                // A cancelled read ends the flow through onFail, which calls leaveRoom(true) and
                // reports result 102.
                onFail();
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "CreateRoomCancelled", "InviteFriends", "CreateRoomCancelled", "CreateRoomCancelled");

            }
        });
    }

    // Random 8-digit room code
    private String generateRoomId() {
        // 10^7 is the smallest 8-digit number, and adding nextInt(9 * 10^7) gives a value from
        // 10,000,000 up to 99,999,999. The string is therefore always exactly 8 digits with no
        // leading zero, which matches the length check in the join popup.
        int length = (int) Math.pow(10, 7);
        int random = length + new Random().nextInt(9 * length);
        return "" + random;
    }

    /**
     * Sends plain text with ACTION_SEND and no chooser; any exception, including no matching app,
     * is logged and nothing else happens.
     */
    private void shareRoomOnOtherChannels(String shareText) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");

            // Sent here on every share attempt, in addition to the event the calling button sends,
            // so one tap records two events.
            SDKAnalyticsCommon.sendCustomEvent(this, "InvitationShared", "InviteFriends", "shared", "shared");

            startActivity(sendIntent);
        } catch (Exception e) {
            SDKLoggingHelper.logException(SelectOpponentActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Limiting the intent to one package makes startActivity throw ActivityNotFoundException when
     * that app is missing, and that case becomes a short toast; no other exception is caught here.
     */
    private void shareOnWhatsApp(String shareText) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage("com.whatsapp");

            intent.putExtra(Intent.EXTRA_TEXT, shareText);

            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getResources().getString(R.string.sdk_whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    private void populateFacebookFriendsView(List<FBFriend> facebookFriends) {
    }

    private void onFbFriendSelect(FBFriend friend) {

    }


    /**
     * Rebuilt from the cache each time it is called, and a new adapter is created on every call
     * rather than updated.
     */
    private void populateRecentPlayersView() {
        ((RecyclerView) friendsListView.findViewById(R.id.rv_recent_players)).setLayoutManager(new LinearLayoutManager(SelectOpponentActivity.this, LinearLayoutManager.HORIZONTAL, false));

        List<RecentPlayerInfo> recentList = PlayWithFriendsCache.getInstance().recentPlayerList();
        // With an empty cache, the no-recent-players label is shown and the list is set INVISIBLE,
        // so it still keeps its space in the layout.
        if (recentList.size() > 0) {
            friendsListView.findViewById(R.id.rv_recent_players).setVisibility(View.VISIBLE);
            friendsListView.findViewById(R.id.tv_no_recent_players).setVisibility(View.GONE);

            RecentPlayerListAdapter recentPlayerListAdapter = new RecentPlayerListAdapter(this, recentList, new RecentPlayersListActionCallback() {
                @Override
                public void addFriend(PlayerInfo playerInfo) {
                    // After adding, both lists are redrawn: the recent list from the cache, and
                    // the game friends list without starting a new fetch.
                    addToFriends(playerInfo);
                    populateRecentPlayersView();
                    populateGameFriendsView(false);
                }

                @Override
                public void play(PlayerInfo playerInfo) {
                    onOpponentSelect(playerInfo);
                }
            });

            ((RecyclerView) friendsListView.findViewById(R.id.rv_recent_players)).setAdapter(recentPlayerListAdapter);

        } else {
            friendsListView.findViewById(R.id.rv_recent_players).setVisibility(View.INVISIBLE);
            friendsListView.findViewById(R.id.tv_no_recent_players).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the cache first so the lists can redraw right away, then records the friend remotely
     * under the user's uid with a server-side time.
     */
    private void addToFriends(PlayerInfo playerInfo) {
        PlayWithFriendsCache.getInstance().addGameFriend(playerInfo);
        // Writes the server timestamp, then stores the friend record with the time read back
        SDKRemoteDatabaseHelper.serverTimeTable().a(m.a);
        SDKRemoteDatabaseHelper.serverTimeTable().a(new p() {
            @Override
            public void onCancelled(com.google.firebase.database.b_2 databaseError) {

            }

            @Override
            public void onDataChange(com.google.firebase.database.a_2 dataSnapshot) {
                // The time is read back from the server time table rather than the device clock;
                // the friend-list query orders by lastModificationTime, newest first.
                SDKRemoteDatabaseHelper.friendsListRecord(user.getUid()).b(playerInfo.getUid()).a(new Friend(playerInfo.getUid(), (long) dataSnapshot.e()));
            }
        });
    }


    /**
     * Drives the game-friends row through three stages held in PlayWithFriendsCache: fetch the
     * friend ids, fetch player profiles in batches of up to 10, then render what the cache holds.
     * Each async step stores its result in the cache and calls this method again, so progress
     * lives in the cache, not in locals. canFetch says whether another profile batch may be
     * requested.
     */
    private void populateGameFriendsView(boolean canFetch) {
        friendsListView.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "SearchClicked", "InviteFriends", "SearchClicked", "SearchClicked");
                currentSearchString = "";
                showPlayerSearchView();
            }
        });

        // First stage: the ids are not loaded yet, so the spinner is shown while they load, newest
        // lastModificationTime first.
        if (!PlayWithFriendsCache.getInstance().gameFriendIdsFetched()) {
            friendsListView.findViewById(R.id.rv_game_friends).setVisibility(View.INVISIBLE);
            friendsListView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.VISIBLE);
            friendsListView.findViewById(R.id.tv_no_game_friends).setVisibility(View.GONE);
            SDKRemoteDatabaseHelper.friendsListRecord(user.getUid()).a("lastModificationTime", x.a_2.DESCENDING).a().a(new OnCompleteListener<z>() {
                @Override
                public void onComplete(Task<z> task) {
                    if (task.e()) {
                        SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "FetchFriendListSuccess", "InviteFriends", "Success", "Success");
                        z snapshots = task.b();
                        if (snapshots != null && !snapshots.isEmpty()) {
                            LinkedList<String> opponentIds = new LinkedList<>();
                            for (h_2 s : snapshots.c()) {
                                Friend friend = s.a(Friend.class);
                                if (friend != null) {
                                    // Records that do not map to Friend are skipped.
                                    opponentIds.add(friend.getId());
                                }
                            }

                            PlayWithFriendsCache.getInstance().setGameFriendsIds(opponentIds);
                            populateGameFriendsView(true);
                        } else {
                            // An empty or missing result still marks the ids as fetched by storing
                            // an empty list, so the next call reaches the render branch and shows
                            // the empty state.
                            PlayWithFriendsCache.getInstance().setGameFriendsIds(new LinkedList<String>());
                            populateGameFriendsView(true);
                        }

                    } else {
                        SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "FetchFriendListFailed", "InviteFriends", "Failed", "Failed");
                        onFail();
                    }
                }
            });

        } else {
            if (PlayWithFriendsCache.getInstance().gameFriendsExists()) {

                if (canFetch) {
                    // Asks the cache for at most 10 ids whose profiles are still needed; they are
                    // sent as one uid-list query.
                    List<String> toFetchIds = PlayWithFriendsCache.getInstance().gameFriendsToFetch(10);
                    if (toFetchIds.size() > 0) {
                        SDKRemoteDatabaseHelper.playersTable().a("uid", toFetchIds).a().a(new OnCompleteListener<z>() {
                            @Override
                            public void onComplete(Task<z> task) {
                                // On success the profiles are added and the method runs again with
                                // canFetch true, so loading continues batch after batch until the
                                // cache has no ids left or a batch comes back empty.
                                if (task.e()) {
                                    z snapshots = task.b();
                                    if (snapshots != null && !snapshots.isEmpty()) {
                                        List<PlayerInfo> playerInfoList = new ArrayList<>();
                                        for (h_2 s : snapshots.c()) {
                                            User user = s.a(User.class);
                                            if (user != null) {
                                                playerInfoList.add(user.buildPlayer());
                                            }
                                        }

                                        PlayWithFriendsCache.getInstance().addGameFriendsFetched(playerInfoList);
                                        populateGameFriendsView(true);
                                    } else {
                                        PlayWithFriendsCache.getInstance().addGameFriendsFetched(new ArrayList<PlayerInfo>());
                                        // An empty batch is still recorded, and the rerun passes
                                        // false, which ends the batch loop.
                                        populateGameFriendsView(false);
                                    }
                                }
                            }
                        });
                    } else {
                        // Nothing is left to fetch, so the adapter below receives false.
                        canFetch = false;
                    }
                }

                List<PlayerInfo> gameFriendList = PlayWithFriendsCache.getInstance().gameFriendList();
                if (gameFriendList.size() > 0) {

                    friendsListView.findViewById(R.id.rv_game_friends).setVisibility(View.VISIBLE);
                    friendsListView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.GONE);
                    friendsListView.findViewById(R.id.tv_no_game_friends).setVisibility(View.GONE);

                    // Created once and kept; later calls only pass in the new list and canFetch
                    // value.
                    if (gameFriendsListAdapter == null) {
                        gameFriendsListAdapter = new GameFriendsListAdapter(this, gameFriendList, canFetch, new FriendsListActionCallback() {
                            @Override
                            public void play(PlayerInfo playerInfo) {
                                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "InviteExistingFriend", "InviteFriends", "Send", "Send");
                                // Playing an existing friend also rewrites their friend record
                                // with a new server time, which moves them up in the newest-first
                                // order on the next fetch.
                                addToFriends(playerInfo);
                                onOpponentSelect(playerInfo);
                            }

                            @Override
                            public void remove(String opponentUid) {
                                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "FriendRemoved", "InviteFriends", "Failed", "Failed");
                                // Deletes the remote record and the cached entry, then redraws
                                // without fetching.
                                SDKRemoteDatabaseHelper.friendsListRecord(user.getUid()).b(opponentUid).a();
                                PlayWithFriendsCache.getInstance().removeGameFriend(opponentUid);
                                populateGameFriendsView(false);
                            }
                        });

                        ((RecyclerView) friendsListView.findViewById(R.id.rv_game_friends)).setAdapter(gameFriendsListAdapter);

                    } else {
                        gameFriendsListAdapter.setFriendsList(gameFriendList, canFetch);
                        gameFriendsListAdapter.notifyDataSetChanged();
                    }

                } else if (PlayWithFriendsCache.getInstance().gameFriendsExists() && canFetch) {
                    // Friends exist but no profile is loaded yet while a batch is pending, so the
                    // spinner stays.
                    friendsListView.findViewById(R.id.rv_game_friends).setVisibility(View.INVISIBLE);
                    friendsListView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.VISIBLE);

                } else {
                    // Nothing to show and nothing pending, so only the empty label is shown.
                    friendsListView.findViewById(R.id.rv_game_friends).setVisibility(View.INVISIBLE);
                    friendsListView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.INVISIBLE);
                    friendsListView.findViewById(R.id.tv_no_game_friends).setVisibility(View.VISIBLE);
                }

            } else {
                friendsListView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.GONE);
                friendsListView.findViewById(R.id.rv_game_friends).setVisibility(View.INVISIBLE);
                friendsListView.findViewById(R.id.tv_no_game_friends).setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Adds the search overlay above the current view; it stays until hidePlayerSearchView removes
     * it.
     */
    private void showPlayerSearchView() {
        searchView = getLayoutInflater().inflate(R.layout.friends_search_view, rootView, false);

        rootView.addView(searchView);
        ((RecyclerView) searchView.findViewById(R.id.rv_search_result)).setLayoutManager(new LinearLayoutManager(this));

        searchView.findViewById(R.id.iv_close_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "SearchNewPlayerClosed", "InviteFriends", "Closed", "Closed");
                hidePlayerSearchView();
                hideKeyBoard();
            }
        });

        searchView.findViewById(R.id.tv_search_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyBoard();
                // Input is lowercased before the query runs; fewer than 3 characters shows an
                // error toast instead of searching.
                String searchLetter = ((EditText) searchView.findViewById(R.id.et_search)).getText().toString().toLowerCase();
                if (!SDKUiUtils.isEmpty(searchLetter) && searchLetter.length() >= 3) {
                    SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "SearchPlayerIDClicked", "InviteFriends", "SearchPlayerIDClicked", "SearchPlayerIDClicked");
                    searchPlayers(searchLetter);
                } else {
                    Toast.makeText(SelectOpponentActivity.this, R.string.sdk_search_error, Toast.LENGTH_LONG).show();
                }
            }
        });

        ((EditText) searchView.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button styling follows the same 3-character minimum; it only changes
                // appearance, and the click handler checks the length again.
                if (s != null && s.length() >= 3) {
                    ((TextView) searchView.findViewById(R.id.tv_search_action)).setTextColor(getResources().getColor(R.color.light_black));
                    searchView.findViewById(R.id.tv_search_action).setBackground(getResources().getDrawable(R.drawable.rounded_bg_btn));
                } else {
                    ((TextView) searchView.findViewById(R.id.tv_search_action)).setTextColor(getResources().getColor(R.color.light_grey_hint));
                    searchView.findViewById(R.id.tv_search_action).setBackground(getResources().getDrawable(R.drawable.rounded_bg_btn_disabled));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Hides the keyboard for rootView's window; any failure is only logged.
     */
    private void hideKeyBoard() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        rootView.getWindowToken(), 0);
            }

        } catch (Exception e) {
            SDKLoggingHelper.logException(SelectOpponentActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Does nothing when no overlay is shown; otherwise it drops the view and its adapter together.
     */
    private void hidePlayerSearchView() {
        if (searchView != null) {
            rootView.removeView(searchView);
            searchView = null;
            playerSearchAdapter = null;
        }
    }

    /**
     * Runs a prefix query on the players table, drops unusable hits and shows the rest in the
     * search overlay.
     */
    private void searchPlayers(String query) {
        currentSearchString = query;

        if (!currentSearchString.isEmpty()) {

            hideKeyBoard();
            searchView.findViewById(R.id.tv_search_action).setVisibility(View.INVISIBLE);
            searchView.findViewById(R.id.pb_search_loading).setVisibility(View.VISIBLE);
            // Prefix match on searchKey
            SDKRemoteDatabaseHelper.playersTable().a("searchKey").b(currentSearchString)
                    .a(new Object[]{currentSearchString + "\uf8ff"}).a(SDKRemoteConfigHelper.searchPageSize()).a().a(new OnCompleteListener<z>() {
                @Override
                public void onComplete(Task<z> task) {
                    // The list starts empty, so a failed or empty query still replaces earlier
                    // results with an empty list.
                    List<PlayerInfo> playerInfoList = new ArrayList<>();
                    if (task.e()) {
                        z querySnapshot = task.b();
                        if (querySnapshot != null && !querySnapshot.isEmpty()) {

                            for (h_2 dc : querySnapshot.c()) {
                                User user = dc.a(User.class);
                                // Filtering happens after the query's searchPageSize limit, so
                                // fewer rows than that can appear. Hits with no uid, the signed-in
                                // user and users with sdkVersion below 4 are dropped.
                                if (user != null && user.getUid() != null && !user.getUid().equals(SelectOpponentActivity.this.user.getUid()) && user.getSdkVersion() >= 4) {
                                    playerInfoList.add(user.buildPlayer());
                                }
                            }
                        }
                    }

                    // The overlay may have been closed while the query ran, which sets searchView
                    // to null; the results are then discarded.
                    if (searchView != null) {
                        searchView.findViewById(R.id.tv_search_action).setVisibility(View.VISIBLE);
                        searchView.findViewById(R.id.pb_search_loading).setVisibility(View.INVISIBLE);
                        updatePlayerSearchList(playerInfoList);
                    }
                }
            });

        } else {
            hideKeyBoard();
            updatePlayerSearchList(new ArrayList<PlayerInfo>());
        }
    }

    /**
     * The first call for an overlay creates the adapter and attaches it; later calls replace its
     * list and redraw.
     */
    private void updatePlayerSearchList(List<PlayerInfo> searchList) {

        if (playerSearchAdapter == null) {
            playerSearchAdapter = new PlayerSearchAdapter(this, searchList, new PlayerSearchActionCallback() {
                @Override
                public void loaded() {

                }

                @Override
                public void play(PlayerInfo playerInfo) {
                    // A search hit is saved as a friend before the invitation starts.
                    addToFriends(playerInfo);
                    SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "InviteNewFriend", "InviteFriends", "Send", "Send");
                    onOpponentSelect(playerInfo);
                }
            });

            ((RecyclerView) searchView.findViewById(R.id.rv_search_result)).setAdapter(playerSearchAdapter);

        } else {
            playerSearchAdapter.setSearchList(searchList);
            playerSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented here for GameFriendsListAdapter: play saves and invites the friend, and remove
     * deletes the friend's record and cache entry.
     */
    public interface FriendsListActionCallback {
        void play(PlayerInfo playerInfo);

        void remove(String playerId);
    }

    /**
     * Implemented here for RecentPlayerListAdapter: addFriend saves the player and redraws both
     * lists, and play starts an invitation.
     */
    public interface RecentPlayersListActionCallback {
        void addFriend(PlayerInfo playerInfo);

        void play(PlayerInfo playerInfo);
    }

    /**
     * Implemented here for PlayerSearchAdapter; only play has behaviour, which saves the hit as a
     * friend and invites them.
     */
    public interface PlayerSearchActionCallback {
        void loaded();

        void play(PlayerInfo playerInfo);
    }

    public interface FBFriendsListActionCallback {
        void play(FBFriend friend);
    }


    /**
     * Used for a failed friend-list fetch and a cancelled room-code read; it ends the screen like
     * a user close, with result 102.
     */
    private void onFail() {
        leaveRoom(true);
    }

    /**
     * Successful end of both room paths. It stores the match room in MultiPlayerDataCache and the
     * joiner's info in the PlayWithFriendsCache instance that onCreate reads opponents from, then
     * returns RESULT_OK with the room id, match_type 3 and the joiner's uid.
     */
    private void onMatchFound(MatchRoom matchRoom) {
        MultiPlayerDataCache.getInstance().setCurrentMatchRoom(this, matchRoom);
        PlayWithFriendsCache.getInstance().addPlayerInfo(matchRoom.getJoinerPlayerInfo());
        Intent rData = new Intent();
        rData.putExtra("match_room_id", matchRoom.getRoomId());
        rData.putExtra("match_type", 3);
        rData.putExtra("opponent_uid", matchRoom.getJoinerPlayerInfo().getUid());
        setResult(Activity.RESULT_OK, rData);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the search overlay; only when none is shown does it leave the flow
        // with result 102.
        if (searchView != null) {
            hidePlayerSearchView();
        } else {
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "InviteFriendsBackpressed", "InviteFriends", "BackPressed", "BackPressed");

            leaveRoom(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The ad view held in the field gets its end-of-life call.
        if (adView != null) {
            adView.a();
        }

        SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this, "InviteFriendsDestroyed", "InviteFriends", "Destroyed", "Destroyed");
        // Releases any creator without setting a result, since the activity is already going away.
        leaveRoom(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause and resume calls only reach the ad view currently held in the field, and only
        // if one was created.
        if (adView != null) {
            adView.b();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.c();
        }
    }
}
