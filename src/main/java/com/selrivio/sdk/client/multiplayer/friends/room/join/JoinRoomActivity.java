/*
 * Lets a signed-in player join another player's multiplayer match room and returns the match
 * details to the caller. onCreate, or onSignInSuccess after a sign-in popup, reads the room id and
 * request code extras and picks a path: a known id goes straight to joinSharedRoom or
 * joinInvitationRoom, while a missing id with request code 9013 first shows an id entry popup.
 * Each join path shows a loader and reads the room once from the Firebase Realtime Database. If
 * the room is still open and not owned by the current user, it is handed to a joiner object and a
 * waiting room is shown. The joiner callbacks either finish with RESULT_OK and match extras, or go
 * through leaveRoom, which finishes with result code 102.
 */
package com.selrivio.sdk.client.multiplayer.friends.room.join;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.client.multiplayer.MultiPlayerDataCache;
import com.selrivio.sdk.client.multiplayer.friends.room.join.invitation.InvitationRoomJoiner;
import com.selrivio.sdk.client.multiplayer.friends.room.join.invitation.InvitationRoomJoinerCallback;
import com.selrivio.sdk.client.multiplayer.friends.room.join.sharedroom.SharedRoomJoiner;
import com.selrivio.sdk.client.multiplayer.friends.room.join.sharedroom.SharedRoomJoinerCallback;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Relies on SDKActivity for theme, adManager, rootView, validate and the sign-in popup. The joiner
 * fields stay null until a fetched room passes its checks, so leaveRoom can be called at any
 * point.
 */
public class JoinRoomActivity extends SDKActivity {
    /**
     * Intent extra keys read in onCreate and onSignInSuccess. A caller supplies the room id, the
     * request code that picks shared or invitation joining, and, for invitations, the game
     * variant, which falls back to the client's default variant.
     */
    public static final String EXTRA_MATCH_ROOM_ID = "room_id";
    public static final String EXTRA_REQUEST_CODE = "request_code";
    public static final String EXTRA_GAME_VARIANT = "game_variant";
    /**
     * Room id being joined. It is filled from the intent extra or by the popup's text watcher as
     * the user types, and joinSharedRoom and joinInvitationRoom read it when they build the
     * database path.
     */
    private String enteredRoomId;
    /**
     * Signed-in user, set only once a fetched room passes the open checks. showWaitingRoomView
     * reads its name, so the waiting view must only be shown after that assignment.
     */
    private User user;
    /**
     * Player profile for the variant being joined. The invitation path resolves it before the
     * lookup from the intent's variant; the shared path resolves it after the lookup from the
     * room's own variant.
     */
    private PlayerInfo mPlayerInfo;
    /**
     * At most one of the two joiners is created per run. Both stay null until a room is accepted,
     * which lets leaveRoom skip them.
     */
    private SharedRoomJoiner sharedRoomJoiner;
    private InvitationRoomJoiner invitationRoomJoiner;
    private View waitingRoomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk);
        // Stops early if the base activity's validation fails; sign-in and joining are only
        // attempted after it passes.
        if (!validate())
            return;
        // Without a login the join is deferred: the sign-in popup is shown and onSignInSuccess
        // repeats the routing below.
        if (!GameServiceUtils.isLoggedIn(this)) {
            showSignInOptionPopup(Boolean.TRUE);
            return;
        }
        enteredRoomId = getIntent().getStringExtra(EXTRA_MATCH_ROOM_ID);
        if (SDKUiUtils.isNotEmpty(enteredRoomId)) {
            int resultCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, -1);
            // Request code 9013 selects the shared-room path. Any other value, including the -1
            // default for a missing extra, treats the id as an invitation room.
            if (resultCode == 9013) {
                joinSharedRoom();
            } else {
                joinInvitationRoom(getIntent().getIntExtra(EXTRA_GAME_VARIANT,
                        SelriVioSDK.getInstance().getClient().defaultGameVariant()));
            }
        } else {
            int resultCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, -1);
            // With no id, only request code 9013 gets the manual entry popup; any other request
            // code closes at once without setting a result here.
            if (resultCode == 9013) {
                showJoinerPopupView();
            } else {
                finish();
            }
        }
    }

    /**
     * Looks up the room under the current player's friends match room records for the given
     * variant and, if it is open, joins it as an invitation joiner. For example, with an id
     * present and no variant extra, the client's default variant is used both for the player info
     * and for the records path.
     */
    private void joinInvitationRoom(int gameVariant) {
        mPlayerInfo = SelriVioSDK.getInstance().userClient(this).getPlayerInfo(gameVariant);
        ViewGroup rootView = rootView();
        final View loaderView = getLayoutInflater().inflate(R.layout.signin_loader_view, rootView, false);
        ProgressBar pbLoading = loaderView.findViewById(R.id.pb_loading);
        pbLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getPrimaryLoaderColor()),
                PorterDuff.Mode.SRC_IN);
        // Swallows touches so the screen beneath the loader stays inactive
        loaderView.setOnClickListener(view -> {
        });
        // The loader stays in place until the activity finishes. On success the waiting room view
        // is added after it and so is drawn above it.
        rootView.addView(loaderView);

        // A single-value read fetches the room once rather than subscribing to it. A cancelled
        // read is treated as a failure and finishes through leaveRoom.
        SDKRemoteDatabaseHelper.friendsMatchRoomRecords(gameVariant, mPlayerInfo.getUid())
                .child(enteredRoomId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError error) {
                        onFail();
                    }

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            MatchRoom matchRoom = (MatchRoom) snapshot.getValue(MatchRoom.class);
                            // A room is joinable only when it deserialises and has neither a
                            // pending joiner nor a joined player. Any other case, such as a
                            // missing snapshot, is handled as expired.
                            if (matchRoom != null && matchRoom.getToBeJoiner() == null && matchRoom.getJoinerPlayerInfo() == null) {
                                user = SelriVioSDK.getInstance().getUser();
                                // Joining one's own room is refused by failing, which closes the
                                // activity with result code 102.
                                if (matchRoom.getOwnerPlayerInfo().getUid().equals(user.getUid())) {
                                    onFail();
                                } else {
                                    invitationRoomJoiner = new InvitationRoomJoiner(matchRoom.getGameVariant(), mPlayerInfo, new InvitationRoomJoinerCallback() {
                                        @Override
                                        public void onFail() {
                                            JoinRoomActivity.this.onFail();
                                        }

                                        @Override
                                        public void startGame(MatchRoom matchRoom) {
                                            // Stores the room in the shared cache before
                                            // returning, so code reading MultiPlayerDataCache
                                            // after this result sees the joined room. The extras
                                            // carry the room id, the opponent's variant, match
                                            // type 2 and the owner's uid as the opponent.
                                            MultiPlayerDataCache.getInstance().setCurrentMatchRoom(JoinRoomActivity.this, matchRoom);
                                            Intent intent = new Intent();
                                            intent.putExtra("match_room_id", matchRoom.getRoomId());
                                            intent.putExtra("match_game_variant", matchRoom.getOpponentGameVariant());
                                            intent.putExtra("match_type", 2);
                                            intent.putExtra("opponent_uid", matchRoom.getOwnerPlayerInfo().getUid());
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });

                                    // Joining starts before the waiting view is shown. Both user
                                    // and mPlayerInfo are already set at this point, and
                                    // showWaitingRoomView needs them.
                                    invitationRoomJoiner.joinRoom(matchRoom);
                                    showWaitingRoomView(matchRoom);
                                }
                            } else
                                roomExpired();
                        } else
                            roomExpired();
                    }
                });
    }

    /**
     * Looks up a shared room by enteredRoomId alone, without a game variant, and joins it with the
     * player profile for the room's own variant. The checks on the fetched room are the same as in
     * joinInvitationRoom.
     */
    private void joinSharedRoom() {

        ViewGroup rootView = rootView();
        final View loaderView = getLayoutInflater().inflate(R.layout.signin_loader_view, rootView, false);
        ProgressBar pbLoading = loaderView.findViewById(R.id.pb_loading);
        pbLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getPrimaryLoaderColor()),
                PorterDuff.Mode.SRC_IN);
        // Swallows touches so the screen beneath the loader stays inactive
        loaderView.setOnClickListener(view -> {
        });
        rootView.addView(loaderView);

        SDKRemoteDatabaseHelper.getSharedMatchRoomRef(enteredRoomId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError error) {
                        onFail();
                    }

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            MatchRoom matchRoom = (MatchRoom) snapshot.getValue(MatchRoom.class);
                            if (matchRoom != null && matchRoom.getToBeJoiner() == null && matchRoom.getJoinerPlayerInfo() == null) {
                                user = SelriVioSDK.getInstance().getUser();
                                if (matchRoom.getOwnerPlayerInfo().getUid().equals(user.getUid())) {
                                    onFail();
                                } else {
                                    // Resolved only here because the variant comes from the
                                    // fetched room, not from the intent.
                                    mPlayerInfo = SelriVioSDK.getInstance().userClient(JoinRoomActivity.this).getPlayerInfo(matchRoom.getGameVariant());
                                    sharedRoomJoiner = new SharedRoomJoiner(matchRoom, mPlayerInfo, new SharedRoomJoinerCallback() {
                                        @Override
                                        public void onFail() {
                                            JoinRoomActivity.this.onFail();
                                        }

                                        @Override
                                        public void declined() {
                                            onFail();
                                        }

                                        @Override
                                        public void startGame(MatchRoom matchRoom) {
                                            MultiPlayerDataCache.getInstance().setCurrentMatchRoom(JoinRoomActivity.this, matchRoom);

                                            Intent intent = new Intent();
                                            intent.putExtra("match_room_id", matchRoom.getRoomId());
                                            intent.putExtra("match_game_variant", matchRoom.getOpponentGameVariant());
                                            intent.putExtra("match_type", 2);
                                            intent.putExtra("opponent_uid", matchRoom.getOwnerPlayerInfo().getUid());
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                                    // Unlike the invitation joiner, which takes the room object,
                                    // this joiner is given the room id that was typed or passed
                                    // in.
                                    sharedRoomJoiner.joinRoom(enteredRoomId);
                                    showWaitingRoomView(matchRoom);
                                }
                            } else
                                roomExpired();
                        } else
                            roomExpired();
                    }
                });
    }

    /**
     * Tells whichever joiner was created to leave the room; both may be null when no room was
     * accepted. With finish true it sets result code 102 and closes. onDestroy passes false, so
     * after an earlier leaveRoom(true) this runs a second time without setting a result.
     */
    private void leaveRoom(boolean finish) {
        if (sharedRoomJoiner != null)
            sharedRoomJoiner.leaveRoom();
        if (invitationRoomJoiner != null)
            invitationRoomJoiner.leaveRoom();
        if (finish) {
            setResult(102);
            finish();
        }
    }

    /**
     * Failure and expiry end the same way: both leave the room and return result code 102 to the
     * caller.
     */
    private void onFail() {
        leaveRoom(true);
    }

    private void roomExpired() {
        leaveRoom(true);
    }

    /**
     * Shows a themed popup for typing a shared room id. The join button removes the popup and
     * calls joinSharedRoom; the close button finishes with result code 102.
     */
    private void showJoinerPopupView() {
        final ViewGroup rootView = rootView();
        SDKAnalyticsCommon.sendCustomEvent(this, "SharingRoomJoin", "SharingRoomJoin",
                "EnterRoomID", "EnterRoomID");
        final View joinRoomPopupView = getLayoutInflater().inflate(R.layout.join_room_popup, rootView, false);
        joinRoomPopupView.findViewById(R.id.clJoinRoomPopup).setBackground(getResources().getDrawable(theme.getPopupBG()));
        joinRoomPopupView.findViewById(R.id.bgJoinRoomPopup).setBackground(getResources().getDrawable(theme.getPopupFG()));

        ((TextView) joinRoomPopupView.findViewById(R.id.tv_enter_room_id)).setTextColor(getResources().getColor(theme.getPopupPrimaryTextColor()));
        ((TextView) joinRoomPopupView.findViewById(R.id.tv_enter_room_id)).setTypeface(theme.getFontTypeface());

        joinRoomPopupView.findViewById(R.id.bgEnterRoomId).setBackground(getResources().getDrawable(theme.getPopupInputBG()));
        ((EditText) joinRoomPopupView.findViewById(R.id.et_enter_room_id)).setTypeface(theme.getFontTypeface());
        ((EditText) joinRoomPopupView.findViewById(R.id.et_enter_room_id)).setTextColor(getResources().getColor(theme.getPopupInputTextColor()));
        ((EditText) joinRoomPopupView.findViewById(R.id.et_enter_room_id)).setHintTextColor(getResources().getColor(theme.getPopupInputHintColor()));
        ((EditText) joinRoomPopupView.findViewById(R.id.et_enter_room_id)).setHighlightColor(getResources().getColor(theme.getPopupInputTextColor()));
        // setTextCursorDrawable(Drawable) exists only from API 29, so older devices keep the
        // default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((EditText) joinRoomPopupView.findViewById(R.id.et_enter_room_id)).setTextCursorDrawable(getResources().getDrawable(theme.getPopupInputCursorDrawable()));
        }

        ((ImageView) joinRoomPopupView.findViewById(R.id.iv_remove)).setImageDrawable(
                getResources().getDrawable(theme.getBtnClose()));
        joinRoomPopupView.findViewById(R.id.tv_join_room_cta).setBackground(getResources().getDrawable(theme.getPopupBtnBG()));
        ((TextView) joinRoomPopupView.findViewById(R.id.tv_join_room_cta)).setTextColor(getResources().getColor(theme.getPopupBtnTextColor()));
        ((TextView) joinRoomPopupView.findViewById(R.id.tv_join_room_cta)).setTypeface(theme.getFontTypeface());

        EditText etRoomId = joinRoomPopupView.findViewById(R.id.et_enter_room_id);
        // Limits the room id to 8 characters by restoring the previous text on overflow
        etRoomId.addTextChangedListener(new TextWatcher() {
            // Saves the text before each edit, so onTextChanged has the last accepted value to
            // restore.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                enteredRoomId = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: with AB12CD34 shown, typing a ninth character gives a length of 9, so
                // the saved AB12CD34 is put back. The watcher is removed around setText so the
                // restore does not re-enter this method.
                if (charSequence.length() > 8) {
                    etRoomId.removeTextChangedListener(this);
                    etRoomId.setText(enteredRoomId);
                    etRoomId.addTextChangedListener(this);
                } else {
                    enteredRoomId = charSequence.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        joinRoomPopupView.findViewById(R.id.tv_join_room_cta).setOnClickListener(view -> {
            // The join button ignores taps until exactly 8 characters are entered. At that point
            // enteredRoomId holds the same text, because the watcher set it.
            if (etRoomId.getText().toString().length() == 8) {
                SDKAnalyticsCommon.sendCustomEvent(JoinRoomActivity.this, "SharingRoomJoin", "SharingRoomJoin",
                        "JoinClick", "JoinClick");
                joinRoomPopupView.setVisibility(View.GONE);
                rootView.removeView(joinRoomPopupView);
                joinSharedRoom();
            }
        });
        // Closing the popup passes SDKUiUtils a completion callback that sets result code 102 and
        // finishes.
        joinRoomPopupView.findViewById(R.id.iv_remove).setOnClickListener(view ->
                SDKUiUtils.hidePopupView((ViewGroup) joinRoomPopupView, joinRoomPopupView.findViewById(R.id.cJoinRoomPopupRoot),
                        () -> {
                            setResult(102);
                            finish();
                        }));
        rootView.addView(joinRoomPopupView);
        SDKUiUtils.animatePopupShow(joinRoomPopupView.findViewById(R.id.cJoinRoomPopupRoot));
    }

    /**
     * Builds the themed waiting room screen, showing the local user against the room owner. It
     * reads the user and mPlayerInfo fields, so it must run after a room has been accepted.
     */
    private void showWaitingRoomView(MatchRoom matchRoom) {
        final ViewGroup rootView = rootView();
        waitingRoomView = getLayoutInflater().inflate(R.layout.invite_waiting_room, rootView, false);
        waitingRoomView.findViewById(R.id.clWaitingRoom).setBackground(getResources().getDrawable(theme.getScreenBG()));
        waitingRoomView.findViewById(R.id.cl_top).setBackground(getResources().getDrawable(theme.getToolbarBGSmall()));
        ((ImageView) waitingRoomView.findViewById(R.id.iv_close))
                .setImageDrawable(getResources().getDrawable(theme.getBtnClose()));
        ((TextView) waitingRoomView.findViewById(R.id.tv_connecting)).setTypeface(theme.getFontTypeface());
        ((TextView) waitingRoomView.findViewById(R.id.tv_connecting)).setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));

        ((TextView) waitingRoomView.findViewById(R.id.tv_game_variant)).setTypeface(theme.getFontTypeface());
        ((TextView) waitingRoomView.findViewById(R.id.tv_game_variant)).setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));

        waitingRoomView.findViewById(R.id.clPlayerOne).setBackground(getResources().getDrawable(theme.getWaitingRoomPrimaryCardBG()));
        ((TextView) waitingRoomView.findViewById(R.id.tv_player)).setTypeface(theme.getFontTypeface());
        ((TextView) waitingRoomView.findViewById(R.id.tv_player)).setTextColor(getResources().getColor(theme.getWaitingRoomPrimaryCardTextColor()));

        ((TextView) waitingRoomView.findViewById(R.id.tv_vs)).setTypeface(theme.getFontTypeface());
        ((TextView) waitingRoomView.findViewById(R.id.tv_vs)).setTextColor(getResources().getColor(theme.getWaitingRoomCircleVSTextColor()));

        waitingRoomView.findViewById(R.id.clPlayerTwo).setBackground(getResources().getDrawable(theme.getWaitingRoomPrimaryCardBG()));
        ((TextView) waitingRoomView.findViewById(R.id.tv_player_two)).setTypeface(theme.getFontTypeface());
        ((TextView) waitingRoomView.findViewById(R.id.tv_player_two)).setTextColor(getResources().getColor(theme.getWaitingRoomPrimaryCardTextColor()));
        ((TextView) waitingRoomView.findViewById(R.id.tv_status_two)).setTypeface(theme.getFontTypeface());
        ((TextView) waitingRoomView.findViewById(R.id.tv_status_two)).setTextColor(getResources().getColor(theme.getWaitingRoomPrimaryCardSecondaryTextColor()));

        waitingRoomView.findViewById(R.id.cl_share).setBackground(getResources().getDrawable(theme.getWaitingRoomShareCardBG()));
        ((TextView) waitingRoomView.findViewById(R.id.tv_share_room)).setTypeface(theme.getFontTypeface());
        ((TextView) waitingRoomView.findViewById(R.id.tv_share_room)).setTextColor(getResources().getColor(theme.getWaitingRoomShareCardTextColor()));

        waitingRoomView.findViewById(R.id.vs_bg).setBackground(getResources().getDrawable(theme.getWaitingRoomCircleVSBG()));
        ((ImageView) waitingRoomView.findViewById(R.id.iv_whatsapp)).setImageDrawable(getResources().getDrawable(theme.getWaitingRoomWhatsAppShare()));
        ((ImageView) waitingRoomView.findViewById(R.id.iv_share)).setImageDrawable(getResources().getDrawable(theme.getWaitingRoomOtherShare()));


        ((TextView) waitingRoomView.findViewById(R.id.tv_player)).setText(user.getPlayerName());
        ((TextView) waitingRoomView.findViewById(R.id.tv_player_two)).setText(matchRoom.getOwnerPlayerInfo().getPlayerName());
        // Player one's picture comes from mPlayerInfo, the profile for the joined variant, drawn
        // over the theme's icon background colour.
        SDKUiUtils.loadPlayerImage((ImageView) waitingRoomView.findViewById(R.id.iv_player),
                this, mPlayerInfo, theme.getIconBGColor());
        // A banner ad is loaded into the waiting screen's ad container through the inherited ad
        // manager.
        adManager.loadBannerAd((LinearLayout) waitingRoomView.findViewById(R.id.adView));
        // The variant title and image are shown only when the client enables them, and both come
        // from the client callback for the room's variant.
        if (SelriVioSDK.getInstance().getClient().showGameVariant()) {
            waitingRoomView.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
            ((TextView) waitingRoomView.findViewById(R.id.tv_game_variant))
                    .setText(SelriVioSDK.getInstance().getClientCallback().gameVariantTitle(matchRoom.getGameVariant()));
            waitingRoomView.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
            ((ImageView) waitingRoomView.findViewById(R.id.iv_game_variant))
                    .setImageDrawable(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().gameVariantImage(matchRoom.getGameVariant())));
        }
        // Closing the waiting room leaves the room and finishes before the analytics event is
        // sent.
        waitingRoomView.findViewById(R.id.iv_close).setOnClickListener(view -> {
            leaveRoom(true);
            SDKAnalyticsCommon.sendCustomEvent(JoinRoomActivity.this, "ConnectingClosed", "InvitationInbox",
                    "Closed", "Closed");
        });
        // The share card is hidden for joiners, even though it was themed above.
        waitingRoomView.findViewById(R.id.cl_share).setVisibility(View.GONE);
        rootView.addView(waitingRoomView);
    }


    /**
     * Resumes the routing deferred in onCreate once sign-in succeeds. Unlike onCreate, an empty id
     * always shows the entry popup here, whatever the request code.
     */
    @Override
    public void onSignInSuccess() {
        enteredRoomId = getIntent().getStringExtra(EXTRA_MATCH_ROOM_ID);
        if (SDKUiUtils.isNotEmpty(enteredRoomId)) {
            if (getIntent().getIntExtra(EXTRA_REQUEST_CODE, -1) == 9013) {
                joinSharedRoom();
            } else {
                joinInvitationRoom(getIntent().getIntExtra(EXTRA_GAME_VARIANT,
                        SelriVioSDK.getInstance().getClient().defaultGameVariant()));
            }
            return;
        }
        showJoinerPopupView();
    }

    /**
     * Back does not call the superclass. The activity closes through leaveRoom(true) with result
     * code 102 instead.
     */
    @Override
    public void onBackPressed() {
        SDKAnalyticsCommon.sendCustomEvent(this, "InvitationBackpressed", "InvitationInbox",
                "BackPressed", "BackPressed");
        leaveRoom(true);
    }

    /**
     * Leaves any joined room without finishing or setting a result. This covers teardown paths
     * that did not pass through leaveRoom(true).
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKAnalyticsCommon.sendCustomEvent(this, "InvitationBackpressed", "InvitationInbox",
                "Destroyed", "Destroyed");
        leaveRoom(false);
    }
}
