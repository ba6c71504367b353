/*
 * Runs the screen where a signed-in player picks an opponent and returns a match room to the
 * caller through the activity result. The opponent can come from tabbed friend lists, from a
 * player search, or from a shareable room that anyone with its code can join. onCreate either
 * starts a rematch invitation at once, or shows the sign-in popup or the friends list. The list
 * fragments report choices through FriendsFragment.CallbackHandler, which leads through the
 * optional first-turn popup to onOpponentSelect. Overlays such as loaders, the search view, popups
 * and the waiting room are stacked onto the shared rootView field and removed by hand. Room
 * creators held in fields are left in leaveRoom, and a joined room ends in onMatchFound, which
 * finishes with RESULT_OK.
 */
package com.selrivio.sdk.client.multiplayer.friends.listing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.callback.CommonCallback;
import com.selrivio.sdk.callback.ServerTimeCallback;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.client.multiplayer.MultiPlayerDataCache;
import com.selrivio.sdk.client.multiplayer.PlayWithFriendsCache;
import com.selrivio.sdk.client.multiplayer.friends.listing.facebook.FacebookFriendsFragment;
import com.selrivio.sdk.client.multiplayer.friends.listing.gamefriends.GameFriendsFragment;
import com.selrivio.sdk.client.multiplayer.friends.listing.gamefriends.PlayerSearchAdapter;
import com.selrivio.sdk.client.multiplayer.friends.listing.recent.RecentPlayersFragment;
import com.selrivio.sdk.client.multiplayer.friends.room.create.InvitationRoomCreator;
import com.selrivio.sdk.client.multiplayer.friends.room.create.InvitationRoomCreatorCallback;
import com.selrivio.sdk.client.multiplayer.friends.room.create.SharableRoomCreator;
import com.selrivio.sdk.client.multiplayer.friends.room.create.SharableRoomCreatorCallback;
import com.selrivio.sdk.entity.FBFriend;
import com.selrivio.sdk.entity.Friend;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.MatchMakingLoaderView;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKNetworkHelper;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.facebook.CallbackManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the fragment callback interface so that every tab fragment sends its selections,
 * sign-in results and search requests back into this activity, which owns the room creators and
 * the overlay views.
 */
public class FriendsActivity extends SDKActivity implements FriendsFragment.CallbackHandler {

    //region Intent Extra
    public static final String EXTRA_GAME_VARIANT = "game_variant";
    /**
     * Index of the tab shown first. loadSelectedTabView maps 0 to game friends, 1 to recent
     * players and any other value to the FB friends tab. onCreate falls back to 1 when the extra
     * is missing.
     */
    public static final String EXTRA_DEFAULT_TAB = "default_tab";
    //endregion Intent Extra

    //region Member Variables
    private int gameVariant, defaultTab;
    /**
     * Turn choice handed to InvitationRoomCreator.createRoom. The popup sets 1 for the "you" card,
     * 2 for the opponent card and -1 for random. The field outlives a popup, so a later invitation
     * that skips the popup uses whatever value was last stored.
     */
    private int firstTurn = -1;
    private User user;
    /**
     * Local player's info for the current game variant. It is filled in onCreate on the rematch
     * path, or at the end of showFriendsListView otherwise, and then passed as "me" to the room
     * creators.
     */
    private PlayerInfo mPlayerInfo;
    /**
     * Set only on the rematch path in onCreate. A non-null value switches the waiting-room heading
     * to the rematch wording.
     */
    private PlayerInfo playAgainOpponentInfo;

    /**
     * Container that all overlays are added to and removed from. It is reassigned from rootView()
     * in several places, so any method that removes a view relies on it having been set by an
     * earlier show method.
     */
    private ViewGroup rootView;
    private View friendsListView;
    /**
     * Fragment now in the friends container. loadSelectedTabView uses a null value to choose add
     * over replace, and addToFriends calls loadData on it to refresh the list.
     */
    private FriendsFragment currentFragment;
    /**
     * Creator for a direct invitation to one chosen opponent, while sharingRoomCreator below holds
     * the open room joined by code. Either may be null, and leaveRoom checks both.
     */
    private InvitationRoomCreator roomCreator;
    private SharableRoomCreator sharingRoomCreator;
    //endregion Member Variables

    //region Override

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before rootView() or any inflate-and-add below can find the
        // container.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk);
        // Clears any match room left in the cache from a previous match, so a stale room is not
        // handed back.
        MultiPlayerDataCache.getInstance().setCurrentMatchRoom(this, null);
        gameVariant = getIntent().getIntExtra(EXTRA_GAME_VARIANT, SelriVioSDK.getInstance().getClient().defaultGameVariant());
        defaultTab = getIntent().getIntExtra(EXTRA_DEFAULT_TAB, 1);
        // This key is the same one that onMatchFound writes into its result, so a caller can feed
        // a finished match's opponent back in to ask for a rematch.
        String opponentUid = getIntent().getStringExtra("opponent_uid");
        // The rematch path runs only when the uid is non-empty and PlayWithFriendsCache still
        // holds that player. onMatchFound adds the joiner to that cache, so a player met in an
        // earlier match here qualifies. Otherwise control falls through to validate().
        if (!SDKUiUtils.isEmpty(opponentUid) && PlayWithFriendsCache.getInstance().getPlayerInfo(opponentUid) != null) {
            ViewGroup rootView = rootView();
            // Full-screen loader added under the waiting room. It stays in the view stack for the
            // life of this path, because onOpponentSelect adds its waiting view on top without
            // removing it.
            View loaderView = getLayoutInflater().inflate(R.layout.signin_loader_view, rootView, false);
            // An empty click listener makes the loader clickable, so it consumes touches and the
            // views beneath cannot be tapped.
            loaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            rootView.addView(loaderView);
            user = SelriVioSDK.getInstance().getUser();
            mPlayerInfo = SelriVioSDK.getInstance().userClient(this).getPlayerInfo(gameVariant);
            playAgainOpponentInfo = PlayWithFriendsCache.getInstance().getPlayerInfo(opponentUid);
            // Goes straight to the invitation, with no first-turn popup, so firstTurn keeps its
            // initial value of -1.
            onOpponentSelect(playAgainOpponentInfo, mPlayerInfo);
        } else if (validate()) {
            // A player who is not logged in gets the sign-in popup first. onSignInSuccess then
            // shows the list.
            if (GameServiceUtils.isLoggedIn(this)) {
                showFriendsListView();
            } else {
                showSignInOptionPopup(true);
            }
        }
        // Sent on every creation, whichever branch ran above.
        SDKAnalyticsCommon.sendCustomEvent(this, "SV_InviteFriends", "InviteFriends", "SV_InviteFriends", "SV_InviteFriends");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKAnalyticsCommon.sendCustomEvent(this, "InviteFriendsDestroyed", "InviteFriends", "Destroyed", "Destroyed");
        // Passes false so a second finish and result code are not set during destruction. After
        // onBackPressed or a close button, leaveRoom has already run once, so the creators'
        // leaveRoom is called again here.
        leaveRoom(false);
    }

    @Override
    public void onBackPressed() {
        // A non-null searchView means the search overlay is open. Back then only closes that
        // overlay and keeps the activity open.
        if (searchView != null) {
            hidePlayerSearchView();
        } else {
            SDKAnalyticsCommon.sendCustomEvent(this, "InviteFriendsBackpressed", "InviteFriends", "BackPressed", "BackPressed");
            // Leaves any room and finishes with result code 102.
            leaveRoom(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9013 is the request code that the join-room button passes to startActivityForResult.
        // Only a successful join is handled: its result and data are forwarded unchanged to this
        // activity's caller, and other results leave the screen open.
        if (requestCode == 9013 && resultCode == RESULT_OK) {
            SDKAnalyticsCommon.sendCustomEvent(this, "SharingRoomJoin", "SharingRoomJoin", "Joined", "Joined");
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onPlayerSelected(PlayerInfo playerInfo, Boolean isNormalInvitation) {
        // A normal invitation goes straight to the waiting room with the current firstTurn. Any
        // other selection first offers the turn-order popup, which can also skip itself.
        if (isNormalInvitation) {
            onOpponentSelect(playerInfo, mPlayerInfo);
        } else {
            showSelectFirstTurnPopup(playerInfo, mPlayerInfo);
        }
    }

    @Override
    public int gameVariant() {
        return gameVariant;
    }

    @Override
    public void onSignInSuccess() {
        showFriendsListView();
    }

    @Override
    public void onSignItClick() {
        showSignInOptionPopup(false);
    }

    @Override
    public void onFBSignInSuccess() {
        onSignInSuccess();
    }

    @Override
    public void onSearchClick() {
        // Clears the last query so a new search overlay starts with no stored search text.
        currentSearchString = "";
        showPlayerSearchView();
    }

    @Override
    public void onFbFriendSelect(FBFriend fbFriend) {
        // A cached lookup avoids a database round trip. Either way, the local player's info is
        // rebuilt with its FB name before the turn popup.
        PlayerInfo playerInfo = PlayWithFriendsCache.getInstance().getFBPlayerInfo(fbFriend.getFbId());
        if (playerInfo != null) {
            showSelectFirstTurnPopup(playerInfo, user.buildPlayerWithFBPlayerName(mPlayerInfo));
        } else {
            // Blocks touches while the player record for this FB id is fetched. Every completion
            // branch below removes the loader again.
            View loaderView = getLayoutInflater().inflate(R.layout.signin_loader_view, rootView, false);
            loaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            rootView.addView(loaderView);
            SDKRemoteDatabaseHelper.fbPlayerRecord(fbFriend.getFbId()).get()
            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    if(task.isSuccessful() && task.getResult() != null) {
                        // This local shadows the field, which is why the local player is reached
                        // later through FriendsActivity.this.user.
                        User user = null;
                        // Takes the first document that converts to a User and caches the built
                        // player, so a second selection of this friend takes the cached branch
                        // above.
                        for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                            user = documentSnapshot.toObject(User.class);
                            if (user != null) {
                                PlayWithFriendsCache.getInstance().addFBPlayerInfo(user.buildPlayer(fbFriend));
                                break;
                            }
                        }
                        if (user != null) {
                            rootView.removeView(loaderView);
                            showSelectFirstTurnPopup(user.buildPlayer(fbFriend), FriendsActivity.this.user.buildPlayerWithFBPlayerName(mPlayerInfo));
                        } else {
                            rootView.removeView(loaderView);
                        }
                    } else {
                        rootView.removeView(loaderView);
                    }
                }
            });
        }
    }

    @Override
    public CallbackManager mFBCallbackManager() {
        return mFBCallbackManager;
    }

    @Override
    public void initFBCallbackHandler() {
        // Creates a fresh callback manager each time a fragment asks, replacing any earlier one
        // held in the field.
        mFBCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * Last submitted search text, lower-cased. searchPlayers uses it as both the start and end
     * prefix of the database range.
     */
    private String currentSearchString;
    @Override
    public void addToFriends(PlayerInfo playerInfo) {
        // Updates the local cache at once, so the refresh at the end of this method can show the
        // new friend before the remote write happens.
        PlayWithFriendsCache.getInstance().addGameFriend(playerInfo);
        SDKRemoteDatabaseHelper.getServerTime(new ServerTimeCallback() {
            @Override
            public void onSuccess(long serverTime) {
                // Stores a Friend record under the local user's friends list, keyed by the
                // friend's uid and stamped with the server time, so repeated adds of one player
                // overwrite a single document. If fetching the time fails, no record is written
                // and nothing is reported.
                SDKRemoteDatabaseHelper.friendsListRecord(user.getUid()).document(playerInfo.getUid()).set(new Friend(playerInfo.getUid(), serverTime));
            }

            @Override
            public void onFailed() {

            }
        });
        // Runs right away, without waiting for the server-time callback.
        currentFragment.loadData();
    }

    @Override
    public void leaveRoom(boolean shouldCloseActivity) {
        if (roomCreator != null) {
            roomCreator.leaveRoom();
        }
        if (sharingRoomCreator != null) {
            sharingRoomCreator.leaveRoom();
        }
        if (shouldCloseActivity) {
            // 102 is the result the caller sees when the player backs out or a room fails, as
            // distinct from RESULT_OK in onMatchFound and the forwarded join result.
            setResult(102);
            finish();
        }
    }

    @Override
    public void shareRoomOnOtherChannels(String text) {
        Intent sendIntent;
        // Sends a plain-text share intent without a chooser. If no activity can handle it,
        // startActivity throws and the exception is only logged.
        try {
            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            SDKAnalyticsCommon.sendCustomEvent(this, "InvitationShared", "InviteFriends", "shared", "shared");
            startActivity(sendIntent);
        } catch (Exception e) {
            SDKLoggingHelper.logException(FriendsActivity.class.getSimpleName(), e);
        }
    }

    //endregion Override

    //region Implementation

    private void onOpponentSelect(PlayerInfo opponent, PlayerInfo me) {
        // Shows the waiting room, fills both player cards, wires the share buttons, and then
        // creates the invitation room. The room is created last so its callbacks can only fire
        // once the views they act on exist.
        SDKAnalyticsCommon.sendCustomEvent(this, "InvitationSend", "InviteFriends", "Send", "Send");
        // Set here because the rematch path in onCreate only assigned a local variable of the same
        // name, not this field.
        rootView = rootView();
        View waitingView = showWaitingRoomView();
        TextView player1Name = waitingView.findViewById(R.id.tv_player);
        player1Name.setText(user.getPlayerName());
        TextView player2Name = waitingView.findViewById(R.id.tv_player_two);
        // For an FB friend the FB name becomes the main label and the game player name moves to
        // the secondary id line, which is otherwise left hidden.
        if (SDKUiUtils.isNotEmpty(opponent.getFbName())) {
            player2Name.setText(opponent.getFbName());
            waitingView.findViewById(R.id.tv_id_two).setVisibility(View.VISIBLE);
            TextView player2Id = waitingView.findViewById(R.id.tv_id_two);
            player2Id.setText(opponent.getPlayerName());
        }
        else {
            player2Name.setText(opponent.getPlayerName());
        }
        ImageView player1 = waitingView.findViewById(R.id.iv_player);
        SDKUiUtils.loadUserImage(player1, this, user);
        TextView player2Status = waitingView.findViewById(R.id.tv_status_two);
        player2Status.setText(R.string.sdk_connecting_text);
        TextView tvPlayerHeading = waitingView.findViewById(R.id.tv_share_room);
        if (playAgainOpponentInfo != null) {
            // Rematch wording when onCreate took the rematch path. For example, with opponent
            // "Kai" the heading is the rematch string formatted with "Kai", a newline, and "Kai"
            // again.
            tvPlayerHeading.setText(getString(R.string.sdk_share_room_rematch, opponent.getPlayerName()) + "\n" + opponent.getPlayerName());
        } else {
            tvPlayerHeading.setText(getString(R.string.sdk_share_room) + "\n" + opponent.getPlayerName());
        }
        waitingView.findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built at click time from string resources and the client's per-variant share
                // text, URL and note, in that order. Unlike the shared-room text, it puts the
                // opponent's name after the opening string and uses the client's fixed room URL
                // instead of a room id.
                String text = getString(R.string.sdk_share_text) + opponent.getPlayerName() + SelriVioSDK.getInstance().getClient().roomShareText(gameVariant) + getString(R.string.sdk_join_room) + SelriVioSDK.getInstance().getClient().roomShareUrl(gameVariant) + "\n\n" + SelriVioSDK.getInstance().getClient().sharableRoomNoteText(gameVariant);
                shareRoomOnOtherChannels(text);
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "InvitationShared", "InviteFriends", "Normal", "Normal_share");
            }
        });
        waitingView.findViewById(R.id.iv_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = getString(R.string.sdk_share_text) + opponent.getPlayerName() + SelriVioSDK.getInstance().getClient().roomShareText(gameVariant) + getString(R.string.sdk_join_room) + SelriVioSDK.getInstance().getClient().roomShareUrl(gameVariant) + "\n\n" + SelriVioSDK.getInstance().getClient().sharableRoomNoteText(gameVariant);
                shareOnWhatsApp(text);
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "InvitationShared", "InviteFriends", "Whatsapp", "Whatsapp_share");
            }
        });
        // The creator is kept in a field so that leaveRoom can tear it down from back, close or
        // destroy.
        roomCreator = new InvitationRoomCreator(gameVariant, me ,opponent, new InvitationRoomCreatorCallback() {
            @Override
            public void onFail() {
                // The toast is posted to the UI thread, which lets the creator call back from
                // another thread. leaveRoom then finishes with 102.
                FriendsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FriendsActivity.this, R.string.sdk_invitation_declined, Toast.LENGTH_LONG).show();
                    }
                });
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "InvitedRoomFailed", "InviteFriends", "Failed", "Failed");
                leaveRoom(true);
            }

            @Override
            public void roomExpired() {
                FriendsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FriendsActivity.this, R.string.sdk_invitation_expired, Toast.LENGTH_LONG).show();
                    }
                });
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "InvitedRoomExpired", "InviteFriends", "Expired", "Expired");
                leaveRoom(true);
            }

            @Override
            public void opponentJoined(MatchRoom matchRoom) {
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "InvitedRoomJoined", "InviteFriends", "Joined", "Joined");
                // A successful join goes straight to the result, with no delay, unlike the shared
                // room's 1.5-second pause.
                FriendsActivity.this.onMatchFound(matchRoom);
            }

            @Override
            public void opponentOldApp(MatchRoom matchRoom) {
                // The opponent's app cannot play this room. The message prefixes the joiner's name
                // to the unsupported-version text before the room is left.
                String message = matchRoom.getJoinerPlayerInfo().getPlayerName() + " " + getResources().getString(R.string.opponent_sdk_version_not_supported_prefix);
                Toast.makeText(FriendsActivity.this, message, Toast.LENGTH_LONG).show();
                leaveRoom(true);
            }
        });
        // Reads the firstTurn field at this moment, so any popup choice must be stored before this
        // method runs.
        roomCreator.createRoom(firstTurn);
    }

    /**
     * Used by the shared-room id failure callback and maps it to a full exit with code 102.
     */
    private void onFail() {
        leaveRoom(true);
    }

    private void onMatchFound(MatchRoom matchRoom) {
        // Stores the room for the next screen to read, and caches the joiner so that a later
        // launch with the returned opponent_uid can take the rematch path in onCreate.
        MultiPlayerDataCache.getInstance().setCurrentMatchRoom(this, matchRoom);
        PlayWithFriendsCache.getInstance().addPlayerInfo(matchRoom.getJoinerPlayerInfo());
        Intent intent = new Intent();
        intent.putExtra("match_room_id", matchRoom.getRoomId());
        // The value 3 is a fixed match-type tag read by the caller. The room id and opponent uid
        // sent with it identify the match.
        intent.putExtra("match_type", 3);
        intent.putExtra("opponent_uid", matchRoom.getJoinerPlayerInfo().getUid());
        setResult(RESULT_OK, intent);
        finish();
    }

    private View showWaitingRoomView() {
        // Inflates and themes the waiting-room overlay, loads a banner ad, and wires close to
        // leaveRoom(true). The player names, share handlers and heading are left to the two
        // callers, which differ between invitation and shared room.
        rootView = rootView();
        View waitingView = getLayoutInflater().inflate(R.layout.invite_waiting_room, rootView, false);
        View mainView = waitingView.findViewById(R.id.clWaitingRoom);
        mainView.setBackground(getResources().getDrawable(theme.getScreenBG()));
        View toolbar = waitingView.findViewById(R.id.cl_top);
        toolbar.setBackground(getResources().getDrawable(theme.getToolbarBGSmall()));
        ImageView btnClose = waitingView.findViewById(R.id.iv_close);
        btnClose.setImageDrawable(getResources().getDrawable(theme.getBtnClose()));
        TextView tvConnecting = waitingView.findViewById(R.id.tv_connecting);
        tvConnecting.setTypeface(theme.getFontTypeface());
        tvConnecting.setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));
        TextView tvGameVariant = waitingView.findViewById(R.id.tv_game_variant);
        tvGameVariant.setTypeface(theme.getFontTypeface());
        tvGameVariant.setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));
        View cardOne  = waitingView.findViewById(R.id.clPlayerOne);
        cardOne.setBackground(getResources().getDrawable(theme.getWaitingRoomPrimaryCardBG()));
        TextView tvPlayerOne = waitingView.findViewById(R.id.tv_player);
        tvPlayerOne.setTypeface(theme.getFontTypeface());
        tvPlayerOne.setTextColor(getResources().getColor(theme.getWaitingRoomPrimaryCardTextColor()));
        TextView tvCircleVS = waitingView.findViewById(R.id.tv_vs);
        tvCircleVS.setTypeface(theme.getFontTypeface());
        tvCircleVS.setTextColor(getResources().getColor(theme.getWaitingRoomCircleVSTextColor()));
        View cardTwo  = waitingView.findViewById(R.id.clPlayerTwo);
        cardTwo.setBackground(getResources().getDrawable(theme.getWaitingRoomPrimaryCardBG()));
        TextView tvPlayerTwo = waitingView.findViewById(R.id.tv_player_two);
        tvPlayerTwo.setTypeface(theme.getFontTypeface());
        tvPlayerTwo.setTextColor(getResources().getColor(theme.getWaitingRoomPrimaryCardTextColor()));
        TextView tvStatusTwo = waitingView.findViewById(R.id.tv_status_two);
        tvStatusTwo.setTypeface(theme.getFontTypeface());
        tvStatusTwo.setTextColor(getResources().getColor(theme.getWaitingRoomPrimaryCardSecondaryTextColor()));
        View clShare  = waitingView.findViewById(R.id.cl_share);
        clShare.setBackground(getResources().getDrawable(theme.getWaitingRoomShareCardBG()));
        TextView tvShareRoom = waitingView.findViewById(R.id.tv_share_room);
        tvShareRoom.setTypeface(theme.getFontTypeface());
        tvShareRoom.setTextColor(getResources().getColor(theme.getWaitingRoomShareCardTextColor()));
        View vs_bg  = waitingView.findViewById(R.id.vs_bg);
        vs_bg.setBackground(getResources().getDrawable(theme.getWaitingRoomCircleVSBG()));
        ImageView iv_whatsapp = waitingView.findViewById(R.id.iv_whatsapp);
        iv_whatsapp.setImageDrawable(getResources().getDrawable(theme.getWaitingRoomWhatsAppShare()));
        ImageView iv_share = waitingView.findViewById(R.id.iv_share);
        iv_share.setImageDrawable(getResources().getDrawable(theme.getWaitingRoomOtherShare()));
        LinearLayout adView = waitingView.findViewById(R.id.adView);
        adManager.loadBannerAd(adView);
        // The variant title and image are shown only when the client enables it, and stay hidden
        // otherwise.
        if (SelriVioSDK.getInstance().getClient().showGameVariant()) {
            waitingView.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
            TextView tv_game_variant = waitingView.findViewById(R.id.tv_game_variant);
            tv_game_variant.setText(SelriVioSDK.getInstance().getClientCallback().gameVariantTitle(gameVariant));
            waitingView.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
            ImageView gv = waitingView.findViewById(R.id.iv_game_variant);
            gv.setImageDrawable(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().gameVariantImage(gameVariant)));
        }
        waitingView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveRoom(true);
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "RoomClosed", "InviteFriends", "RoomClosed", "RoomClosed");
            }
        });
        // Added on top of whatever is already in the container, including the list view, which
        // stays underneath.
        rootView.addView(waitingView);
        return waitingView;
    }

    /**
     * Non-null exactly while the search overlay is shown. onBackPressed, the search callbacks and
     * hidePlayerSearchView all test it to see whether the overlay is still open.
     */
    private View searchView;
    private void showPlayerSearchView() {
        // Inflates and themes the search overlay, then wires close, the search button and the text
        // watcher. No search runs until the button is pressed with at least 3 characters.
        searchView =  getLayoutInflater().inflate(R.layout.friends_search_view, rootView, false);
        rootView.addView(searchView);
        ProgressBar searchLoader = searchView.findViewById(R.id.pb_search_loading);
        searchLoader.getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getListContainerNoteTextColor()), PorterDuff.Mode.SRC_IN);
        View mainView  = searchView.findViewById(R.id.cl_search_view);
        mainView.setBackground(getResources().getDrawable(theme.getScreenBG()));
        View toolbar  = searchView.findViewById(R.id.cl_search_top);
        toolbar.setBackground(getResources().getDrawable(theme.getToolbarBGSmall()));
        EditText searchInput = searchView.findViewById(R.id.et_search);
        searchInput.setBackground(getResources().getDrawable(theme.getPopupInputBG()));
        searchView.findViewById(R.id.searchContainerBG).setBackground(getResources().getDrawable(theme.getListContainerBG()));

        TextView tv_search_heading = searchView.findViewById(R.id.tv_search_heading);
        tv_search_heading.setTypeface(theme.getFontTypeface());
        tv_search_heading.setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));
        ImageView iv_close_search = searchView.findViewById(R.id.iv_close_search);
        iv_close_search.setImageDrawable(getResources().getDrawable(theme.getBtnClose()));
        EditText etSearch = searchView.findViewById(R.id.et_search);
        etSearch.setTextColor(getResources().getColor(theme.getPopupInputTextColor()));
        etSearch.setHintTextColor(getResources().getColor(theme.getPopupInputHintColor()));
        etSearch.setTypeface(theme.getFontTypeface());
        etSearch.setHighlightColor(getResources().getColor(theme.getPopupInputTextColor()));
        // setTextCursorDrawable exists only from API level 29, so older devices keep the default
        // cursor.
        if(Build.VERSION.SDK_INT >=29){
            etSearch.setTextCursorDrawable(getResources().getDrawable(theme.getPopupInputCursorDrawable()));
        }
        TextView tvSearchAction = searchView.findViewById(R.id.tv_search_action);
        tvSearchAction.setTextColor(getResources().getColor(theme.getPrimaryButtonTextColor()));
        // Starts with the disabled style because the field starts empty. The watcher below
        // switches it to the primary style at 3 characters.
        tvSearchAction.setBackground(getResources().getDrawable(theme.getDisabledButtonBG()));
        RecyclerView rvSearchList = searchView.findViewById(R.id.rv_search_result);

        rvSearchList.setLayoutManager(new LinearLayoutManager(this));
        searchView.findViewById(R.id.iv_close_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "SearchNewPlayerClosed", "InviteFriends", "Closed", "Closed");
                if (etSearch != null) {
                    hideKeyBoard(etSearch);
                }
                hidePlayerSearchView();
            }
        });
        searchView.findViewById(R.id.tv_search_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etSearch != null) {
                    hideKeyBoard(etSearch);
                    String searchString = etSearch.getText().toString().toLowerCase();
                    // The same 3-character minimum as the watcher. For example, "ab" shows the
                    // error toast and "abc" runs a search. The text is lower-cased first, so "ABC"
                    // searches for "abc".
                    if (SDKUiUtils.isEmpty(searchString) || searchString.length() < 3) {
                        Toast.makeText(FriendsActivity.this, R.string.sdk_search_error, Toast.LENGTH_LONG).show();
                    } else {
                        SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "SearchPlayerIDClicked", "InviteFriends", "SearchPlayerIDClicked", "SearchPlayerIDClicked");
                        searchPlayers(searchString);
                    }
                }
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An edit event can arrive after the overlay has been closed and the field set to
                // null, so the method stops rather than look up views on null.
                if (searchView == null) {
                    return;
                }
                if (s != null && s.length() >= 3) {
                    ((TextView)searchView.findViewById(R.id.tv_search_action)).setBackground(getResources().getDrawable(theme.getPrimaryButtonBG()));
                } else {
                    ((TextView)searchView.findViewById(R.id.tv_search_action)).setBackground(getResources().getDrawable(theme.getDisabledButtonBG()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void searchPlayers(String searchString) {
        // Stored before the null check, so the query is remembered even if the overlay has already
        // closed.
        currentSearchString = searchString;
        if (searchView == null) {
            return;
        }
        if (!searchString.isEmpty()) {
            // Hides the search button and shows the spinner until the query completes, so the
            // button cannot be pressed twice at once.
            hideKeyBoard((EditText) searchView.findViewById(R.id.et_search));
            searchView.findViewById(R.id.tv_search_action).setVisibility(View.INVISIBLE);
            searchView.findViewById(R.id.pb_search_loading).setVisibility(View.VISIBLE);
            // A Firestore prefix search: results are ordered by searchKey and limited to the range
            // from the text to the text followed by the high private-use character. For example,
            // "abc" matches keys "abc" and "abcde" but not "abd". The page size comes from remote
            // config.
            SDKRemoteDatabaseHelper
                    .playersTable()
                    .orderBy("searchKey")
                    .startAt(currentSearchString)
                    .endAt(currentSearchString + "\uf8ff").
                    limit(SDKRemoteConfigHelper.searchPageSize())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    // A failed or empty query still yields an empty list, so the previous results
                    // are cleared rather than left on screen.
                    List<PlayerInfo> searchPlayerList = new ArrayList<>();
                    if (task.isSuccessful()) {
                        QuerySnapshot document = task.getResult();
                        if (document != null && !document.isEmpty()) {
                            List<DocumentSnapshot> docs = document.getDocuments();
                            for (DocumentSnapshot doc: docs) {
                                User user = doc.toObject(User.class);
                                // Drops documents with no uid, the local player, and players whose
                                // sdkVersion is below 4.
                                if (user != null && user.getUid() != null && !user.getUid().equals(FriendsActivity.this.user.getUid()) && user.getSdkVersion() >= 4) {
                                    searchPlayerList.add(user.buildPlayer());
                                }
                            }
                        }
                    }
                    // The overlay may have been closed while the query ran. In that case the
                    // results are discarded.
                    if (searchView != null) {
                        searchView.findViewById(R.id.tv_search_action).setVisibility(View.VISIBLE);
                        searchView.findViewById(R.id.pb_search_loading).setVisibility(View.INVISIBLE);
                        FriendsActivity.this.updatePlayerSearchList(searchPlayerList);
                    }
                }
            });
        } else {
            // Reached only when the text is empty. It clears the results without querying, and the
            // button's 3-character check keeps this path from being taken by the buttons above.
            hideKeyBoard((EditText) searchView.findViewById(R.id.et_search));
            FriendsActivity.this.updatePlayerSearchList(new ArrayList<>());
        }
    }

    private void updatePlayerSearchList(List<PlayerInfo> playerList) {
        // The first result set creates the adapter and binds it to this overlay's recycler. Later
        // searches only swap the list and refresh it.
        if (playerSearchAdapter == null) {
            playerSearchAdapter = new PlayerSearchAdapter(this, playerList, theme, new FriendsActivity.PlayerSearchActionCallback() {
                @Override
                public void play(PlayerInfo playerInfo) {
                    // Choosing a search result adds that player as a friend, closes the overlay,
                    // and sends an invitation with the current firstTurn, skipping the turn popup.
                    FriendsActivity.this.addToFriends(playerInfo);
                    SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "InviteNewFriend", "InviteFriends", "Send", "Send");
                    hidePlayerSearchView();
                    onOpponentSelect(playerInfo, FriendsActivity.this.mPlayerInfo);
                }

                @Override
                public void loaded() {

                }
            });
            ((RecyclerView) searchView.findViewById(R.id.rv_search_result)).setAdapter(playerSearchAdapter);
        } else {
            playerSearchAdapter.setSearchList(playerList);
            playerSearchAdapter.notifyDataSetChanged();
        }
    }

    private void hidePlayerSearchView() {
        if (searchView != null) {
            rootView.removeView(searchView);
            // Both the view and the adapter are cleared, so the next overlay gets a fresh adapter
            // bound to its own new RecyclerView instead of the detached one.
            searchView = null;
            playerSearchAdapter = null;
        }
    }

    private PlayerSearchAdapter playerSearchAdapter;
    /**
     * Lets the search adapter report a "play" choice for a row. loaded is a second hook that this
     * activity leaves empty.
     */
    public interface PlayerSearchActionCallback {
        void play(PlayerInfo playerInfo);
        void loaded();
    }

    private void hideKeyBoard(EditText etSearch) {
        // Any exception while hiding the keyboard is logged and ignored, so a failed hide never
        // blocks the search or close action.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(FriendsActivity.class.getSimpleName(), e);
        }
    }

    private void showSelectFirstTurnPopup(PlayerInfo opponent, PlayerInfo me) {
        // When the client disables the popup, the turn is forced to random (-1) and the invitation
        // starts at once.
        if (!SelriVioSDK.getInstance().getClient().canShowFirstTurnPopup()) {
            this.firstTurn = -1;
            onOpponentSelect(opponent, me);
        } else {
            SDKAnalyticsCommon.sendCustomEvent(this, "SVSelectTurnView", "SVSelectTurnView", "SVSelectTurnView", "SVSelectTurnView");
            View selectTurnPopup = getLayoutInflater().inflate(R.layout.select_first_turn_popup, rootView, false);
            View popupRoot = selectTurnPopup.findViewById(R.id.clSelectTurnPopup);
            popupRoot.setBackground(getResources().getDrawable(theme.getPopupBG()));
            View popupContentRoot = selectTurnPopup.findViewById(R.id.bgSelectTurnPopup);
            popupContentRoot.setBackground(getResources().getDrawable(theme.getPopupFG()));
            TextView tvSelectTurn = selectTurnPopup.findViewById(R.id.tvSelectTurn);
            tvSelectTurn.setTextColor(getResources().getColor(theme.getPopupPrimaryTextColor()));
            tvSelectTurn.setTypeface(theme.getFontTypeface());
            TextView tvYou = selectTurnPopup.findViewById(R.id.tvYou);
            tvYou.setTextColor(getResources().getColor(theme.getPopupPrimaryTextColor()));
            tvYou.setTypeface(theme.getFontTypeface());
            TextView tvRandom = selectTurnPopup.findViewById(R.id.tvRandom);
            tvRandom.setTextColor(getResources().getColor(theme.getPopupPrimaryTextColor()));
            tvRandom.setTypeface(theme.getFontTypeface());
            TextView tvOpponent = selectTurnPopup.findViewById(R.id.tvOpponent);
            tvOpponent.setTextColor(getResources().getColor(theme.getPopupPrimaryTextColor()));
            tvOpponent.setTypeface(theme.getFontTypeface());
            tvOpponent.setText(opponent.getPlayerName());
            if (SDKUiUtils.isNotEmpty(opponent.getFbImgUrl())) {
                SDKNetworkHelper.loadImage(opponent.getFbImgUrl(), (ImageView) selectTurnPopup.findViewById(R.id.ivOpponent), R.drawable.user);
            } else {
                SDKUiUtils.loadPlayerImage((ImageView) selectTurnPopup.findViewById(R.id.ivOpponent), this, opponent, theme.getIconBGColor());
            }
            SDKUiUtils.loadPlayerImage((ImageView) selectTurnPopup.findViewById(R.id.ivYou), this, me, theme.getIconBGColor());
            ImageView btnRemove = selectTurnPopup.findViewById(R.id.iv_remove);
            btnRemove.setImageDrawable(getResources().getDrawable(theme.getBtnClose()));
            TextView tvSelectTurnCta = selectTurnPopup.findViewById(R.id.tvSelectTurnCta);
            tvSelectTurnCta.setBackground(getResources().getDrawable(theme.getPopupBtnBG()));
            tvSelectTurnCta.setTextColor(getResources().getColor(theme.getPopupBtnTextColor()));
            tvSelectTurnCta.setTypeface(theme.getFontTypeface());
            // The random option starts out marked, and each card click below marks one option,
            // hides the other two, and stores its value in firstTurn.
            selectTurnPopup.findViewById(R.id.randomSelected).setVisibility(View.VISIBLE);
            selectTurnPopup.findViewById(R.id.ivRandomSelected).setVisibility(View.VISIBLE);
            selectTurnPopup.findViewById(R.id.tvSelectTurnCta).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "SelectFirstTurnNextClicked", "SelectFirstTurnNextClicked", "FirstTurn_" + firstTurn, "FirstTurn_" + firstTurn);
                    selectTurnPopup.setVisibility(View.GONE);
                    rootView.removeView(selectTurnPopup);
                    // The popup is removed before the waiting room is shown, so the two are never
                    // stacked. The value stored by the last card click is used.
                    onOpponentSelect(opponent, me);
                }
            });
            selectTurnPopup.findViewById(R.id.clYou).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTurnPopup.findViewById(R.id.youSelected).setVisibility(View.VISIBLE);
                    selectTurnPopup.findViewById(R.id.ivYouSelected).setVisibility(View.VISIBLE);
                    selectTurnPopup.findViewById(R.id.randomSelected).setVisibility(View.INVISIBLE);
                    selectTurnPopup.findViewById(R.id.ivRandomSelected).setVisibility(View.INVISIBLE);
                    selectTurnPopup.findViewById(R.id.opponentSelected).setVisibility(View.INVISIBLE);
                    selectTurnPopup.findViewById(R.id.ivOpponentSelected).setVisibility(View.INVISIBLE);
                    firstTurn = 1;
                }
            });
            selectTurnPopup.findViewById(R.id.clRandom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTurnPopup.findViewById(R.id.youSelected).setVisibility(View.INVISIBLE);
                    selectTurnPopup.findViewById(R.id.ivYouSelected).setVisibility(View.INVISIBLE);
                    selectTurnPopup.findViewById(R.id.randomSelected).setVisibility(View.VISIBLE);
                    selectTurnPopup.findViewById(R.id.ivRandomSelected).setVisibility(View.VISIBLE);
                    selectTurnPopup.findViewById(R.id.opponentSelected).setVisibility(View.INVISIBLE);
                    selectTurnPopup.findViewById(R.id.ivOpponentSelected).setVisibility(View.INVISIBLE);
                    firstTurn = -1;
                }
            });
            selectTurnPopup.findViewById(R.id.clOpponent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTurnPopup.findViewById(R.id.youSelected).setVisibility(View.INVISIBLE);
                    selectTurnPopup.findViewById(R.id.ivYouSelected).setVisibility(View.INVISIBLE);
                    selectTurnPopup.findViewById(R.id.randomSelected).setVisibility(View.INVISIBLE);
                    selectTurnPopup.findViewById(R.id.ivRandomSelected).setVisibility(View.INVISIBLE);
                    selectTurnPopup.findViewById(R.id.opponentSelected).setVisibility(View.VISIBLE);
                    selectTurnPopup.findViewById(R.id.ivOpponentSelected).setVisibility(View.VISIBLE);
                    firstTurn = 2;
                }
            });
            selectTurnPopup.findViewById(R.id.iv_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses with an animation and only then removes the view. The turn choice
                    // resets to random and no invitation is sent.
                    SDKUiUtils.hidePopupView((ViewGroup) selectTurnPopup, selectTurnPopup.findViewById(R.id.clSelectTurnPopupRoot), new CommonCallback() {
                        @Override
                        public void call() {
                            selectTurnPopup.setVisibility(View.GONE);
                            rootView.removeView(selectTurnPopup);
                            firstTurn = -1;
                        }
                    });
                }
            });
            rootView.addView(selectTurnPopup);
            // Animated after the add, because the view has to be attached before its show
            // animation can run.
            SDKUiUtils.animatePopupShow(selectTurnPopup.findViewById(R.id.clSelectTurnPopupRoot));
        }
    }

    private void createSharedRoom() {
        // Builds the waiting room for an open room that anyone holding its code can join. The
        // share card stays hidden and a touch-blocking loader stays on top until the room id
        // exists, and only then does createRoom start.
        View waitingView = showWaitingRoomView();

        View loaderView = getLayoutInflater().inflate(R.layout.signin_loader_view, rootView, false);
        ProgressBar searchLoader = loaderView.findViewById(R.id.pb_loading);
        searchLoader.getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getPrimaryLoaderColor()), PorterDuff.Mode.SRC_IN);
        loaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        sharingRoomCreator = new SharableRoomCreator(gameVariant, mPlayerInfo,  new SharableRoomCreatorCallback() {
            @Override
            public void onFail() {
                FriendsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FriendsActivity.this, R.string.sdk_invitation_declined, Toast.LENGTH_LONG).show();
                    }
                });
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "CreateRoomFailed", "InviteFriends", "Failed", "Failed");
                leaveRoom(true);
            }

            @Override
            public void roomExpired() {
                FriendsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FriendsActivity.this, R.string.sdk_invitation_expired, Toast.LENGTH_LONG).show();
                    }
                });
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "CreateRoomExpired", "InviteFriends", "Expired", "Expired");
                leaveRoom(true);
            }

            @Override
            public void opponentJoined(MatchRoom matchRoom) {
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "CreateRoomJoined", "InviteFriends", "Joined", "Joined");
                ((MatchMakingLoaderView) waitingView.findViewById(R.id.iv_player_two)).onMatchFound(matchRoom.getJoinerPlayerInfo().getImgUri());
                // Waits 1500 ms after the match animation on the second player card before
                // returning the result, so the animation can be seen.
                waitingView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FriendsActivity.this.onMatchFound(matchRoom);
                    }
                }, 1500);
            }

            @Override
            public void opponentOldApp(MatchRoom matchRoom) {
                String message = matchRoom.getJoinerPlayerInfo().getPlayerName() + " " + getResources().getString(R.string.opponent_sdk_version_not_supported_prefix);
                Toast.makeText(FriendsActivity.this, message, Toast.LENGTH_LONG).show();
                leaveRoom(true);
            }

            @Override
            public void opponentRequested(PlayerInfo playerInfo) {
                // Once someone asks to join, the share card is hidden and the second card shows
                // their name with the connecting status.
                waitingView.findViewById(R.id.cl_share).setVisibility(View.INVISIBLE);
                TextView player2Name = waitingView.findViewById(R.id.tv_player_two);
                player2Name.setText(playerInfo.getPlayerName());
                TextView player2Status = waitingView.findViewById(R.id.tv_status_two);
                player2Status.setText(R.string.sdk_connecting_text);
            }

            @Override
            public void onRoomIdGenerateSuccess(String roomId) {
                waitingView.findViewById(R.id.cl_share).setVisibility(View.VISIBLE);
                TextView tvPlayerHeading = waitingView.findViewById(R.id.tv_share_room);
                // The heading becomes the room-code heading with the id appended, and removing the
                // loader unblocks the screen.
                tvPlayerHeading.setText(getString(R.string.private_room_heading_with_room_code) + roomId);
                loaderView.setVisibility(View.GONE);
                rootView.removeView(loaderView);
            }

            @Override
            public void onRoomIdGenerateFailed() {
                // Without a room id there is nothing to share, so the activity exits with code
                // 102.
                FriendsActivity.this.onFail();
            }
        });

        TextView player1Name = waitingView.findViewById(R.id.tv_player);
        player1Name.setText(user.getPlayerName());

        ImageView player1 = waitingView.findViewById(R.id.iv_player);
        SDKUiUtils.loadUserImage(player1, this, user);

        TextView player2Name = waitingView.findViewById(R.id.tv_player_two);
        player2Name.setText(getString(R.string.sdk_player_2));

        TextView player2Status = waitingView.findViewById(R.id.tv_status_two);
        player2Status.setText(getString(R.string.sdk_waiting));

        TextView tvPlayerHeading = waitingView.findViewById(R.id.tv_share_room);
        tvPlayerHeading.setText(getString(R.string.private_room_heading));
        waitingView.findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time from sharingRoomCreator, so the URL and the room id appended
                // at the end are the ones generated after createRoom. This text has no opponent
                // name, unlike the invitation text.
                String text = getString(R.string.sdk_share_text) + SelriVioSDK.getInstance().getClient().roomShareText(gameVariant) + getString(R.string.sdk_join_room) + sharingRoomCreator.roomShareUrl() + "\n\n" + SelriVioSDK.getInstance().getClient().createRoomNoteText(gameVariant) + " " + sharingRoomCreator.roomId();
                shareRoomOnOtherChannels(text);
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "RoomShared", "InviteFriends", "Normal", "Normal_share");
            }
        });

        waitingView.findViewById(R.id.iv_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = getString(R.string.sdk_share_text) + SelriVioSDK.getInstance().getClient().roomShareText(gameVariant) + getString(R.string.sdk_join_room) + sharingRoomCreator.roomShareUrl() + "\n\n" + SelriVioSDK.getInstance().getClient().createRoomNoteText(gameVariant) + " " + sharingRoomCreator.roomId();
                shareOnWhatsApp(text);
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "RoomShared", "InviteFriends", "Whatsapp", "Whatsapp_share");
            }
        });
        // Kept invisible until onRoomIdGenerateSuccess, so the share buttons cannot be pressed
        // before there is a room id to send.
        waitingView.findViewById(R.id.cl_share).setVisibility(View.INVISIBLE);
        rootView.addView(loaderView);
        // Called after every view and listener is in place, because its callbacks update the
        // waiting view and the loader.
        sharingRoomCreator.createRoom();
    }

    private void shareOnWhatsApp(String text) {
        // The share intent is bound to one fixed app package. If that app is missing,
        // startActivity throws ActivityNotFoundException, which shows the not-installed toast. Any
        // other exception is dropped silently.
        Intent whatsappIntent = null;
        try {
            whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(whatsappIntent);
        } catch (Exception exception) {
            if(exception instanceof ActivityNotFoundException) {
                Toast.makeText(this,getResources().getString(R.string.sdk_whatsapp_not_installed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showFriendsListView() {
        // Re-reads the user here because the sign-in path reaches this method without onCreate
        // having loaded it.
        user = SelriVioSDK.getInstance().getUser();
        rootView = rootView();
        friendsListView = getLayoutInflater().inflate(R.layout.friends_list_room_view, rootView, false);
        friendsListView.findViewById(R.id.cl_friends_view).setBackground(getResources().getDrawable(theme.getScreenBG()));
        friendsListView.findViewById(R.id.clFriendsToolbar).setBackground(getResources().getDrawable(theme.getToolbarBGSmall()));
        ((ImageView) friendsListView.findViewById(R.id.iv_close)).setImageDrawable(getResources().getDrawable(theme.getBtnClose()));
        ((TextView)friendsListView.findViewById(R.id.tv_game_variant)).setTypeface(theme.getFontTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_game_variant)).setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));
        ((TextView) friendsListView.findViewById(R.id.tv_player)).setTypeface(theme.getFontTypeface());
        ((TextView) friendsListView.findViewById(R.id.tv_player)).setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));
        ((TextView) friendsListView.findViewById(R.id.tv_player_hint)).setTypeface(theme.getFontTypeface());
        ((TextView) friendsListView.findViewById(R.id.tv_player_hint)).setTextColor(getResources().getColor(theme.getToolbarTitleSecondaryColor()));
        ((TextView) friendsListView.findViewById(R.id.tv_create_room_action)).setTypeface(theme.getFontTypeface());
        ((TextView) friendsListView.findViewById(R.id.tv_create_room_action)).setTextColor(getResources().getColor(theme.getPrimaryButtonTextColor()));
        ((TextView) friendsListView.findViewById(R.id.tv_create_room_action)).setBackground(getResources().getDrawable(theme.getPrimaryButtonBG()));
        ((TextView) friendsListView.findViewById(R.id.tv_join_room_action)).setTypeface(theme.getFontTypeface());
        ((TextView) friendsListView.findViewById(R.id.tv_join_room_action)).setTextColor(getResources().getColor(theme.getPrimaryButtonTextColor()));
        friendsListView.findViewById(R.id.tv_join_room_action).setBackground(getResources().getDrawable(theme.getPrimaryButtonBG()));
        friendsListView.findViewById(R.id.friendsContainerBG).setBackground(getResources().getDrawable(theme.getListContainerBG()));
        // Loads the initial tab before the tab click handlers are wired. The default of 1 from
        // onCreate opens recent players.
        loadSelectedTabView(friendsListView, defaultTab);

        // The FB tab is shown only when both FB login and FB friends are enabled. INVISIBLE keeps
        // its space in the row, so the other tabs do not shift.
        if (SelriVioSDK.getInstance().getClient().isFBLoginEnabled() && SelriVioSDK.getInstance().getClient().canShowFBFriends()) {
            friendsListView.findViewById(R.id.clFbFriendsTab).setVisibility(View.VISIBLE);
        } else {
            friendsListView.findViewById(R.id.clFbFriendsTab).setVisibility(View.INVISIBLE);
        }

        ((TextView)friendsListView.findViewById(R.id.tvGameFriendsTab)).setTypeface(theme.getFontTypeface());
        ((TextView)friendsListView.findViewById(R.id.tvFbFriendsTab)).setTypeface(theme.getFontTypeface());
        ((TextView)friendsListView.findViewById(R.id.tvRecentPlayersTab)).setTypeface(theme.getFontTypeface());
        friendsListView.findViewById(R.id.clGameFriendsTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "SV_GameFriends", "SV_GameFriends", "SV_GameFriends", "SV_GameFriends");
                loadSelectedTabView(friendsListView, 0);
            }
        });
        friendsListView.findViewById(R.id.clRecentPlayersTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "SV_RecentPlayers", "SV_RecentPlayers", "SV_RecentPlayers", "SV_RecentPlayers");
                loadSelectedTabView(friendsListView, 1);
            }
        });
        friendsListView.findViewById(R.id.clFbFriendsTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "SV_FBFriends", "SV_FBFriends", "SV_FBFriends", "SV_FBFriends");
                loadSelectedTabView(friendsListView, 2);
            }
        });
        TextView player1Name = friendsListView.findViewById(R.id.tv_player);
        player1Name.setText(user.getPlayerName());
        LinearLayout adView = friendsListView.findViewById(R.id.adView);
        adManager.loadBannerAd(adView);
        friendsListView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "InviteFriendsClosed", "InviteFriends", "Closed", "Closed");
                leaveRoom(true);
            }
        });
        if (SelriVioSDK.getInstance().getClient().showGameVariant()) {
            friendsListView.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
            TextView tv_game_variant = friendsListView.findViewById(R.id.tv_game_variant);
            tv_game_variant.setText(SelriVioSDK.getInstance().getClientCallback().gameVariantTitle(gameVariant));
            friendsListView.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
            ImageView gv = friendsListView.findViewById(R.id.iv_game_variant);
            gv.setImageDrawable(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().gameVariantImage(gameVariant)));
        }
        friendsListView.findViewById(R.id.tv_create_room_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createSharedRoom();
                SDKAnalyticsCommon.sendCustomEvent(FriendsActivity.this, "CreateRoomClicked", "CreateRoomClicked", "CreateRoomClicked", "CreateRoomClicked");
            }
        });
        friendsListView.findViewById(R.id.tv_join_room_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the join-by-code screen with request code 9013, and onActivityResult
                // forwards its successful result.
                startActivityForResult(SelriVioSDK.getInstance().multiplayerClient(FriendsActivity.this).getJoinRoomIntent(9013), 9013);
            }
        });
        rootView.addView(friendsListView);
        // Loaded after the list is shown. It is the "me" that onPlayerSelected and the search flow
        // pass on, so invitations assume this method has already run.
        mPlayerInfo = SelriVioSDK.getInstance().userClient(this).getPlayerInfo(gameVariant);
        SDKUiUtils.loadPlayerImage((ImageView) friendsListView.findViewById(R.id.iv_player), this, mPlayerInfo, theme.getIconBGColor());
    }

    private void loadSelectedTabView(View view, int selectedTab) {
        FriendsFragment fragment;
        TextView tvGameFriendsTab = view.findViewById(R.id.tvGameFriendsTab);
        ImageView bgGameFriendsTab = view.findViewById(R.id.bgGameFriendsTab);
        TextView tvFbFriendsTab = view.findViewById(R.id.tvFbFriendsTab);
        ImageView bgFbFriendsTab = view.findViewById(R.id.bgFbFriendsTab);
        TextView tvRecentPlayersTab = view.findViewById(R.id.tvRecentPlayersTab);
        ImageView bgRecentPlayersTab = view.findViewById(R.id.bgRecentPlayersTab);
        // Styles the chosen tab as selected and the other two as disabled, and builds a new
        // fragment each time, even when the same tab is tapped again.
        if (selectedTab == 0) {
            fragment = GameFriendsFragment.newInstance();
            tvGameFriendsTab.setTextColor(getResources().getColor(theme.getTabSelectedTextColor()));
            bgGameFriendsTab.setImageDrawable(getResources().getDrawable(theme.getTabSelectedBG()));
            tvFbFriendsTab.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
            bgFbFriendsTab.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));
            tvRecentPlayersTab.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
            bgRecentPlayersTab.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));
        } else if (selectedTab == 1) {
            fragment = RecentPlayersFragment.newInstance();
            tvGameFriendsTab.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
            bgGameFriendsTab.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));
            tvFbFriendsTab.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
            bgFbFriendsTab.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));
            tvRecentPlayersTab.setTextColor(getResources().getColor(theme.getTabSelectedTextColor()));
            bgRecentPlayersTab.setImageDrawable(getResources().getDrawable(theme.getTabSelectedBG()));
        } else {
            fragment = FacebookFriendsFragment.newInstance();
            tvGameFriendsTab.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
            bgGameFriendsTab.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));
            tvFbFriendsTab.setTextColor(getResources().getColor(theme.getTabSelectedTextColor()));
            bgFbFriendsTab.setImageDrawable(getResources().getDrawable(theme.getTabSelectedBG()));
            tvRecentPlayersTab.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
            bgRecentPlayersTab.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));
        }
        // No transaction is started once the activity is finishing.
        if (!isFinishing()) {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (currentFragment == null) {
                    // The first fragment is added to the empty container, and later ones replace
                    // it.
                    transaction.add(R.id.fl_friends_container, fragment);
                } else {
                    transaction.replace(R.id.fl_friends_container, fragment);
                }
                // Updated before commit, so currentFragment names the new fragment even if commit
                // throws.
                currentFragment = fragment;
                transaction.commit();
            } catch (IllegalStateException e) {
                SDKLoggingHelper.logException(FriendsActivity.class.getSimpleName(), e);
            }
        }
    }

    //endregion Implementation

}
