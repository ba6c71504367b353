package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnovia.selrivio.R;
import com.dalnovia.selrivio.view.activities.DashboardActivity;
import com.dalnovia.selrivio.view.activities.LevelSelectionActivity;
import com.dalnovia.selrivio.view.activities.SinglePlayerGamePlayActivity;
import com.google.android.gms.ads.AdStandIn;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.selrivio.inappmarket.data.entity.IAMTransaction;
import com.selrivio.inappmarket.data.entity.IAMTransactionState;
import com.selrivio.inappmarket.data.local.IAMTransactionDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ads.rewarded.RewardedAdListener;
import app.nativead.NativeAdViewHolder;
import app.storage.UserDataPrefs;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private Activity activity;
    private AdManager manager;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        AdStandIn.failLoads = false;
        startAsAFreshProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Mobile Ads finishes starting
        manager = AdManager.Companion.createManager();
    }

    @After
    public void tearDown() {
        AdStandIn.failLoads = false;
    }

    /** The process-wide ad state outlives each test's application: a fresh process's start asks Mobile Ads to start. */
    private static void startAsAFreshProcess() throws ReflectiveOperationException {
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field started = AdManager.class.getDeclaredField("initStarted");
        started.setAccessible(true);
        ((AtomicBoolean) started.get(null)).set(false);
        AdManager.Companion.initialize(false);
        idle(); // the main looper's first turn, before the first screen
    }

    @Test
    public void theFirstLevelFromTheLevelListShowsTheGameStartInterstitial() throws ReflectiveOperationException {
        startAsAFreshProcess();
        LevelSelectionActivity levels = Robolectric.buildActivity(LevelSelectionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Mobile Ads finished starting with the level list up: its manager preloaded the game-start ad
        assertTrue(AdManager.Companion.getManager().isInterstitialLoaded());
        RecyclerView grid = levels.findViewById(R.id.level_grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 1280);
        grid.getChildAt(0).performClick();
        idle();
        // play count 0 is due: the ad showed, and the level starts once it closes
        assertFalse(AdManager.Companion.getManager().isInterstitialLoaded());
        assertEquals(SinglePlayerGamePlayActivity.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAppOpenAdShowsWhenTheAppComesBackFromTheBackground() throws Exception {
        // the device starts the manifest's content providers with the process (lifecycle-process's initializer)
        Context context = RuntimeEnvironment.getApplication();
        for (ProviderInfo p : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
        startAsAFreshProcess();
        ActivityController<DashboardActivity> home = Robolectric.buildActivity(DashboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Mobile Ads starts and loads the app-open ad
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.restart();
        // back in the foreground: the overlay is up while the loaded ad shows, and the ad's dismissal takes it down
        assertTrue(home.get().isOverlayVisible());
        idle();
        assertFalse(home.get().isOverlayVisible());
    }

    private static boolean showsAd(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView && "Ad".contentEquals(((TextView) group.getChildAt(i)).getText())) {
                return true;
            }
            if (group.getChildAt(i) instanceof ViewGroup && showsAd((ViewGroup) group.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theBannerShowsInItsContainer() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        manager.showBanner(activity, container);
        idle();
        assertTrue(showsAd(container));
    }

    @Test
    public void aBannerThatNeverFillsGivesUpAfterItsRetries() {
        AdStandIn.failLoads = true;
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        manager.showBanner(activity, container);
        idle();
        assertFalse(showsAd(container));
        // the given-up banner no longer counts as active: the next call builds a new one
        AdStandIn.failLoads = false;
        manager.showBanner(activity, container);
        idle();
        assertTrue(showsAd(container));
    }

    @Test
    public void theGameStartInterstitialShowsOnlyWhenThePlayCountIsDue() {
        manager.showInterstitialDefault(activity);
        idle();
        assertTrue(manager.isInterstitialLoaded());
        int[] closed = {0};
        // the interval is 3 games: the fourth start is not due, and is counted
        assertFalse(manager.tryShowOnGameStart(activity, 4, () -> closed[0]++));
        assertEquals(5, UserDataPrefs.getLong2(activity, "PREF_GAME_PLAY_COUNT"));
        assertTrue(manager.tryShowOnGameStart(activity, 6, () -> closed[0]++));
        idle();
        assertEquals(1, closed[0]);
        assertFalse(manager.isInterstitialLoaded());
        assertEquals(7, UserDataPrefs.getLong2(activity, "PREF_GAME_PLAY_COUNT"));
    }

    @Test
    public void anInterstitialThatNeverFillsIsNotShown() {
        AdStandIn.failLoads = true;
        manager.showInterstitialDefault(activity);
        idle();
        assertFalse(manager.isInterstitialLoaded());
        assertFalse(manager.isInterstitialLoading());
        assertFalse(manager.tryShowOnGameStart(activity, 3, () -> { }));
    }

    @Test
    public void theNativeAdFillsTheGameOverViews() {
        manager.showNativeDefault();
        idle();
        assertTrue(manager.isNativeLoaded());
        NativeAdView adView = new NativeAdView(activity);
        TextView headline = new TextView(activity);
        TextView callToAction = new TextView(activity);
        ImageView icon = new ImageView(activity);
        manager.bindNativeAd(adView, new NativeAdViewHolder(new MediaView(activity), headline, callToAction, icon,
                new RatingBar(activity), new TextView(activity)));
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals("Ad", headline.getText().toString());
        assertEquals(View.INVISIBLE, callToAction.getVisibility());
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void nothingShowsOnceRemoveAdsIsOwned() {
        IAMTransaction removeAds = new IAMTransaction();
        removeAds.setProductId("remove_ads");
        removeAds.transactionState(IAMTransactionState.ACKNOWLEDGED);
        IAMTransactionDao.INSTANCE.insertTransaction(removeAds, null);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        manager.showBanner(activity, container);
        manager.showInterstitialDefault(activity);
        idle();
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(showsAd(container));
        assertFalse(manager.isInterstitialLoaded());
        assertFalse(manager.tryShowOnGameStart(activity, 3, () -> { }));
        // the market's database outlives the test's application: cancel the purchase for the tests after
        removeAds.transactionState(IAMTransactionState.ADMIN_CANCELLED);
        IAMTransactionDao.INSTANCE.insertTransaction(removeAds, null);
    }

    private List<String> rewardedEvents() {
        List<String> events = new ArrayList<>();
        manager.loadRewarded(activity);
        manager.setRewardedListener(new RewardedAdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdFailedToLoad(String message) { events.add("failed"); }
            public void onAdFailedToShow(String message) { events.add("failedToShow"); }
            public void onAdClosed() { events.add("closed"); }
            public void onUserEarnedReward() { events.add("reward"); }
        });
        idle();
        return events;
    }

    @Test
    public void theRewardedAdRewardsAndTellsItsListenerItClosed() {
        List<String> events = rewardedEvents();
        assertTrue(manager.isRewardedLoaded());
        manager.showRewardedIfReady(activity);
        idle();
        assertEquals(List.of("loaded", "reward", "closed"), events);
    }

    @Test
    public void aRewardedAdThatNeverFillsSaysItIsUnavailable() {
        AdStandIn.failLoads = true;
        List<String> events = rewardedEvents();
        assertEquals(List.of("failed"), events);
        assertFalse(manager.isRewardedLoaded());
        assertFalse(manager.isRewardedReady());
    }
}
