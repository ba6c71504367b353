package com.selrivio.sdk.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.SignInCallback;
import com.selrivio.sdk.client.profile.ProfileActivity;
import com.selrivio.sdk.client.signin.SignInActivity;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.entity.EloLeaderBoard;
import com.selrivio.sdk.entity.GlobalEloLeaderBoard;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.SDKLoggingHelper;

/**
 * The signed-in player: sign-in, profile and the player's card for a game variant.
 */
public class UserClient {
    private final Context context;

    public UserClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }

    public Intent getProfileEditIntent() {
        return new Intent(context, ProfileActivity.class);
    }

    /**
     * The player with the scores of the game variant's leaderboards, or null when nobody is signed in.
     */
    public PlayerInfo getPlayerInfo(int gameVariant) {
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return null;
        }
        LeaderboardClient leaderboardClient = SelriVioSDK.getInstance().leaderboardClient(context);
        LeaderBoardData leaderBoardData = leaderboardClient.leaderBoardData(true, gameVariant);
        EloLeaderBoard eloLeaderBoard = leaderboardClient.eloLeaderBoard(true, gameVariant);
        GlobalEloLeaderBoard globalEloLeaderBoard = leaderboardClient.globalEloLeaderBoard(true, gameVariant);
        PlayerInfo scores = new PlayerInfo.Builder()
                .score(leaderBoardData.getScore())
                .wCnt(leaderBoardData.getwCnt())
                .lCnt(leaderBoardData.getlCnt())
                .dCnt(leaderBoardData.getdCnt())
                .elo(eloLeaderBoard != null ? eloLeaderBoard.getScore() : 0)
                .gElo(globalEloLeaderBoard != null ? globalEloLeaderBoard.getScore() : 0)
                .build();
        return user.buildPlayerWithFBPlayerName(scores);
    }

    /**
     * A Google account that signed in on this device before can sign in again without a screen.
     */
    public boolean canSilentSignIn() {
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    public void silentSignIn(final Activity activity, final SignInCallback callback) {
        GameServiceUtils.googleApiClient(activity).silentSignIn()
                .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (!task.isSuccessful() || task.getResult() == null) {
                            SDKLoggingHelper.logException(UserClient.class.getSimpleName(), task.getException());
                            callback.onSignInFailure();
                            return;
                        }
                        SignInHelper.firebaseAuthWithGoogle(task.getResult(), activity, new SignInHelper.SignInCallback() {
                            @Override
                            public void onSignInSuccess(boolean newPlayer) {
                                callback.onSignInSuccess();
                            }

                            @Override
                            public void onSignInFailure() {
                                callback.onSignInFailure();
                            }
                        });
                    }
                });
    }

    /**
     * Learns the server's time again, for the next {@link SelriVioSDK#serverTime()}.
     */
    public void updateServerTime() {
        SelriVioSDK.getInstance().serverTime(null);
    }
}
