package com.selrivio.sdk.client;

import android.app.Activity;
import android.content.Intent;

import com.selrivio.sdk.R;
import com.selrivio.sdk.SdkTestSupport;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.SignInCallback;
import com.selrivio.sdk.client.leaderboard.LeaderboardActivity;
import com.selrivio.sdk.client.signin.SignInActivity;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignInTest {
    private SdkTestSupport.GameCallback game;

    @Before
    public void setUp() throws Exception {
        // activities get display contexts, as on a device: the leaderboard measures its display
        System.setProperty("robolectric.createActivityContexts", "true");
        game = SdkTestSupport.initSdk();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void guestPlaysWithAnAnonymousUserNamedFromTheGuestCounter() {
        Intent intent = SelriVioSDK.getInstance().leaderboardClient(SdkTestSupport.context()).getLeaderBoardIntent();
        ActivityController<LeaderboardActivity> controller = Robolectric.buildActivity(LeaderboardActivity.class, intent).setup();
        Activity activity = controller.get();

        activity.findViewById(R.id.btnGuestLogin).performClick();
        SdkTestSupport.idle();

        User user = SelriVioSDK.getInstance().getUser();
        assertNotNull(user);
        assertEquals(User.GUEST_PLAYER, user.getPlayerType());
        assertTrue(user.getPlayerName().matches("guest\\d+"));
        assertFalse(SelriVioSDK.getInstance().isPermanentUser());
        User stored = SdkTestSupport.document(SDKRemoteDatabaseHelper.playerRecord(user.getUid())).toObject(User.class);
        assertEquals(user.getPlayerName(), stored.getPlayerName());
        assertEquals(1, game.signInSuccessCount);
        // the leaderboard is shown in place of the sign-in popup
        assertNotNull(activity.findViewById(R.id.mlLeaderBoardRoot));
    }

    @Test
    public void googleSignInThatFailsEndsTheScreenWithTheFailureResult() {
        Intent intent = SelriVioSDK.getInstance().userClient(SdkTestSupport.context()).getSignInIntent();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();

        activity.findViewById(R.id.btnGoogleLogin).performClick();
        Intent googleIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(googleIntent, Activity.RESULT_CANCELED, new Intent());
        SdkTestSupport.idle();

        assertTrue(activity.isFinishing());
        assertEquals(102, shadowOf(activity).getResultCode());
        assertNull(SelriVioSDK.getInstance().getUser());
    }

    @Test
    public void facebookLoginThatFailsShowsTheLoginFailedMessage() {
        Intent intent = SelriVioSDK.getInstance().userClient(SdkTestSupport.context()).getSignInIntent();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();

        activity.findViewById(R.id.btnFBLogin).performClick();
        SdkTestSupport.idle();

        assertEquals(activity.getString(R.string.sdk_login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(102, shadowOf(activity).getResultCode());
    }

    @Test
    public void silentSignInWithoutAnEarlierGoogleAccountFails() {
        UserClient userClient = SelriVioSDK.getInstance().userClient(SdkTestSupport.context());
        assertFalse(userClient.canSilentSignIn());
        final boolean[] failed = {false};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        userClient.silentSignIn(activity, new SignInCallback() {
            @Override public void onSignInSuccess() { }
            @Override public void onSignInFailure() { failed[0] = true; }
        });
        SdkTestSupport.idle();

        assertTrue(failed[0]);
        assertNull(SelriVioSDK.getInstance().getUser());
    }
}
