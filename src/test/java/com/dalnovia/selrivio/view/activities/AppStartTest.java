package com.dalnovia.selrivio.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnovia.selrivio.R;
import com.selrivio.inappmarket.IAMTestSupport;
import com.selrivio.inappmarket.data.entity.IAMProductType;
import com.selrivio.inappmarket.data.local.IAMPrefDao;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.entity.User;

import org.junit.BeforeClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;


/** What the application's start prepares (the stored data upgraded, the market's defaults seeded), and the way back from the first screens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void serverData() {
        // the server's stored data, as RunApp starts it: the market's product catalogue
        System.setProperty("firestore.data", new File("src/test/resources/server-data.json").getAbsolutePath());
    }

    @Test
    public void aNewGuestGetsAFreeAvatarOfTheServersCatalogue() throws Exception {
        // an earlier test in this JVM may have left its own market SDK in place: start the market afresh,
        // as on a new install, whose first start reads the catalogue
        IAMTestSupport.resetSdk();
        IAMPrefDao.INSTANCE.saveBooleanValue(RuntimeEnvironment.getApplication(), "is_default_iam_products_inserted_v2", false);
        RuntimeEnvironment.getApplication().onCreate();
        for (int i = 0; i < 500 && app.ads.manager.Settings.INSTANCE.getActiveOrPurchasedProducts(IAMProductType.AVATARS).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        SignInHelper.guestLogin(Robolectric.buildActivity(android.app.Activity.class).setup().get(), new SignInHelper.SignInCallback() {
            @Override public void onSignInSuccess(boolean newPlayer) { }
            @Override public void onSignInFailure() { }
        });
        shadowOf(Looper.getMainLooper()).idle();

        User guest = SelriVioSDK.getInstance().getUser();
        assertNotNull(guest);
        // the catalogue's free avatars are blue and green, whose player icons are icon1 and icon2
        int free = Arrays.asList("avatar_blue", "avatar_green").indexOf(guest.getAvatarId());
        assertTrue(guest.getAvatarId(), free >= 0);
        assertEquals("player_icons/icon" + (free + 1) + ".png", guest.getPlayerImg());
    }

    @Test
    public void theFirstLevelOfANewInstallStartsTheGame() {
        LevelSelectionActivity activity = Robolectric.buildActivity(LevelSelectionActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.level_grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 1280);
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SinglePlayerGamePlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("level_id", -1));
    }

    @Test
    public void theMarketSeedsItsDefaultsSoItsProductListMaySync() {
        Context context = RuntimeEnvironment.getApplication();
        // the encrypted seed ends in its failure branch and marks the defaults done: without that,
        // IAMFirebaseRemoteDB refuses every product down-sync
        assertTrue(app.ads.manager.Settings.INSTANCE.isDefaultProductsInserted(context));
    }

    @Test
    public void backLeavesTheLevelListTheModeChoiceAndTheBluetoothCareer() {
        // their overlay (the app-open ad's) is hidden until an ad is due, so back is not swallowed
        LevelSelectionActivity levels = Robolectric.buildActivity(LevelSelectionActivity.class).setup().get();
        levels.onBackPressed();
        assertTrue(levels.isFinishing());
        GameModeSelectionActivity modes = Robolectric.buildActivity(GameModeSelectionActivity.class).setup().get();
        modes.onBackPressed();
        assertTrue(modes.isFinishing());
        BluetoothCareerActivity career = Robolectric.buildActivity(BluetoothCareerActivity.class).setup().get();
        career.onBackPressed();
        assertTrue(career.isFinishing());
    }
}
