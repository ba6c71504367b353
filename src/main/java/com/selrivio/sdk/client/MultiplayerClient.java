package com.selrivio.sdk.client;

import android.app.Activity;
import android.content.Intent;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.GamePlayCallback;
import com.selrivio.sdk.client.multiplayer.MultiPlayerDataCache;
import com.selrivio.sdk.client.multiplayer.friends.listing.FriendsActivity;
import com.selrivio.sdk.client.multiplayer.friends.room.join.JoinRoomActivity;
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager;
import com.selrivio.sdk.client.multiplayer.game.GamePlayManagerV2;
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationInboxActivity;
import com.selrivio.sdk.client.multiplayer.quickmatch.QuickMatchActivity;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;

/**
 * Online play: the intents of the match-making screens, the answers to a finished game's
 * play-again requests, and the game channel of a found match.
 */
public class MultiplayerClient {
    private final Activity activity;

    public MultiplayerClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getQuickMatchRoomIntent(int gameVariant) {
        Intent intent = new Intent(activity, QuickMatchActivity.class);
        intent.putExtra(QuickMatchActivity.EXTRA_GAME_VARIANT, gameVariant);
        return intent;
    }

    public Intent getSelectOpponentsIntent(int gameVariant) {
        Intent intent = new Intent(activity, FriendsActivity.class);
        intent.putExtra(FriendsActivity.EXTRA_GAME_VARIANT, gameVariant);
        return intent;
    }

    public Intent getInvitationInboxIntent(int gameVariant) {
        Intent intent = new Intent(activity, InvitationInboxActivity.class);
        intent.putExtra(InvitationInboxActivity.EXTRA_GAME_VARIANT, gameVariant);
        return intent;
    }

    public Intent getJoinRoomIntent(int requestCode) {
        Intent intent = new Intent(activity, JoinRoomActivity.class);
        intent.putExtra(JoinRoomActivity.EXTRA_REQUEST_CODE, requestCode);
        return intent;
    }

    public Intent getJoinRoomIntent(int requestCode, String roomId) {
        Intent intent = getJoinRoomIntent(requestCode);
        intent.putExtra(JoinRoomActivity.EXTRA_MATCH_ROOM_ID, roomId);
        return intent;
    }

    /**
     * The shared room with this code, joined by JoinRoomActivity.
     */
    public Intent getSharedRoomIntent(String roomCode) {
        return getJoinRoomIntent(9013, roomCode);
    }

    /**
     * After a game with a friend (result 104): invites the same opponent again.
     */
    public void resolvePlayAgainRequest(Intent gameIntent, int gameVariant) {
        Intent intent = getSelectOpponentsIntent(gameVariant);
        if (gameIntent != null && gameIntent.hasExtra("opponent_uid")) {
            intent.putExtra("opponent_uid", gameIntent.getStringExtra("opponent_uid"));
        }
        activity.startActivityForResult(intent, 9001);
    }

    /**
     * After a quick match game (result 106): looks for a new quick match.
     */
    public void resolveMatchAgainRequest(Intent gameIntent, int gameVariant) {
        activity.startActivityForResult(getQuickMatchRoomIntent(gameVariant), 9002);
    }

    /**
     * Declines the invitation that the opponent's room holds in this player's inbox.
     */
    public void rejectInvitation(int gameVariant, String opponentUid) {
        SDKRemoteDatabaseHelper.friendsMatchRoomRecord(gameVariant,
                SelriVioSDK.getInstance().getUser().getUid(), opponentUid).setValue(null);
    }

    /**
     * Opens the game channel of the match room found last; null when that room is not known.
     */
    public GamePlayManager startGame(String roomId, GamePlayCallback callback) {
        MatchRoom room = MultiPlayerDataCache.getInstance().getCurrentMatchRoom(activity, roomId);
        if (room == null) {
            return null;
        }
        GamePlayManagerV2 manager = new GamePlayManagerV2(activity,
                SelriVioSDK.getInstance().getUser().getUid(), room, callback);
        manager.startGame();
        return manager;
    }
}
