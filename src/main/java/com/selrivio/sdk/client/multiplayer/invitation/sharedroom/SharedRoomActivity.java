/*
 * Shows the screen a player sees when opening a shared match room: it loads the room whose id
 * arrives in the intent and rejects it if it is missing, already spoken for or owned by this user.
 * Otherwise it shows a waiting view while a SharedRoomJoiner asks to join. The joiner reports back
 * through SharedRoomJoinerCallback. Starting a game returns RESULT_OK with the room id, variant
 * and match type, while failure, decline, expiry, the close button and back all return result 102
 * and finish. leaveRoom tells the joiner to give up before the activity closes.
 */
package com.selrivio.sdk.client.multiplayer.invitation.sharedroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.selrivio.sdk.utils.SDKUiUtils;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.p;

public class SharedRoomActivity extends SDKActivity {
    public static final String EXTRA_MATCH_ROOM_ID = "room_id";
    private String roomId;
    private ViewGroup rootView;
    private User user;
    private PlayerInfo mPlayerInfo;
    /**
     * Created only once a valid room is shown and stays null while loading, which is why leaveRoom
     * checks it before use.
     */
    private SharedRoomJoiner joiner;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sdk);

        roomId = getIntent().getStringExtra(EXTRA_MATCH_ROOM_ID);
        // Without a room id nothing can be fetched, so the activity closes before adding any view
        // or sending the analytics event below.
        if (SDKUiUtils.isEmpty(roomId)) {
            finish();
            return;
        }

        // When canProceed() is false the fetch is not started here; onSignInSuccess also calls
        // fetchRoom, so the room can be loaded from there instead.
        if (canProceed()) {
            fetchRoom();
        }

        SDKAnalyticsCommon.sendCustomEvent(this, "SV_InvitationInbox", "InvitationInbox", "SV_InvitationInbox", "SV_InvitationInbox");
    }

    /**
     * Covers the screen with a loader, then hands a listener to the room reference's a method; the
     * snapshot it receives decides between showing the waiting view and closing.
     */
    private void fetchRoom() {
        rootView = rootView();
        View view = getLayoutInflater().inflate(R.layout.signin_loader_view, rootView, false);
        // Swallow clicks so the content underneath the loader stays inactive
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rootView.addView(view);
        SDKRemoteDatabaseHelper.getSharedMatchRoomRef(roomId).a(new p() {
            @Override
            public void onDataChange(a_2 dataSnapshot) {
                if (dataSnapshot.a()) {
                    MatchRoom room = dataSnapshot.a(MatchRoom.class);
                    // A room is joinable only when neither a pending joiner nor an accepted joiner
                    // is set; a room already matched to someone counts as expired, just like a
                    // missing one.
                    if (room != null && room.getToBeJoiner() == null && room.getJoinerPlayerInfo() == null) {
                        showRoomView(room);
                    } else {
                        roomExpired();
                    }
                } else {
                    roomExpired();
                }
            }

            @Override
            public void onCancelled(b_2 error) {
                onFail();
            }
        });
    }

    /**
     * Makes the joiner, if any, give up its request; with finish true it also closes with result
     * 102, the same code for failure, expiry, close and back.
     */
    private void leaveRoom(boolean finish) {
        if (joiner != null) {
            joiner.leaveRoom();
        }

        if (finish) {
            setResult(102);
            finish();
        }
    }

    private void onFail() {
        leaveRoom(true);
    }

    private void roomExpired() {
        leaveRoom(true);
    }

    /**
     * Builds the waiting view for a room that passed the checks in fetchRoom, then hands the room
     * to a new SharedRoomJoiner.
     */
    private void showRoomView(MatchRoom room) {
        user = SelriVioSDK.getInstance().getUser();
        // A user opening their own shared room cannot join it, so this is treated as a failure.
        if (room.getOwnerPlayerInfo().getUid().equals(user.getUid())) {
            onFail();
            return;
        }

        // This variant-specific player info is what the joiner adds as its request and later
        // compares by uid against the room's joiner fields.
        mPlayerInfo = SelriVioSDK.getInstance().
                userClient(this).getPlayerInfo(room.getGameVariant());

        rootView = rootView();

        // The left side shows this user and the right side the room owner, whose status stays on
        // the connecting text until the joiner reports back.
        View waitingView = getLayoutInflater().inflate(R.layout.invite_waiting_room, rootView(), false);

        ((TextView)waitingView.findViewById(R.id.tv_player)).setText(user.getPlayerName());
        SDKUiUtils.loadPlayerImage((ImageView) waitingView.findViewById(R.id.iv_player), this, user.getPlayerImg());
        SDKUiUtils.loadPlayerImage((ImageView) waitingView.findViewById(R.id.iv_player_two), this, room.getOwnerPlayerInfo().getImgUri());
        ((TextView)waitingView.findViewById(R.id.tv_player_two)).setText(room.getOwnerPlayerInfo().getPlayerName());
        ((TextView)waitingView.findViewById(R.id.tv_status_two)).setText(R.string.sdk_connecting_text);

        waitingView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKAnalyticsCommon.sendCustomEvent(SharedRoomActivity.this, "ConnectingClosed", "InvitationInbox", "Closed", "Closed");
                leaveRoom(true);
            }
        });

        // Only the checkers client shows the variant title and image, both supplied by the client
        // callback for the room's variant.
        if (SelriVioSDK.getInstance().getClient() == Client.CHECKERS) {
            waitingView.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
            ((TextView)waitingView.findViewById(R.id.tv_game_variant)).setText(SelriVioSDK.getInstance().getClientCallback().
                    gameVariantTitle(room.getGameVariant()));
            waitingView.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
            ((ImageView)waitingView.findViewById(R.id.iv_game_variant)).
                    setBackground(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().
                            gameVariantImage(room.getGameVariant())));
        }

        waitingView.findViewById(R.id.cl_share).setVisibility(View.GONE);
        rootView.addView(waitingView);

        // Every outcome ends the activity: startGame with a result, declined and onFail both
        // through onFail and result 102.
        joiner = new SharedRoomJoiner(room, mPlayerInfo, new SharedRoomJoinerCallback() {
            @Override
            public void startGame(MatchRoom room) {
                // The full room is cached before finishing, since the result itself carries only
                // the id, the variant and match type 2.
                MultiPlayerDataCache.getInstance().setCurrentMatchRoom(SharedRoomActivity.this, room);

                Intent intent = new Intent();
                intent.putExtra("match_room_id", room.getRoomId());
                intent.putExtra("match_game_variant", room.getGameVariant());
                intent.putExtra("match_type", 2);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFail() {
                SharedRoomActivity.this.onFail();
            }

            @Override
            public void declined() {
                SharedRoomActivity.this.onFail();
            }
        });
        // The room id is passed again because the joiner looks up its own reference from it.
        joiner.joinRoom(roomId);
    }

    @Override
    public void onSignInSuccess() {
        fetchRoom();
    }

    @Override
    public void onBackPressed() {
        SDKAnalyticsCommon.sendCustomEvent(SharedRoomActivity.this, "InvitationBackpressed", "InvitationInbox", "BackPressed", "BackPressed");
        // Back skips the default handling: it gives up the request and closes with 102.
        leaveRoom(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.c();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.b();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.a();
        }

        SDKAnalyticsCommon.sendCustomEvent(SharedRoomActivity.this, "InvitationBackpressed", "InvitationInbox", "Destroyed", "Destroyed");
        // Passes false because the activity is already going away; if the joiner has already
        // ended, its destroyRoom does nothing a second time.
        leaveRoom(false);
    }
}
