package com.dalnovia.selrivio.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnovia.selrivio.R;
import com.google.firebase.auth.FirebaseAuth;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.profile.ProfileActivity;
import com.selrivio.sdk.client.signin.SignInActivity;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Google sign-in in the game's application, with a Google account on the device; results go back as Android hands them. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAccountTest {

    @Before
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static void deviceAccount(String name) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    /** The screen presses the Google button; the account screen it opens answers, and its result goes back to it. */
    private static void chooseGoogleAccount(Activity screen) throws Exception {
        screen.findViewById(R.id.btnGoogleLogin).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity accounts = Robolectric.buildActivity(Class.forName(request.intent.getComponent().getClassName())
                .asSubclass(Activity.class), request.intent).setup().get();
        shadowOf(screen).receiveResult(request.intent, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSignInScreensResultShowsTheGooglePlayerOnTheHomeScreen() throws Exception {
        deviceAccount("ana@example.org");
        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        home.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();

        chooseGoogleAccount(signIn);
        assertTrue(signIn.isFinishing());
        shadowOf(home).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("ana", ((TextView) home.findViewById(R.id.tv_user)).getText().toString());
    }

    @Test
    public void aGuestWhoSignsInWithGoogleOpensTheProfileAsThatPlayer() throws Exception {
        deviceAccount("bo@example.org");
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        SignInHelper.guestLogin(any, new SignInHelper.SignInCallback() {
            @Override public void onSignInSuccess(boolean newPlayer) { }
            @Override public void onSignInFailure() { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        String guestUid = SelriVioSDK.getInstance().getUser().getUid();

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                SelriVioSDK.getInstance().userClient(any).getProfileEditIntent()).setup().get();
        chooseGoogleAccount(profile);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        User user = SelriVioSDK.getInstance().getUser();
        assertEquals(guestUid, user.getUid());
        assertEquals(User.GOOGLE_PLAYER, user.getPlayerType());
        assertEquals("bo@example.org", user.getEmailId());
        assertEquals(user.getPlayerName(), ((EditText) profile.findViewById(R.id.et_name)).getText().toString());
    }
}
