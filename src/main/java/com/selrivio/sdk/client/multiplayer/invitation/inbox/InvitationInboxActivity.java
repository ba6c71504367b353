/*
 * Shows the player's pending friend-match invitations and lets them accept or decline one.
 * showPendingInvitations reads a server timestamp and starts an InvitationInboxListener, whose
 * room lists feed updateInbox to build one row per room. Accepting a row calls joinRoom, which
 * lays a waiting-room view over the inbox and hands the room to an InvitationRoomJoiner; its
 * startGame stores the room in MultiPlayerDataCache and finishes with RESULT_OK and the room
 * extras. Back, failures and the waiting-room close button end through leaveRoom with result code
 * 102, and onDestroy calls leaveRoom again without touching the result.
 */
package com.selrivio.sdk.client.multiplayer.invitation.inbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.client.multiplayer.MultiPlayerDataCache;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.SDKGoogleAdManager;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class InvitationInboxActivity extends SDKActivity {
    public static final String EXTRA_GAME_VARIANT = "game_variant";
    /**
     * Player record for the current game variant; loaded in showPendingInvitations and replaced in
     * joinRoom for the Checkers client, so the joiner uses the record for the room's variant.
     */
    private PlayerInfo mPlayerInfo;
    private AdView adView;
    /**
     * Read from EXTRA_GAME_VARIANT in onCreate, falling back to the client's default variant; it
     * selects the database paths used by the listener, the joiner and the decline write.
     */
    private int gameVariant;
    private User user;
    /**
     * Created at most once, inside the server-time callback, and null until then, which is why
     * leaveRoom checks it.
     */
    private InvitationInboxListener listener;
    private View invitationInboxView;
    /**
     * Set only once an invitation is accepted; null while the player is still browsing the inbox.
     */
    private InvitationRoomJoiner joiner;

    /**
     * Overlays the waiting-room view on the inbox, which stays underneath, and starts joining the
     * chosen room. A failed join ends the screen through onFail, while a successful one returns
     * the room to the caller.
     */
    private void joinRoom(final MatchRoom room) {
        ViewGroup rootView = rootView();
        View waitingRoomView = getLayoutInflater().inflate(R.layout.quick_match_waiting_room, rootView(), false);
        ((TextView) waitingRoomView.findViewById(R.id.tv_player)).setText(user.getPlayerName());
        ((TextView) waitingRoomView.findViewById(R.id.tv_player_two)).setText(room.getOwnerPlayerInfo().getPlayerName());
        ((TextView) waitingRoomView.findViewById(R.id.tv_status_two)).setText(R.string.sdk_connecting_text);
        waitingRoomView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SDKAnalyticsCommon.sendCustomEvent(InvitationInboxActivity.this, "ConnectingClosed", "InvitationInbox", "Closed", "Closed");
                leaveRoom(true);
            }
        });
        // Only the Checkers client shows the room's variant and switches gameVariant and
        // mPlayerInfo to it, so the joiner subscribes under the variant the room belongs to; other
        // clients keep the variant taken from the intent.
        if (SelriVioSDK.getInstance().getClient() == Client.CHECKERS) {
            waitingRoomView.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
            ((TextView) waitingRoomView.findViewById(R.id.tv_game_variant)).setText(SelriVioSDK.getInstance().getClientCallback().gameVariantTitle(room.getGameVariant()));
            waitingRoomView.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
            ((ImageView) waitingRoomView.findViewById(R.id.iv_game_variant)).setBackground(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().gameVariantImage(room.getGameVariant())));
            mPlayerInfo = SelriVioSDK.getInstance().userClient(this).getPlayerInfo(room.getGameVariant());
            gameVariant = room.getGameVariant();
        }
        rootView.addView(waitingRoomView);
        // joiner.joinRoom must come after this setup because it starts the database subscription
        // that drives these callbacks.
        joiner = new InvitationRoomJoiner(gameVariant, mPlayerInfo, new InvitationRoomJoinerCallback() {
            @Override
            public void onFail() {
                InvitationInboxActivity.this.onFail();
            }

            @Override
            public void startGame(MatchRoom room) {
                // The room is cached before finishing so the caller can read the full room, while
                // the intent carries only its id, its variant and match_type 2.
                MultiPlayerDataCache.getInstance().setCurrentMatchRoom(InvitationInboxActivity.this, room);
                Intent gameIntent = new Intent();
                gameIntent.putExtra("match_room_id", room.getRoomId());
                gameIntent.putExtra("match_game_variant", room.getGameVariant());
                gameIntent.putExtra("match_type", 2);
                setResult(Activity.RESULT_OK, gameIntent);
                finish();
            }
        });

        joiner.joinRoom(room);
    }

    /**
     * Stops the inbox listener and the joiner, either of which may still be null; the joiner's
     * teardown also deletes the accepted room record. With changeResult true it sets result code
     * 102 and finishes.
     */
    private void leaveRoom(boolean changeResult) {
        if (listener != null) {
            listener.leaveRoom();
        }
        if (joiner != null) {
            joiner.leaveRoom();
        }
        if (changeResult) {
            setResult(102);
            finish();
        }
    }

    private void onFail() {
        leaveRoom(true);
    }

    /**
     * This method shows the list of invitation for user
     */
    private void showPendingInvitations() {
        // Runs from onCreate when canProceed returns true, or from onSignInSuccess, so a signed-in
        // user is available here.
        user = SelriVioSDK.getInstance().getUser();
        ViewGroup rootView = rootView();
        invitationInboxView = getLayoutInflater().inflate(R.layout.invitation_inbox_view, rootView(), false);
        // The ad is created only when the layout leaves the ad container visible; otherwise adView
        // stays null, which the lifecycle methods check before using it.
        if (invitationInboxView.findViewById(R.id.adView).getVisibility() == View.VISIBLE) {
            adView = SDKGoogleAdManager.initAdView(InvitationInboxActivity.this);
            ((LinearLayout) invitationInboxView.findViewById(R.id.adView)).addView(adView);
            SDKGoogleAdManager.refreshAd(adView, InvitationInboxActivity.this);
        }
        invitationInboxView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing the inbox finishes with RESULT_CANCELED directly rather than through
                // leaveRoom; onDestroy then stops the listener.
                setResult(Activity.RESULT_CANCELED);
                SDKAnalyticsCommon.sendCustomEvent(InvitationInboxActivity.this, "InvitationClosed", "InvitationInbox", "Closed", "Closed");
                finish();
            }
        });
        rootView.addView(invitationInboxView);
        ((TextView) invitationInboxView.findViewById(R.id.tv_player)).setText(user.getPlayerName());
        mPlayerInfo = SelriVioSDK.getInstance().userClient(this).getPlayerInfo(gameVariant);
        SDKUiUtils.loadPlayerImage((ImageView) invitationInboxView.findViewById(R.id.iv_player), InvitationInboxActivity.this, mPlayerInfo);
        // Writes the server timestamp placeholder to the time node and then reads that node once;
        // the value read becomes the reference time InvitationInboxListener uses to drop expired
        // invitations.
        SDKRemoteDatabaseHelper.serverTimeTable().setValue(ServerValue.TIMESTAMP);
        SDKRemoteDatabaseHelper.serverTimeTable().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Guards against a second listener if showPendingInvitations runs more than once;
                // only the first snapshot to arrive creates and starts one.
                if (listener == null) {
                    listener = new InvitationInboxListener(gameVariant, mPlayerInfo, new InvitationListenerCallback() {
                        @Override
                        public void onDataChange(List<MatchRoom> rooms) {
                            updateInbox(rooms);
                        }

                        @Override
                        public void onError() {
                            InvitationInboxActivity.this.onFail();
                        }
                    }, (Long) dataSnapshot.getValue());
                    listener.startScan();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                InvitationInboxActivity.this.onFail();
            }
        });
    }

    /**
     * Rebuilds the whole invitation list on every call, driven by each listener update and by a
     * local decline. Does nothing until the inbox view exists.
     */
    private void updateInbox(final List<MatchRoom> rooms) {
        if (invitationInboxView != null) {
            invitationInboxView.findViewById(R.id.pb_loading).setVisibility(View.INVISIBLE);
            // A null or empty list shows the no-invitations text; for example, declining the only
            // invitation re-renders with an empty list and lands here.
            if (rooms == null || rooms.size() <= 0) {
                SDKAnalyticsCommon.sendCustomEvent(this, "NoInvitations", "InvitationInbox", "NoInvitations", "NoInvitations");
                invitationInboxView.findViewById(R.id.tv_no_invitations).setVisibility(View.VISIBLE);
                invitationInboxView.findViewById(R.id.ll_invitations).setVisibility(View.INVISIBLE);
            } else {
                LinearLayout llInvitation = invitationInboxView.findViewById(R.id.ll_invitations);
                llInvitation.setVisibility(View.VISIBLE);
                invitationInboxView.findViewById(R.id.tv_no_invitations).setVisibility(View.INVISIBLE);
                // Old rows are cleared first so each call shows exactly the given rooms, with no
                // rows left over from earlier updates.
                llInvitation.removeAllViews();
                for (final MatchRoom room : rooms) {
                    View invitationView = getLayoutInflater().inflate(R.layout.invitation_row, llInvitation, false);
                    ((TextView) invitationView.findViewById(R.id.tv_player)).setText(room.getOwnerPlayerInfo().getPlayerName());
                    SDKUiUtils.loadPlayerImage((ImageView) invitationView.findViewById(R.id.iv_player), InvitationInboxActivity.this, room.getOwnerPlayerInfo());
                    invitationView.findViewById(R.id.tv_decline).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            SDKAnalyticsCommon.sendCustomEvent(InvitationInboxActivity.this, "InvitationDeclined", "InvitationInbox", "InvitationDeclined", "InvitationDeclined");
                            // Declining deletes this room's record under the player's inbox path,
                            // then removes the room from the local list and re-renders at once
                            // without waiting for the listener; with three rooms, declining one
                            // leaves two rows.
                            SDKRemoteDatabaseHelper.friendsMatchRoomRecord(gameVariant, mPlayerInfo.getUid(), room.getRoomId()).setValue(null);
                            rooms.remove(room);
                            updateInbox(rooms);
                        }
                    });
                    invitationView.findViewById(R.id.tv_accept).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            SDKAnalyticsCommon.sendCustomEvent(InvitationInboxActivity.this, "InvitationAccepted", "InvitationInbox", "InvitationAccepted", "InvitationAccepted");
                            // The inbox view is not removed here; joinRoom lays the waiting room
                            // over it.
                            InvitationInboxActivity.this.joinRoom(room);
                        }
                    });
                    if (SelriVioSDK.getInstance().getClient() == Client.CHECKERS) {
                        invitationView.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
                        ((TextView) invitationView.findViewById(R.id.tv_game_variant)).setText(SelriVioSDK.getInstance().getClientCallback().gameVariantTitle(room.getGameVariant()));
                        invitationView.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
                        ((ImageView) invitationView.findViewById(R.id.iv_game_variant)).setBackground(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().gameVariantImage(room.getGameVariant())));
                    }
                    llInvitation.addView(invitationView);
                }
            }
        }
    }

    /**
     * Routes back through leaveRoom without calling super, so the screen finishes with result code
     * 102 instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        SDKAnalyticsCommon.sendCustomEvent(this, "InvitationBackpressed", "InvitationInbox", "BackPressed", "BackPressed");
        leaveRoom(true);
    }

    @Override
    public void onSignInSuccess() {
        showPendingInvitations();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk);
        // Uses the client's defaultGameVariant when the caller passes no variant.
        gameVariant = getIntent().getIntExtra(EXTRA_GAME_VARIANT, SelriVioSDK.getInstance().getClient().defaultGameVariant());

        // When canProceed is false the inbox is not built here; onSignInSuccess builds it instead.
        if (canProceed()) {
            showPendingInvitations();
        }
        SDKAnalyticsCommon.sendCustomEvent(this, "SV_InvitationInbox", "InvitationInbox", "SV_InvitationInbox", "SV_InvitationInbox");
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        SDKAnalyticsCommon.sendCustomEvent(InvitationInboxActivity.this, "InvitationBackpressed", "InvitationInbox", "Destroyed", "Destroyed");
        // Passes false so tearing down the listener and joiner neither overwrites the result
        // already set nor calls finish again.
        leaveRoom(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Lets InvitationInboxListener report room lists and errors back to this activity.
     */
    interface InvitationListenerCallback {
        void onDataChange(List<MatchRoom> rooms);

        void onError();
    }
}
