/*
 * Runs quick-match matchmaking for one game variant. After sign-in it shows a waiting-room screen,
 * fetches server time and tries to join an open room through QuickMatchRoomJoiner. When the joiner
 * reports no rooms, it switches to QuickMatchRoomCreator to host a room; when the creator reports
 * an existing empty room, it goes back to joining. The callbacks clear one of mMatcher and
 * roomCreator before starting the other, so at most one is non-null at a time. A found match is
 * stored in MultiPlayerDataCache and returned as RESULT_OK; failures, timeouts, close and back
 * presses finish with result code 102.
 */
package com.selrivio.sdk.client.multiplayer.quickmatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.callback.ServerTimeCallback;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.client.multiplayer.MultiPlayerDataCache;
import com.selrivio.sdk.client.multiplayer.quickmatch.creator.QuickMatchRoomCreator;
import com.selrivio.sdk.client.multiplayer.quickmatch.creator.QuickMatchRoomCreatorCallback;
import com.selrivio.sdk.client.multiplayer.quickmatch.joiner.QuickMatchRoomJoiner;
import com.selrivio.sdk.client.multiplayer.quickmatch.joiner.QuickMatchRoomJoinerCallback;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.MatchMakingLoaderView;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.google.android.gms.ads.AdView;

public class QuickMatchActivity extends SDKActivity {

    /**
     * Intent extra key for the game variant; when it is absent, onCreate falls back to the
     * client's defaultGameVariant().
     */
    public static final String EXTRA_GAME_VARIANT = "game_variant";

    /**
     * Starts at 1 and goes up on each renewed join attempt (queryAgain, emptyRoomExist). Both
     * counters are passed into every new joiner and creator. Example: the joiner finds no rooms,
     * so roomCreateIteration becomes 1; the creator then reports an empty room, so
     * roomJoinIteration becomes 2.
     */
    private int roomJoinIteration = 1;
    /**
     * Starts at 0 and goes up each time the joiner reports noRoomsAvailable, just before a creator
     * is built.
     */
    private int roomCreateIteration = 0;
    /**
     * Non-null only while a join attempt is running; startRoomFinding builds a new joiner only
     * when this is null.
     */
    private QuickMatchRoomJoiner mMatcher;
    private PlayerInfo mPlayerInfo;
    private int gameVariant;
    private QuickMatchRoomJoinerCallback roomJoinerCallback;
    private QuickMatchRoomCreator roomCreator;
    private QuickMatchRoomCreatorCallback roomCreatorCallback;
    private View waitingRoomView;
    private AdView adView;
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk);
        // Clears any earlier match room so that nothing reads a stale room before this matchmaking
        // finds one.
        MultiPlayerDataCache.getInstance().setCurrentMatchRoom(QuickMatchActivity.this, null);
        gameVariant = getIntent().getIntExtra(EXTRA_GAME_VARIANT, SelriVioSDK.getInstance().getClient().defaultGameVariant());
        // Matchmaking starts only when validate() passes; the analytics event below is sent either
        // way.
        if (validate()) {
            if (GameServiceUtils.isLoggedIn(this)) {
                startQuickMatch();
            } else {
                // When sign-in succeeds, onSignInSuccess starts the match.
                showSignInOptionPopup(true);
            }
        }
        SDKAnalyticsCommon.sendCustomEvent(this, "SV_QuickMatch", "OnlineQuickMatch", "SV_QuickMatch", "SV_QuickMatch");

    }

    @Override
    public void onSignInSuccess() {
        startQuickMatch();
    }

    @Override
    public void onBackPressed() {
        SDKAnalyticsCommon.sendCustomEvent(this, "QuickMatchBackpressed", "OnlineQuickMatch", "BackPressed", "BackPressed");
        // Replaces the default back behaviour: super is not called, and the activity finishes
        // through leaveRoom with code 102.
        leaveRoom(true);
    }

    /**
     * Only one room object is told to leave, and the creator is checked first. canFinish is false
     * from onDestroy, where the activity is already closing.
     */
    private void leaveRoom(boolean canFinish) {
        if (roomCreator != null) {
            roomCreator.leaveRoom();
        } else if (mMatcher != null) {
            mMatcher.leaveRoom();
        }
        if (canFinish) {
            // Code 102 marks an abandoned or failed quick match, as opposed to RESULT_OK with
            // match extras.
            setResult(102);
            finish();
        }
    }

    private void onMatchFound(MatchRoom room) {
        // The player-two loader shows the joiner's image once the match is found.
        MatchMakingLoaderView loaderView = waitingRoomView.findViewById(R.id.iv_player_two);
        loaderView.onMatchFound(room.getJoinerPlayerInfo().getImgUri());
        // The 1500 ms delay leaves the match-found state on screen before the result is cached and
        // returned.
        waitingRoomView.postDelayed(new Runnable() {
            @Override
            public void run() {
                MultiPlayerDataCache.getInstance().setCurrentMatchRoom(QuickMatchActivity.this, room);
                Intent intent = new Intent();
                intent.putExtra("match_type", 1);
                intent.putExtra("match_room_id", room.getRoomId());
                // The owner uid is compared with this player's uid. If this player owns the room,
                // the opponent is the joiner and room_owner is true; otherwise the opponent is the
                // owner and room_owner is false.
                if (room.getOwnerPlayerInfo().getUid().equals(QuickMatchActivity.this.mPlayerInfo.getUid())) {
                    intent.putExtra("opponent_uid", room.getJoinerPlayerInfo().getUid());
                    intent.putExtra("room_owner", true);
                } else {
                    intent.putExtra("opponent_uid", room.getOwnerPlayerInfo().getUid());
                    intent.putExtra("room_owner", false);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        }, 1500);
    }

    /**
     * Built once and cached, so each creator after the first gets the same callback instance.
     */
    private QuickMatchRoomCreatorCallback roomCreatorCallback() {
        if (roomCreatorCallback != null) {
            return roomCreatorCallback;
        }
        roomCreatorCallback = new QuickMatchRoomCreatorCallback() {
            @Override
            public void onMatchFound(MatchRoom room) {
                QuickMatchActivity.this.onMatchFound(room);
            }

            @Override
            public void onFail() {
                leaveRoom(true);
            }

            @Override
            public void timeout() {
                SDKAnalyticsCommon.sendCustomEvent(QuickMatchActivity.this, "QuickMatchNoPlayers", "OnlineQuickMatch", "NoPlayers", "NoPlayers");
                Toast.makeText(QuickMatchActivity.this, R.string.sdk_not_enough_players, Toast.LENGTH_LONG).show();
                leaveRoom(true);
            }

            @Override
            public void emptyRoomExist() {
                // Drops the creator and returns to joining with a higher join iteration, reusing
                // the empty room path of startRoomFinding.
                roomCreator = null;
                roomJoinIteration++;
                startRoomFinding();
            }
        };
        return roomCreatorCallback;
    }

    /**
     * Cached the same way as the creator callback, so each new joiner shares one instance.
     */
    private QuickMatchRoomJoinerCallback roomJoinerCallback() {
        if (roomJoinerCallback != null) {
            return roomJoinerCallback;
        }
        roomJoinerCallback = new QuickMatchRoomJoinerCallback() {
            @Override
            public void onMatchFound(MatchRoom room) {
                QuickMatchActivity.this.onMatchFound(room);
            }

            @Override
            public void onFail() {
                leaveRoom(true);
            }

            @Override
            public void noRoomsAvailable() {
                // The matcher must be cleared first; otherwise leaveRoom and later find attempts
                // would still see the finished joiner.
                mMatcher = null;
                // UI changes go through runOnUiThread because this callback is not assumed to
                // arrive on the main thread. They reset the opponent card to auto-pick and
                // searching.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.tv_player_two)).setText(R.string.sdk_auto_pick);
                        ((TextView) findViewById(R.id.tv_status_two)).setText(R.string.sdk_searching);
                    }
                });
                roomCreateIteration++;
                startRoomCreation();
            }

            @Override
            public void queryAgain() {
                // Clearing mMatcher is required, because startRoomFinding only builds a new joiner
                // when it is null.
                mMatcher = null;
                roomJoinIteration++;
                startRoomFinding();
            }

            @Override
            public void onPlayerFound(MatchRoom room) {
                ((TextView) findViewById(R.id.tv_player_two)).setText(room.getOwnerPlayerInfo().getPlayerName());
                ((TextView) findViewById(R.id.tv_status_two)).setText(R.string.sdk_connecting_text);
            }
        };
        return roomJoinerCallback;
    }

    /**
     * Inflates the waiting room with attachToRoot false, applies theme drawables, colours and
     * fonts, then adds it to the root view last. It reads user, so startQuickMatch must set user
     * first.
     */
    private void showWaitingRoomView() {
        ViewGroup rootViewGroup = rootView();
        waitingRoomView = getLayoutInflater().inflate(R.layout.invite_waiting_room, rootViewGroup, false);
        // Apply Theme
        waitingRoomView.findViewById(R.id.clWaitingRoom).setBackground(getResources().getDrawable(theme.getScreenBG()));
        waitingRoomView.findViewById(R.id.cl_top).setBackground(getResources().getDrawable(theme.getToolbarBGSmall()));
        ((ImageView) waitingRoomView.findViewById(R.id.iv_close)).setImageDrawable(getResources().getDrawable(theme.getBtnClose()));
        ((TextView) waitingRoomView.findViewById(R.id.tv_connecting)).setTypeface(theme.getFontTypeface());
        ((TextView) waitingRoomView.findViewById(R.id.tv_connecting)).setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));
        ((TextView) waitingRoomView.findViewById(R.id.tv_connecting)).setText(getResources().getString(R.string.sdk_online_mode));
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
        ((TextView) waitingRoomView.findViewById(R.id.tv_player_two)).setText(getResources().getString(R.string.sdk_auto_pick));
        ((TextView) waitingRoomView.findViewById(R.id.tv_status_two)).setTypeface(theme.getFontTypeface());
        ((TextView) waitingRoomView.findViewById(R.id.tv_status_two)).setTextColor(getResources().getColor(theme.getWaitingRoomPrimaryCardSecondaryTextColor()));
        waitingRoomView.findViewById(R.id.cl_share).setBackground(getResources().getDrawable(theme.getWaitingRoomShareCardBG()));
        ((TextView) waitingRoomView.findViewById(R.id.tv_share_room)).setTypeface(theme.getFontTypeface());
        ((TextView) waitingRoomView.findViewById(R.id.tv_share_room)).setTextColor(getResources().getColor(theme.getWaitingRoomShareCardTextColor()));
        waitingRoomView.findViewById(R.id.vs_bg).setBackground(getResources().getDrawable(theme.getWaitingRoomCircleVSBG()));
        ((ImageView) waitingRoomView.findViewById(R.id.iv_whatsapp)).setImageDrawable(getResources().getDrawable(theme.getWaitingRoomWhatsAppShare()));
        ((ImageView) waitingRoomView.findViewById(R.id.iv_share)).setImageDrawable(getResources().getDrawable(theme.getWaitingRoomOtherShare()));

        ((TextView) waitingRoomView.findViewById(R.id.tv_player)).setText(user.getPlayerName());
        adManager.loadBannerAd((LinearLayout) waitingRoomView.findViewById(R.id.adView));
        // The variant title and image appear only when the client enables showGameVariant;
        // otherwise they keep their layout visibility.
        if (SelriVioSDK.getInstance().getClient().showGameVariant()) {
            waitingRoomView.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
            ((TextView) waitingRoomView.findViewById(R.id.tv_game_variant)).setText(SelriVioSDK.getInstance().
                    getClientCallback().gameVariantTitle(gameVariant));
            waitingRoomView.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
            ((ImageView) waitingRoomView.findViewById(R.id.iv_game_variant)).
                    setImageDrawable(getResources().
                            getDrawable(SelriVioSDK.getInstance()
                                    .getClientCallback().gameVariantImage(gameVariant)));
        }
        // The close button behaves like back but logs a separate analytics event.
        waitingRoomView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveRoom(true);
                SDKAnalyticsCommon.sendCustomEvent(QuickMatchActivity.this, "ConnectingClosed", "InvitationInbox", "Closed", "Closed");
            }
        });
        // The share card is hidden, since quick match has no invite to share.
        waitingRoomView.findViewById(R.id.cl_share).setVisibility(View.GONE);
        rootViewGroup.addView(waitingRoomView);
    }

    /**
     * Order matters: user must be set before showWaitingRoomView, the view must exist before
     * iv_player is looked up and before onMatchFound uses waitingRoomView, and mPlayerInfo must be
     * set before any joiner or creator is built.
     */
    private void startQuickMatch() {
        user = SelriVioSDK.getInstance().getUser();
        showWaitingRoomView();
        mPlayerInfo = SelriVioSDK.getInstance().userClient(QuickMatchActivity.this).getPlayerInfo(gameVariant);
        SDKUiUtils.loadPlayerImage((ImageView) findViewById(R.id.iv_player), this, mPlayerInfo);
        startRoomFinding();
    }

    private void startRoomFinding() {
        SDKLoggingHelper.log("QuickMatchMaker", "findMatch");
        // Server time is fetched afresh on every find attempt and passed to the joiner. A failure
        // ends the activity with code 102.
        SDKRemoteDatabaseHelper.getServerTime(new ServerTimeCallback() {
            @Override
            public void onFailed() {
                SDKAnalyticsCommon.sendCustomEvent(QuickMatchActivity.this, "ServerTimeFailed", "OnlineQuickMatch", "Failed", "Failed");
                leaveRoom(true);
            }

            @Override
            public void onSuccess(long currentTime) {
                SDKLoggingHelper.log("QuickMatchMaker", "serverTimeTable time fetched");
                // The null check stops a second joiner from being started while one is already
                // running.
                if (mMatcher == null) {
                    mMatcher = new QuickMatchRoomJoiner(QuickMatchActivity.this, gameVariant, mPlayerInfo,
                            currentTime, roomJoinerCallback(), roomJoinIteration, roomCreateIteration);
                    SDKAnalyticsCommon.sendCustomEvent(QuickMatchActivity.this, "ServerTimeSeccess", "OnlineQuickMatch", "Success", "Success");
                    mMatcher.queryRooms();
                }
            }
        });
    }

    private void startRoomCreation() {
        // Unlike the joiner, the creator gets no server time; it gets only the variant, player
        // info, cached callback and both iteration counters.
        roomCreator = new QuickMatchRoomCreator(this, gameVariant, mPlayerInfo, roomCreatorCallback(), roomJoinIteration, roomCreateIteration);
        roomCreator.createRoom();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKAnalyticsCommon.sendCustomEvent(this, "QuickMatchDestroyed", "OnlineQuickMatch", "Destroyed", "Destroyed");
        // Leaves any active room without calling finish again, since the activity is already being
        // destroyed.
        leaveRoom(false);
    }
}
