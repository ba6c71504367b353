/*
 * Runs the game's home screen. It wires the menu to the game modes, sign-in, sharing, rating and
 * settings, and it places every popup (settings, rewards, resume game, purchase, rate and startup
 * notices) inside one overlay; the other methods read that overlay's visibility to tell whether a
 * popup is open. It also runs the ads: a banner, an interstitial shown when the user leaves by
 * back press, and a rewarded video that adds reward points, plus a countdown to the next daily
 * points. When the remove-ads product is not owned, a BillingManager is created. Its callbacks,
 * the purchase check on resume and the purchase popup keep the remove-ads state in step and hide
 * the ads once it is bought. Deep links that arrive at creation or through a new intent are
 * resolved through Deeplink.
 */
package com.dalnovia.selrivio.view.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.q;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.SignInCallback;
import com.selrivio.sdk.entity.User;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.dalnovia.selrivio.R;
import com.dalnovia.selrivio.data.repository.LevelScoreRepository;
import com.dalnovia.selrivio.data.repository.PausedGameRepository;
import com.dalnovia.selrivio.data.repository.PreferenceStore;
import com.dalnovia.selrivio.data.repository.SubscriptionRepository;
import com.dalnovia.selrivio.dto.Subscription;
import com.dalnovia.selrivio.dto.UserLevelScore;
import com.dalnovia.selrivio.model.Deeplink;
import com.dalnovia.selrivio.model.GameResult;
import com.dalnovia.selrivio.model.PausedGame;
import com.dalnovia.selrivio.model.SoundType;
import com.dalnovia.selrivio.online.OnlineGameHelper;
import com.dalnovia.selrivio.utils.ActionCallback;
import com.dalnovia.selrivio.utils.AppExecutors;
import com.dalnovia.selrivio.utils.DateUtil;
import com.dalnovia.selrivio.utils.DeviceUtil;
import com.dalnovia.selrivio.utils.GameHelper;
import com.dalnovia.selrivio.utils.GameUtil;
import com.dalnovia.selrivio.utils.LogUtil;
import com.dalnovia.selrivio.utils.ads.AdManager;
import com.dalnovia.selrivio.utils.analytics.AnalyticsHelper;
import com.dalnovia.selrivio.utils.billing.BillingManager;
import com.dalnovia.selrivio.utils.billing.BillingSkus;
import com.dalnovia.selrivio.utils.config.RemoteConfig;
import com.dalnovia.selrivio.utils.settings.PermissionHelper;
import com.dalnovia.selrivio.utils.settings.SettingState;
import com.dalnovia.selrivio.utils.settings.SettingType;
import com.dalnovia.selrivio.utils.settings.SettingsManager;
import com.dalnovia.selrivio.view.util.PopupHelper;
import com.skyfishjy.library.RippleBackground;

import java.util.Calendar;
import java.util.List;

/**
 * Implements BillingManager.BillingUpdatesListener so the billing manager created in onCreate can
 * report connection, acknowledgement and purchase changes back here, where they update the views.
 */
public class NineDiskGameHomeActivity extends BaseActivity implements BillingManager.BillingUpdatesListener {
    /**
     * Request code sent with the sign-in intent in signIn and matched in onActivityResult to
     * refresh the profile.
     */
    private static final int RC_SIGN_IN = 9006;
    /**
     * While true, a back press exits at once. onMatchHistoryClick clears it, so the first back
     * press after that only shows a toast and sets it again, and the second press exits.
     */
    private boolean exitPending = true;
    private AdView adView;
    /**
     * Created on each onResume by startRewardCountdown and cancelled in onPause, so the countdown
     * ticks only while the screen is showing.
     */
    private CountDownTimer rewardCountDownTimer;
    /**
     * Request code for the Bluetooth permission prompt in onBluetoothClick;
     * onRequestPermissionsResult compares against it before opening BluetoothActivity.
     */
    private int bluetoothRequestCode = 98;
    /**
     * Set only by the load callback in onCreate and set back to null when that load fails.
     * onBackPressed shows it when present, and its content callback then completes the exit.
     */
    private InterstitialAd interstitialAd;
    /**
     * The first tap on the sound or flying checkbox never plays the click sound; each later tap
     * that turns that setting on does.
     */
    boolean musicFirstToggle = true;
    boolean flyingFirstToggle = true;
    /**
     * Cleared once the settings card's size has been fixed, so the posted resize in
     * showSettingsPopup runs only on the first opening.
     */
    private boolean settingsFirstOpen = true;
    /**
     * Passed to showStartupPopups and cleared at the end of onResume, so the launch-only popups
     * are considered on the first resume only.
     */
    private boolean firstResume = true;
    private SettingState soundSetting;
    private SettingState flyingSetting;
    /**
     * Stays null when the remove-ads product was already owned at creation; startPurchaseFlow,
     * checkPurchaseStatus and onDestroy test it for null before use.
     */
    private BillingManager billingManager;
    /**
     * The daily reward countdown label, looked up in setupRewardsPopup and written by
     * startRewardCountdown.
     */
    private TextView rewardTimerText;
    /**
     * Product details cached once a query finds the remove_ads item, so startPurchaseFlow can fill
     * the card again without a new query.
     */
    private SkuDetails removeAdsSku;
    /**
     * Holds a loaded rewarded ad until it is shown; the e() callback set in showLoadedRewardAd
     * sets it back to null.
     */
    private RewardedAd rewardedAd = null;
    /**
     * -1 means no failed load is on record, because a load is running, has succeeded or was never
     * tried. Otherwise it holds the a() value of the last LoadAdError, which onResume and
     * onWatchRewardClick use to decide whether to reload.
     */
    private int rewardedAdLoadError = -1;
    /**
     * Makes the first opening of the rewards popup start a load even when no error is recorded.
     */
    private boolean rewardAdFirstLoad = true;
    private RippleBackground adRipple;
    /**
     * Full-screen overlay that hosts every popup. Its visibility is the flag the rest of the class
     * reads to know whether a popup is showing.
     */
    private FrameLayout popupRoot;

    public BillingManager getBillingManager() {
        return billingManager;
    }

    @Override
    public void onAcknowledgeResult(BillingResult billingResult) {
        // Only a result whose a() value equals OK triggers a new purchase query; a null result or
        // any other value is ignored.
        if (billingResult != null && billingResult.a() == BillingClient.BillingResponseCode.OK) {
            billingManager.queryPurchases();
        }
    }

    @Override
    public void onBillingConnected() {
        // Billing may connect after the user has already opened the purchase card. If that card
        // and the overlay are both visible, the product query that startPurchaseFlow skipped is
        // made now.
        if (findViewById(R.id.ll_subscription_popup).getVisibility() == View.VISIBLE &&
                popupRoot.getVisibility() == View.VISIBLE) {
            queryInAppPurchases();
        }
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // The state acted on here is read from SubscriptionRepository under the remove_ads key.
        Subscription subscription = SubscriptionRepository.getSubscription("remove_ads");

        if (subscription != null) {
            switch (subscription.getPurchaseState()) {
                // Pending counts the same as purchased here: the banner, the remove-ads button and
                // the rewards entry are hidden at once. Any other state leaves the views as they
                // are.
                case Purchase.PurchaseState.PENDING:
                case Purchase.PurchaseState.PURCHASED:
                    adView.setVisibility(View.GONE);
                    findViewById(R.id.iv_remove_ads).setVisibility(View.INVISIBLE);
                    findViewById(R.id.cl_rewards).setVisibility(View.GONE);
                    break;
            }
            // Logged for every stored subscription, whatever its state.
            Bundle params = buildPurchaseBundle(subscription);

            AnalyticsHelper.logBundleEvent("ON_PURCHASE_UPDATED", params);
        }
    }

    private void startPurchaseFlow() {
        // Any open popup is cleared first, then a fresh purchase card is inflated with its spinner
        // showing.
        hidePopups();
        popupRoot.setVisibility(View.VISIBLE);
        showSubscriptionView();
        // While no response code above -1 is known, nothing is queried and the card keeps its
        // spinner; onBillingConnected makes the query later if the card is still open.
        if (billingManager != null && billingManager.getBillingClientResponseCode() > -1) {
            // A product cached by an earlier query fills the card directly; otherwise the product
            // list is queried and handlePurchaseQueryResult fills the card.
            if (removeAdsSku != null) {
                showRemoveAdsSku();
            } else {
                queryInAppPurchases();
            }
        }
    }

    // Called after an activity that was launched with
    // startActivityForResult() has ended.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request started in signIn is handled. A result other than RESULT_OK
        // leaves the profile as it is.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                updateUserProfile(SelriVioSDK.getInstance().getUser());
            }
        }
    }

    /**
     * Closes an open popup first; otherwise exits, showing the interstitial ad if one is loaded.
     * After returning from the saved games screen a second press is needed to exit.
     */
    @Override
    public void onBackPressed() {
        if (popupRoot.getVisibility() == View.VISIBLE) {
            hidePopups();
        } else {
            if (exitPending) {
                if (interstitialAd != null) {
                    // The exit itself happens in the interstitial's content callback, which calls
                    // the base onBackPressed once the ad closes or fails to show.
                    interstitialAd.show(this);
                } else {
                    AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this, "ExitConfirmClick",
                            "ExitConfirmClick",
                            "ExitConfirmClick");
                    super.onBackPressed();
                }
            } else {
                exitPending = true;
                Toast.makeText(NineDiskGameHomeActivity.this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before the base onCreate and before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nine_disk);

        // Hides the status bar for this window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The SDK reschedules its alarms each time this screen is created.
        SelriVioSDK.getInstance().rescheduleAlarms();

        // Billing is set up only while the remove-ads product is not owned. When it is owned,
        // billingManager stays null and none of the listener callbacks are registered.
        if (!SubscriptionRepository.isOwned("remove_ads")) {
            billingManager = new BillingManager(this, this);
        }
        popupRoot = findViewById(R.id.fl_popup_root);
        // The empty listener makes the overlay clickable, so taps on it stop there instead of
        // reaching the menu behind an open popup.
        popupRoot.setOnClickListener(view -> {
            //do nothing on this
        });

        // GameHelper is initialised before the reward points are read further down and in
        // onResume.
        GameHelper.initialize(this);

        GameUtil.setTypeface((TextView) findViewById(R.id.single_player), this);
        GameUtil.setTypeface((TextView) findViewById(R.id.multi_player), this);
        GameUtil.setTypeface((TextView) findViewById(R.id.play_online), this);
        GameUtil.setTypeface((TextView) findViewById(R.id.play_bluetooth), this);
        GameUtil.setTypeface((TextView) findViewById(R.id.tvRate), this);
        GameUtil.setTypeface((TextView) findViewById(R.id.more_games), this);
        GameUtil.setTypeface((TextView) findViewById(R.id.tv_user_name), this);

        // Each menu view forwards to a private handler below. Each handler that opens a popup
        // calls hidePopups first, so only one popup shows at a time.
        findViewById(R.id.ll_single_player).setOnClickListener(view -> onSinglePlayerClick(view));
        findViewById(R.id.ll_online).setOnClickListener(view -> onNewOnlineClick(view));
        findViewById(R.id.ll_multi_player).setOnClickListener(view -> onMultiPlayerClick(view));
        findViewById(R.id.ll_bluetooth).setOnClickListener(view -> onBluetoothClick(view));
        findViewById(R.id.ll_rate_us).setOnClickListener(view -> onRateClick(view));
        findViewById(R.id.ll_more_games).setOnClickListener(view -> onMoreGamesClick(view));
        findViewById(R.id.cl_rewards).setOnClickListener(view -> onAddRewardClick(view));
        findViewById(R.id.rate).setOnClickListener(view -> onRateUsClick(view));
        findViewById(R.id.how_to_play).setOnClickListener(view -> onHowToPlayClick(view));
        findViewById(R.id.share).setOnClickListener(view -> onShareClick(view));
        findViewById(R.id.iv_settings).setOnClickListener(view -> onSettingsClick(view));
        findViewById(R.id.iv_remove_ads).setOnClickListener(view -> onRemoveAdsClick(view));
        findViewById(R.id.ll_user).setOnClickListener(view -> onUserProfileClick(view));
        findViewById(R.id.clMatchHistory).setOnClickListener(view -> onMatchHistoryClick(view));

        adRipple = findViewById(R.id.rb_ads);
        adRipple.e();
        // The badge is visible only when the mobile country code equals one of the two listed
        // values. Otherwise it is INVISIBLE and still keeps its place in the layout.
        if (GameUtil.getMobileCountryCode().equals("404") || GameUtil.getMobileCountryCode().equals("405")) {
            findViewById(R.id.iv_made_in_india).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_made_in_india).setVisibility(View.INVISIBLE);
        }

        adView = findViewById(R.id.adView);
        // An active remove-ads subscription hides the remove-ads button, the ripple and the
        // rewards entry from the start.
        if (SubscriptionRepository.isActive("remove_ads")) {
            findViewById(R.id.iv_remove_ads).setVisibility(View.INVISIBLE);
            adRipple.f();
            adRipple.setVisibility(View.GONE);
            findViewById(R.id.cl_rewards).setVisibility(View.GONE);
        }

        // All ad setup sits in one try block. An exception while loading the banner, the rewarded
        // ad or the interstitial is logged, and the rest of onCreate still runs.
        try {
            AdManager.INSTANCE.loadBannerAd(adView, NineDiskGameHomeActivity.class.getSimpleName());

            AnalyticsHelper.logScreenView(this, "MainScreen");

            final int currentPoints = GameHelper.getRewardPoints(NineDiskGameHomeActivity.this);

            // The rewarded ad is preloaded only when ads are not removed and the balance is at
            // most the remote maximum. For example, with a maximum of 50, a balance of 50 preloads
            // and a balance of 51 does not.
            if (!SubscriptionRepository.isActive("remove_ads") && currentPoints <= RemoteConfig.getMaxPointsForRewardAd()) {
                loadRewardedAd(0);
            }
            AdRequest adRequest = AdManager.INSTANCE.getAdRequest();
            // Without an ad request from AdManager no interstitial is loaded, and a back press
            // then exits directly.
            if (adRequest != null) {
                // Load the interstitial ad shown on exit
                InterstitialAd.load(NineDiskGameHomeActivity.this,
                        getResources().getString(R.string.full_screen_ad_unit_id),
                        adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                                // With no ad kept, onBackPressed falls through to the plain exit.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(@NonNull final InterstitialAd ad) {
                                super.onAdLoaded(ad);
                                interstitialAd = ad;
                                AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                                        "HomeScreen_Interstitial_onAdLoaded",
                                        "HomeScreen_Interstitial_onAdLoaded",
                                        "HomeScreen_Interstitial_onAdLoaded");

                                // The content callback is attached as soon as the ad loads, so
                                // whenever onBackPressed shows the ad, the callbacks below can
                                // finish the exit.
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void a() {
                                        super.a();
                                    }

                                    @Override
                                    public void b() {
                                        super.b();
                                        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                                                "HomeScreen_Interstitial_onAdClosed",
                                                "HomeScreen_Interstitial_onAdClosed",
                                                "HomeScreen_Interstitial_onAdClosed");

                                        // Calls the base class's onBackPressed rather than this
                                        // class's override, so closing the ad exits the screen
                                        // instead of showing the ad again.
                                        NineDiskGameHomeActivity.super.onBackPressed();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        // If the ad cannot be shown, the exit still happens.
                                        NineDiskGameHomeActivity.super.onBackPressed();
                                    }

                                    @Override
                                    public void d() {
                                        super.d();
                                    }

                                    @Override
                                    public void e() {
                                        super.e();
                                        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                                                "HomeScreen_Interstitial_onAdOpened",
                                                "HomeScreen_Interstitial_onAdOpened",
                                                "HomeScreen_Interstitial_onAdOpened");
                                    }
                                });
                            }
                        });
            }
        } catch (Exception e) {
            LogUtil.logException(NineDiskGameHomeActivity.class.getSimpleName(), e);
        }

        // Both popups are wired once here. Their views stay in the layout and are only shown or
        // hidden afterwards.
        setupSettingsPopup();
        setupRewardsPopup();

        ((TextView) findViewById(R.id.tv_points)).setText("" + GameHelper.getRewardPoints(NineDiskGameHomeActivity.this));

        // The first-open event fires only once, because the flag is checked first and set right
        // after logging.
        if (!AnalyticsHelper.hasFlag(this, "FIRSTTIME_APP_OPEN")) {
            AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                    "FirstAppOpen",
                    "FirstAppOpen",
                    "FirstAppOpen");
            AnalyticsHelper.setFlag(this, "FIRSTTIME_APP_OPEN", true);
        }

        // Records whether a network was reachable when the screen was created.
        if (DeviceUtil.isNetworkAvailable(this)) {
            AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                    "Network",
                    "NetworkConnected",
                    "NetworkConnected");
        } else {
            AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                    "Network",
                    "NetworkDisconnected",
                    "NetworkDisconnected");
        }

        //checks if there is any deeplink params in intent
        if (getIntent() != null && getIntent().getData() != null) {
            handleDeepLink(getIntent().getData());
        }

        // The leaderboard sync check runs at the end of every creation.
        SelriVioSDK.getInstance().leaderboardClient(this).checkForLeaderboardUpSyncDownSync();
    }

    @Override
    public void onDestroy() {
        // The banner and the billing connection are released before the base onDestroy runs;
        // billingManager is null when the product was owned.
        if (adView != null) {
            adView.a();
        }
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A deep link delivered to the running activity is handled the same way as one delivered
        // at creation. An intent without data is ignored.
        if (intent.getData() != null) {
            handleDeepLink(intent.getData());
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.c();
        }

        // The countdown stops while the screen is paused; onResume builds a new one from the
        // stored time.
        if (rewardCountDownTimer != null) {
            rewardCountDownTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Request code 99 leads to OnlineGameHelper and the Bluetooth code leads to
        // BluetoothActivity, each only if the permissions are actually held. Any other case,
        // including a denied prompt, goes to the base class.
        if (requestCode == 99 && PermissionHelper.hasPermissions()) {
            OnlineGameHelper.onPermissionsGranted(this);
        } else if (requestCode == bluetoothRequestCode && PermissionHelper.hasBluetoothPermissions()) {
            Intent intent = new Intent(this, BluetoothActivity.class);
            // Variant 2 is set before BluetoothActivity starts, as in onBluetoothClick.
            GameHelper.setGameVariant(NineDiskGameHomeActivity.this, 2);
            startActivity(intent);
            AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                    "BluetoothModeClick",
                    "BluetoothModeClick",
                    "BluetoothModeClick");
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        ((TextView) findViewById(R.id.tv_points)).setText("" + GameHelper.getRewardPoints(NineDiskGameHomeActivity.this));

        // The countdown is rebuilt on each resume because onPause cancelled the previous one.
        startRewardCountdown();
        super.onResume();
        // Once the base onResume has run, pending or unacknowledged purchases are followed up if
        // billing is ready.
        checkPurchaseStatus();

        if (adView != null) {
            adView.d();
        }

        // Startup popups are reconsidered on every resume; the launch-only ones are considered
        // only while firstResume is still true.
        showStartupPopups(firstResume);

        GameHelper.refresh();

        // A missing user shows as guest and may start a silent sign-in.
        updateUserProfile(SelriVioSDK.getInstance().getUser());
        firstResume = false;

        // A load that failed earlier is retried when the user returns to the screen; -1 means
        // there is nothing to retry.
        if (rewardedAdLoadError != -1) {
            loadRewardedAd(0);
        }
    }

    private void startRewardCountdown() {
        // The stored value is the time points were last added. The next daily reward falls one
        // day, 86,400,000 ms, after it.
        long lastAddTiming = PreferenceStore.getLong(this, "PREF_REWARD_POINTS_ADD_TIME");
        // Example: points added 3 hours ago give 86,400,000 − 10,800,000 = 75,600,000 ms, which is
        // 21 hours left.
        long nextTimer = (lastAddTiming + 86400000L) - Calendar.getInstance().getTimeInMillis();
        // More than a day left shows whole days instead of a clock. For example, 200,000,000 ms /
        // 86,400,000 gives 2 days, and the remainder is dropped.
        if (nextTimer > 86400000L) {
            long nextDayMillis = nextTimer / 86400000L;
            rewardTimerText.setText(nextDayMillis + " " + getResources().getString(R.string.days));
        } else {
            // Counts down from the remaining time and updates the label once per second.
            rewardCountDownTimer = new CountDownTimer(nextTimer, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: 3,725,000 ms gives 3725 s, so s = 5, m = 2 and h = 1, and the label
                    // reads 01:02:05.
                    long seconds = millisUntilFinished / 1000;
                    long s = seconds % 60;
                    long m = (seconds / 60) % 60;
                    long h = seconds / (60 * 60);
                    // Each part of 9 or less gets a leading zero.
                    rewardTimerText.setText((h <= 9 ? "0" + h : h) + ":" +
                            (m <= 9 ? "0" + m : m) + ":" + (s <= 9 ? "0" + s : s));
                }

                @Override
                public void onFinish() {
                    //empty method of abstract class
                }
            }.start();
        }
    }

    private void showStartupPopups(boolean isAppLaunch) {
        // Nothing is shown while another popup is already open, so a popup the user opened before
        // this resume is left alone.
        if (popupRoot.getVisibility() == View.VISIBLE) {
            return;
        }
        hidePopups();
        // PopupHelper reports the user's choice through this callback. Action 1 starts the
        // purchase flow; 0 or a missing argument closes the popups; any other value does nothing.
        ActionCallback popupActionListener = new ActionCallback() {
            @Override
            public void onAction(Object... objects) {
                int action = 0;
                if (objects != null && objects.length > 0) {
                    action = (int) objects[0];

                }
                if (action == 0) {
                    hidePopups();
                } else if (action == 1) {
                    startPurchaseFlow();
                }
            }
        };

        // The checks run in order and stop at the first one that shows something: first launch,
        // network notice, bottom popup, centre popup, then launch popup.
        if (isAppLaunch &&
                getSharedPreferences("FirstTime", Context.MODE_PRIVATE)
                        .getBoolean("FirstLaunch", true)) {
            // On the very first launch the tutorial opens and no popup is shown. The stored flag
            // keeps this to one time, and the first-open time is recorded.
            Intent intent = new Intent(NineDiskGameHomeActivity.this, HowToPlayActivity.class);
            startActivity(intent);
            SharedPreferences.Editor editor = getSharedPreferences("FirstTime",
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean("FirstLaunch", false);
            editor.apply();
            PreferenceStore.putLong(this, "PREF_FIRST_APP_OPEN_TIME", Calendar.getInstance().getTimeInMillis());
        } else if (isAppLaunch &&
                RemoteConfig.getBoolean("show_network_popup") &&
                !DeviceUtil.isNetworkAvailable(this) &&
                PopupHelper.showNetworkPopup(this,
                        (ViewGroup) findViewById(R.id.rl_popup),
                        popupActionListener)) {
            // PopupHelper returns true only when it has placed a popup, so the overlay is made
            // visible only in that case.
            popupRoot.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_popup_window).setVisibility(View.VISIBLE);
        } else if (PopupHelper.showBottomPopup(this,
                (LinearLayout) findViewById(R.id.ll_bottom_popup),
                popupActionListener)) {
            // The bottom popup needs only the overlay; the centre and launch popups also need the
            // popup window.
            popupRoot.setVisibility(View.VISIBLE);
        } else if (PopupHelper.showCenterPopup(this,
                (ViewGroup) findViewById(R.id.rl_popup),
                popupActionListener)) {
            popupRoot.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_popup_window).setVisibility(View.VISIBLE);
        } else if (isAppLaunch && PopupHelper.showLaunchPopup(this,
                (ViewGroup) findViewById(R.id.rl_popup),
                popupActionListener)) {
            popupRoot.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_popup_window).setVisibility(View.VISIBLE);
        }
    }

    private Bundle buildPurchaseBundle(Subscription subscription) {
        // Keys: order, email_id (only when a user is signed in), purchase_state and
        // is_acknowledged.
        Bundle params = new Bundle();

        params.putString("order", subscription.getOrderId());
        User user = SelriVioSDK.getInstance().getUser();
        if (user != null) {
            params.putString("email_id", user.getEmailId());
        }

        // Example: a purchased, unacknowledged item gives purchase_state PURCHASED and
        // is_acknowledged NO. Any state other than purchased or pending becomes UNSPECIFIED_STATE.
        params.putString("purchase_state", subscription.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? "PURCHASED" : subscription.getPurchaseState() == Purchase.PurchaseState.PENDING ? "PENDING" : "UNSPECIFIED_STATE");
        params.putString("is_acknowledged", subscription.isAcknowledged() ? "YES" : "NO");
        return params;
    }

    private void checkPurchaseStatus() {
        // Runs only when billing exists and its response code is OK, and only for a stored
        // remove_ads subscription.
        if (billingManager != null &&
                billingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK) {
            Subscription subscription = SubscriptionRepository.getSubscription("remove_ads");

            if (subscription != null) {
                Bundle params = buildPurchaseBundle(subscription);

                // A purchased item that is not yet acknowledged gets acknowledged; after a
                // successful acknowledgement, onAcknowledgeResult queries purchases again.
                if (subscription.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                        !subscription.isAcknowledged()) {
                    AnalyticsHelper.logBundleEvent("PURCHASE_ACKNOWLEDGE_STARTED", params);
                    billingManager.acknowledgePurchase(subscription.getPurchaseToken());
                } else if (subscription.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    AnalyticsHelper.logBundleEvent("PURCHASE_PENDING_QUERY_STARTED", params);
                    billingManager.queryPurchases();
                    PreferenceStore.putLong(this, "PREF_LAST_PURCHASE_QUERY_TIME",
                            Calendar.getInstance().getTimeInMillis());
                } else {
                    // Any other state is queried again only when no query time is stored, or when
                    // DateUtil.getDifference from that time to now is greater than 2. A stored
                    // value of 0 or less counts as no time stored.
                    Calendar lastQueryTime = null;
                    long queryTime = PreferenceStore.getLong(this, "PREF_LAST_PURCHASE_QUERY_TIME");
                    if (queryTime > 0) {
                        lastQueryTime = DateUtil.toCalendar(queryTime);
                    }
                    if (lastQueryTime == null || DateUtil.getDifference(lastQueryTime,
                            Calendar.getInstance()) > 2) {
                        AnalyticsHelper.logBundleEvent("PURCHASE_TIMED_QUERY_STARTED", params);
                        billingManager.queryPurchases();
                        PreferenceStore.putLong(this, "PREF_LAST_PURCHASE_QUERY_TIME",
                                Calendar.getInstance().getTimeInMillis());
                    }
                }
            }
        }
    }

    private void updateUserProfile(User user) {
        // A signed-in user shows the user name and, when the image URL is not empty, the avatar.
        if (user != null) {
            ((TextView) findViewById(R.id.tv_user_name)).setText(user.getUserName());
            //load user image
            if (user.getUserImageUrl() != null && !user.getUserImageUrl().equals("")) {
                loadUserAvatar(user.getUserImageUrl());
            }
        } else {
            ((ImageView) findViewById(R.id.iv_user)).setImageBitmap(null);
            ((TextView) findViewById(R.id.tv_user_name)).setText(getResources().getString(R.string.guest));
            // The guest view clears the avatar first. When silent sign-in is allowed and succeeds,
            // its callback calls this method again with the new user.
            if (SelriVioSDK.getInstance().userClient(this).canSilentSignIn()) {
                signIn(true);
            }
        }
    }

    private void loadUserAvatar(String imageUrl) {
        if (imageUrl != null && !imageUrl.equals("")) {
            // The observer is bound to this activity's lifecycle, so the bitmap only reaches the
            // ImageView while the activity is active.
            MutableLiveData<Bitmap> avatarData = new MutableLiveData<>();
            avatarData.observe(this, new Observer<Bitmap>() {
                @Override
                public void onChanged(Bitmap bitmap) {
                    if (bitmap != null) {
                        ((ImageView) findViewById(R.id.iv_user)).
                                setImageBitmap(DeviceUtil.getCircularBitmap(bitmap));
                    }
                }
            });

            // The download runs on the network executor, off the main thread, and its result is
            // passed to the LiveData. A null bitmap leaves the current image in place.
            AppExecutors.networkIO.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap image = DeviceUtil.downloadBitmap(imageUrl);
                    avatarData.m(image);
                }
            });
        }
    }

    private void signIn(boolean silent) {
        // When a user is already signed in, the only effect is an analytics event.
        if (SelriVioSDK.getInstance().getUser() == null) {
            if (silent) {
                // A failed silent sign-in is ignored, and the guest view stays.
                SelriVioSDK.getInstance().userClient(this).silentSignIn(this, new SignInCallback() {
                    @Override
                    public void onSignInSuccess() {
                        User user = SelriVioSDK.getInstance().getUser();
                        updateUserProfile(user);
                    }

                    @Override
                    public void onSignInFailure() {

                    }
                });
            } else {
                // Interactive sign-in returns through onActivityResult with RC_SIGN_IN.
                Intent signInIntent = SelriVioSDK.getInstance().userClient(this).getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);

            }
        } else {
            AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                    "DashboardAfterLoginClick",
                    "DashboardAfterLoginClick",
                    "DashboardAfterLoginClick");
        }
    }

    private void showSettingsPopup() {
        hidePopups();
        popupRoot.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_popup_window).setVisibility(View.VISIBLE);
        final ConstraintLayout settingsLayout = findViewById(R.id.settings_layout);
        settingsLayout.setVisibility(View.VISIBLE);
        if (settingsFirstOpen) {
            // Posted so the card has been laid out. Its size is then fixed once, at its full
            // height and six sevenths of its width; for example, a card 700 px wide becomes 600
            // px.
            settingsLayout.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = settingsLayout.getLayoutParams();

                    layoutParams.height = settingsLayout.getHeight();
                    layoutParams.width = (settingsLayout.getWidth() * 6) / 7;
                    settingsLayout.setLayoutParams(layoutParams);
                    settingsFirstOpen = false;
                }
            });
        }
    }

    private void showRewardPopup() {
        // A load starts when the last one failed or on the first opening, so the ad may be ready
        // by the time Watch is pressed.
        if (rewardedAdLoadError != -1 || rewardAdFirstLoad) {
            rewardAdFirstLoad = false;
            loadRewardedAd(0);
        }
        hidePopups();
        popupRoot.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_popup_window).setVisibility(View.VISIBLE);
        findViewById(R.id.cv_rewards).setVisibility(View.VISIBLE);
    }

    private void showSubscriptionView() {
        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                "SubscribePopupShown",
                "SubscribePopupShown",
                "SubscribePopupShown");
        LayoutInflater inflater = getLayoutInflater();
        // A new card is inflated on every call and replaces whatever the container held.
        View subscriptionView = inflater.inflate(R.layout.subscription_view, null);
        View child = subscriptionView.findViewById(R.id.cv_child);

        LinearLayout bottomPopupContainer;

        //hide the card and price until the product details are loaded
        subscriptionView.findViewById(R.id.cv_child).setVisibility(View.INVISIBLE);
        subscriptionView.findViewById(R.id.pb_purchase).setVisibility(View.VISIBLE);
        subscriptionView.findViewById(R.id.cl_rate).setVisibility(View.INVISIBLE);

        // Buying closes the card and shows only the reward progress spinner while the purchase
        // flow runs. Any value posted to paymentResult closes it again.
        subscriptionView.findViewById(R.id.tv_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                        "PurchaseCTAClick",
                        "PurchaseCTAClick",
                        "PurchaseCTAClick");
                hidePopups();
                popupRoot.setVisibility(View.VISIBLE);
                findViewById(R.id.rl_popup_window).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_reward).setVisibility(View.VISIBLE);
                MutableLiveData<Boolean> paymentResult = new MutableLiveData<Boolean>();

                paymentResult.observe(NineDiskGameHomeActivity.this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean paymentResult) {
                        hidePopups();
                    }
                });

                // The product used is whatever removeAdsSku holds at the moment of the click.
                getBillingManager().launchPurchaseFlow(removeAdsSku, paymentResult);
            }
        });

        subscriptionView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopups();
                AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                        "SubscribePopupCloseClick",
                        "SubscribePopupCloseClick",
                        "SubscribePopupCloseClick");
            }
        });

        bottomPopupContainer = findViewById(R.id.ll_subscription_popup);
        bottomPopupContainer.removeAllViews();
        bottomPopupContainer.setVisibility(View.VISIBLE);
        bottomPopupContainer.addView(subscriptionView);

        // Posted so the card has its measured height. It then slides up from one card height below
        // into its place over 300 ms.
        child.post(new Runnable() {
            @Override
            public void run() {
                child.setTranslationY(child.getHeight());
                child.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", child.getHeight(), 0);
                animator.setDuration(300);
                animator.start();
            }
        });
    }

    private void hidePopups() {
        // Resets every popup area: the dynamic containers lose their child views, the fixed ones
        // are only hidden, and the invisible overlay reads as no popup open.
        popupRoot.setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.ll_subscription_popup)).removeAllViews();
        findViewById(R.id.ll_subscription_popup).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.ll_bottom_popup)).removeAllViews();
        findViewById(R.id.ll_bottom_popup).setVisibility(View.GONE);
        findViewById(R.id.rl_popup_window).setVisibility(View.INVISIBLE);
        findViewById(R.id.progress_reward).setVisibility(View.INVISIBLE);
        findViewById(R.id.rl_popup).setVisibility(View.INVISIBLE);
        findViewById(R.id.settings_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.cv_rewards).setVisibility(View.INVISIBLE);
    }

    private void grantRewardPoints() {
        // The number of points comes from remote config, cast to int, and the label is refreshed
        // right after.
        GameHelper.addRewardPoints(this, (int) RemoteConfig.getRewardVideoPoints());
        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                "RewardPointsAdded",
                "RewardPointsAdded",
                "RewardPointsAdded");
        //update points here
        ((TextView) findViewById(R.id.tv_points))
                .setText("" + GameHelper.getRewardPoints(NineDiskGameHomeActivity.this));
    }

    private void queryInAppPurchases() {
        // The result goes to onSkuDetailsResponse, which moves the handling onto the main thread.
        getBillingManager().querySkuDetails(BillingClient.SkuType.INAPP, BillingSkus.getInAppSkus(), (billingResult, list) -> onSkuDetailsResponse(billingResult, list));
    }

    private void showRemoveAdsSku() {
        // Requires removeAdsSku to be set. The card gets its title plus the product's a() and c()
        // texts, and the spinner gives way to the price area.
        LinearLayout subscriptionView = findViewById(R.id.ll_subscription_popup);
        ((TextView) subscriptionView.findViewById(R.id.tv_title))
                .setText(getResources().getString(R.string.align_it_pro));
        ((TextView) subscriptionView.findViewById(R.id.tv_description))
                .setText(removeAdsSku.a());
        ((TextView) subscriptionView.findViewById(R.id.tv_price))
                .setText(removeAdsSku.c());
        subscriptionView.findViewById(R.id.pb_purchase).setVisibility(View.GONE);
        subscriptionView.findViewById(R.id.cl_rate).setVisibility(View.VISIBLE);
    }

    private void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skus) {
        // The handling below changes views, so it is posted to the main thread executor.
        AppExecutors.mainThread.execute(() -> {
            handlePurchaseQueryResult(billingResult, skus);
        });
    }

    private void handlePurchaseQueryResult(BillingResult purchaseQueryResult, List<SkuDetails> skus) {
        LinearLayout layout = findViewById(R.id.ll_subscription_popup);

        // A null result is treated as failure code -1.
        int responseCode = purchaseQueryResult != null ?
                purchaseQueryResult.a() : -1;
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (skus != null && skus.size() > 0) {
                // The product whose d() equals remove_ads is kept. With several matches the last
                // one wins; with none, the cache keeps its earlier value.
                for (SkuDetails sku : skus) {
                    if (sku.d().equals("remove_ads")) {
                        removeAdsSku = sku;
                    }
                }
                // The card is filled only if the purchase popup is still open. Otherwise the
                // product is just cached for startPurchaseFlow.
                if (layout.getVisibility() == View.VISIBLE && popupRoot.getVisibility() == View.VISIBLE) {
                    showRemoveAdsSku();
                }
            } else {
                // An OK result with no products closes the popups and shows the error even when
                // the card was not open.
                layout.removeAllViews();
                hidePopups();
                Toast.makeText(this, getResources().getString(R.string.purchase_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A failed query closes the popup and shows the error only when the purchase card is
            // on screen.
            if (layout.getVisibility() == View.VISIBLE && popupRoot.getVisibility() == View.VISIBLE) {
                layout.removeAllViews();
                hidePopups();
                Toast.makeText(this, getResources().getString(R.string.purchase_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadRewardedAd(int loadCount) {
        // Cleared at the start so that a load in flight reads as no error, which makes
        // onWatchRewardClick wait with the spinner.
        rewardedAdLoadError = -1;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, getResources().getString(R.string.reward_ad_unit_id),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        rewardedAdLoadError = adError.a();
                        if (rewardedAdLoadError == AdRequest.ERROR_CODE_NO_FILL) {
                            // No fill is retried with loadCount + 1 while loadCount is below 3, so
                            // a call starting from 0 leads to at most four loads.
                            if (loadCount < 3) {
                                AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                                        "RewardedAdRetryFill",
                                        "RewardedAdRetryFill",
                                        "RewardedAdRetryFill");
                                loadRewardedAd(loadCount + 1);
                            } else if (findViewById(R.id.progress_reward).getVisibility() == View.VISIBLE &&
                                    popupRoot.getVisibility() == View.VISIBLE && findViewById(R.id.rl_popup_window).getVisibility() == View.VISIBLE) {
                                // After the last retry, the failure is reported only if the user
                                // is waiting on the spinner.
                                hidePopups();
                                AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                                        "RewardedAdNoFill",
                                        "RewardedAdNoFill",
                                        "RewardedAdNoFill");
                                Toast.makeText(NineDiskGameHomeActivity.this,
                                        "No Ads Available right now.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Other errors are not retried here; onResume or onWatchRewardClick
                            // reload later.
                            if (findViewById(R.id.progress_reward).getVisibility() == View.VISIBLE &&
                                    popupRoot.getVisibility() == View.VISIBLE && findViewById(R.id.rl_popup_window).getVisibility() == View.VISIBLE) {
                                hidePopups();
                                AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                                        "RewardedAdFailedToLoad",
                                        "RewardedAdFailedToLoad",
                                        "RewardedAdFailedToLoad");
                                Toast.makeText(NineDiskGameHomeActivity.this,
                                        "Network not Available.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        super.onAdLoaded(ad);
                        rewardedAd = ad;
                        // A user already waiting on the spinner gets the ad at once. Otherwise it
                        // is kept for the next Watch click.
                        if (findViewById(R.id.progress_reward).getVisibility() == View.VISIBLE &&
                                popupRoot.getVisibility() == View.VISIBLE && findViewById(R.id.rl_popup_window).getVisibility() == View.VISIBLE) {
                            hidePopups();
                            AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                                    "RewardVideoLoaderWatch",
                                    "RewardVideoLoaderWatch",
                                    "RewardVideoLoaderWatch");
                            showLoadedRewardAd();
                        }
                    }
                });
    }

    private void showLoadedRewardAd() {
        // Does nothing when no ad is loaded.
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void a() {
                    super.a();
                }

                @Override
                public void b() {
                    super.b();
                    // The b() callback starts loading the next ad right away.
                    loadRewardedAd(0);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                            "RewardedAdFailedToShow",
                            "RewardedAdFailedToShow",
                            "RewardedAdFailedToShow");
                    // The spinner is closed only if it is the popup on screen. The toast then
                    // depends on the error's a() value: a network error or anything else.
                    if (findViewById(R.id.progress_reward).getVisibility() == View.VISIBLE &&
                            popupRoot.getVisibility() == View.VISIBLE && findViewById(R.id.rl_popup_window).getVisibility() == View.VISIBLE) {
                        hidePopups();
                    }
                    if (adError.a() == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                        Toast.makeText(NineDiskGameHomeActivity.this,
                                "Network not Available.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(NineDiskGameHomeActivity.this,
                                "No Ads Available right now.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void d() {
                    super.d();
                }

                @Override
                public void e() {
                    super.e();
                    // The e() callback drops the reference, so the same ad is not shown twice.
                    rewardedAd = null;
                }
            });
            rewardedAd.show(NineDiskGameHomeActivity.this,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Points are granted only through this listener, not through the
                            // content callbacks.
                            grantRewardPoints();
                        }
                    });
        }
    }

    private void handleDeepLink(Uri data) {
        // Each path segment is tried in order, with the query options, until
        // Deeplink.parseDeeplink returns a non-null result. An exception ends the search and is
        // logged.
        List<String> params = data.getPathSegments();
        Bundle options = Deeplink.parseOptions(data);
        q fragmentManager = null;
        try {
            if (params != null && params.size() > 0) {
                for (String param : params) {
                    fragmentManager = Deeplink.parseDeeplink(NineDiskGameHomeActivity.this, param, options, -1);
                    if (fragmentManager != null) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logException(SplashActivity.class.getSimpleName(), e);
        }
        // When no segment matched, nothing more happens.
        if (fragmentManager != null) {
            fragmentManager.n();
        }
    }

    private void onRatePopupClosed(Object[] result) {
        hidePopups();
    }

    private void onRatePopupCompleted(Object[] result) {
        hidePopups();
    }

    private void onNewOnlineClick(View view) {
        // Online play goes through mode selection with game_method 1.
        Intent intent = new Intent(NineDiskGameHomeActivity.this, GameModeSelectionActivity.class);
        intent.putExtra("game_method", 1);
        startActivity(intent);
        AnalyticsHelper.logEvent(this,
                "NewOnlineModeClick",
                "NewOnlineModeClick",
                "NewOnlineModeClick");
    }

    private void onMultiPlayerClick(View view) {
        // A saved multiplayer game (method 2) offers a choice between resuming and starting anew.
        // Otherwise mode selection opens with game_method 2. The click is logged either way.
        if (PausedGameRepository.INSTANCE.hasSavedGame(PausedGame.Companion.gameId(2))) {
            showResumeGamePopup(2);
        } else {
            Intent intent = new Intent(NineDiskGameHomeActivity.this, GameModeSelectionActivity.class);
            intent.putExtra("game_method", 2);
            startActivity(intent);
        }


        AnalyticsHelper.logEvent(this,
                "MultiPlayerClick",
                "MultiPlayerClick",
                "MultiPlayerClick");
    }

    private void onSinglePlayerClick(View view) {
        // Works like onMultiPlayerClick, for single player with method 0.
        if (PausedGameRepository.INSTANCE.hasSavedGame(PausedGame.Companion.gameId(0))) {
            showResumeGamePopup(0);
        } else {
            Intent intent = new Intent(NineDiskGameHomeActivity.this, GameModeSelectionActivity.class);
            intent.putExtra("game_method", 0);
            startActivity(intent);
        }

        AnalyticsHelper.logEvent(this,
                "SinglePlayerClick",
                "SinglePlayerClick",
                "SinglePlayerClick");
    }

    /**
     * The argument is the game method, 0 or 2, which is passed on to the resume and new-game
     * handlers.
     */
    private void showResumeGamePopup(final int singlePlayer) {
        hidePopups();
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with the container as parent for its layout params but not attached. It is
        // added to rl_popup after that container has been emptied.
        View resumeView = inflater.inflate(
                R.layout.game_resume, (ViewGroup) findViewById(R.id.ll_subscription_popup), false);

        GameUtil.setTypeface((TextView) resumeView.findViewById(R.id.btnResume), this);
        GameUtil.setTypeface((TextView) resumeView.findViewById(R.id.btnNewGame), this);

        resumeView.findViewById(R.id.btnResume).setOnClickListener(view -> onResumeGameClick(singlePlayer, view));
        resumeView.findViewById(R.id.btnNewGame).setOnClickListener(view -> onNewGameClick(singlePlayer, view));
        resumeView.findViewById(R.id.button_close).setOnClickListener(view -> onDismissPopupClick(view));

        popupRoot.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_popup_window).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.rl_popup)).removeAllViews();
        findViewById(R.id.rl_popup).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.rl_popup)).addView(resumeView);
    }

    private void onResumeGameClick(final int gameLevel, View view) {
        hidePopups();
        // Method 2 restores the saved variant and opens the multiplayer screen with resume_game
        // set. Method 0 also restores the difficulty. Any other value does nothing.
        if (gameLevel == 2) {
            PausedGame pausedGame = PausedGameRepository.INSTANCE.getSavedGame(PausedGame.Companion.gameId(2));
            if (pausedGame != null) {
                GameHelper.setGameVariant(NineDiskGameHomeActivity.this, pausedGame.getGameVariant());
            }
            // The activity starts with resume_game set even when no saved game is found.
            Intent intent = new Intent(NineDiskGameHomeActivity.this, MultiPlayerGamePlayActivity.class);
            intent.putExtra("resume_game", true);
            startActivity(intent);
            AnalyticsHelper.trackEvent("MultiPlayerResumeClick", "MultiPlayerResumeClick", "MultiPlayerResumeClick", "MultiPlayerResumeClick");
        } else if (gameLevel == 0) {
            PausedGame pausedGame = PausedGameRepository.INSTANCE.getSavedGame(PausedGame.Companion.gameId(0));
            if (pausedGame != null) {
                GameHelper.setGameVariant(NineDiskGameHomeActivity.this, pausedGame.getGameVariant());
                // gameLevel is 0 in this branch, so the difficulty is stored for method 0.
                GameHelper.setDifficultyLevel(NineDiskGameHomeActivity.this, gameLevel, pausedGame.getDifficultyLevel());
            }
            Intent intent = new Intent(this, SinglePlayerGamePlayActivity.class);
            intent.putExtra("resume_game", true);
            startActivity(intent);
            AnalyticsHelper.trackEvent("SinglePlayerResumeClick", "SinglePlayerResumeClick", "SinglePlayerResumeClick", "SinglePlayerResumeClick");
        }
    }

    private void onNewGameClick(final int gameLevel, View view) {
        hidePopups();
        if (gameLevel == 2) {
            // A new multiplayer game only deletes the saved one.
            PausedGameRepository.INSTANCE.deleteSavedGame(PausedGame.Companion.gameId(2));
            Intent intent = new Intent(NineDiskGameHomeActivity.this, GameModeSelectionActivity.class);
            intent.putExtra("game_method", 2);
            startActivity(intent);
            AnalyticsHelper.trackEvent("MultiPlayerNewClick", "MultiPlayerNewClick", "MultiPlayerNewClick", "MultiPlayerNewClick");
        } else {
            // Starting over in single player settles the saved game before deleting it; the code
            // that follows assumes LevelScoreRepository returns a score for its variant and level.
            PausedGame pausedGame = PausedGameRepository.INSTANCE.getSavedGame(PausedGame.Companion.gameId(0));
            if (pausedGame != null) {
                UserLevelScore unlockGame = LevelScoreRepository.getLevelScore(pausedGame.getGameVariant(), pausedGame.getLevelId());
                //keep the level unlocked and count the abandoned game as a loss
                unlockGame.setUnlocked(pausedGame.getDifficultyLevel(), true);
                // Example: a lose count of 2 at the saved difficulty becomes 3.
                unlockGame.setLoseCount(pausedGame.getDifficultyLevel(), unlockGame.getLoseCount(pausedGame.getDifficultyLevel()) + 1);

                LevelScoreRepository.saveLevelScore(null, unlockGame);

                // The abandoned game is also stored as a PLAYER_ONE_LEFT result with its variant,
                // difficulty and level.
                GameHelper.saveGameResult(NineDiskGameHomeActivity.this,
                        GameResult.PLAYER_ONE_LEFT,
                        pausedGame.getGameVariant(),
                        pausedGame.getDifficultyLevel(),
                        pausedGame.getLevelId());

                // The saved game is deleted only after the score and the result have been written.
                PausedGameRepository.INSTANCE.deleteSavedGame(PausedGame.Companion.gameId(0));
            }
            // Mode selection opens even when no saved game was found.
            Intent intent = new Intent(this, GameModeSelectionActivity.class);
            intent.putExtra("game_method", 0);
            startActivity(intent);
            AnalyticsHelper.trackEvent("SinglePlayerNewClick", "SinglePlayerNewClick", "SinglePlayerNewClick", "SinglePlayerNewClick");
        }
    }

    private void onDismissPopupClick(View view) {
        hidePopups();
    }

    private void onRateClick(View view) {
        hidePopups();
        popupRoot.setVisibility(View.VISIBLE);
        // The rate popup goes into the bottom container, and its callback closes all popups.
        PopupHelper.showRatePopup(this,
                (LinearLayout) findViewById(R.id.ll_bottom_popup),
                "btnRate",
                args -> onRatePopupClosed(args));

        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                "AppRateClick",
                "AppRateClick",
                "AppRateClick");
    }

    private void requestAppPermissions(final String[] requestedPermissions,
                                       final int requestCode) {
        ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
    }

    private void onRemoveAdsRewardClick(View view) {
        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                "RemoveAdsInRewardsClick",
                "RemoveAdsInRewardsClick",
                "RemoveAdsInRewardsClick");
        // Opens the same purchase flow as the remove-ads button, started from the rewards card.
        startPurchaseFlow();
    }

    private void onWatchRewardClick(View view) {
        // The rewards card closes first; one of the paths below then follows.
        hidePopups();
        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                "RewardWatchClick",
                "RewardWatchClick",
                "RewardWatchClick");

        // A loaded ad plays at once.
        if (rewardedAd != null) {
            AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                    "RewardVideoStart",
                    "RewardVideoStart",
                    "RewardVideoStart");
            showLoadedRewardAd();
        } else {
            // No recorded error means a load is running. The spinner shows, and onAdLoaded plays
            // the ad when it arrives.
            if (rewardedAdLoadError == -1) {
                AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                        "RewardVideoLoader",
                        "RewardVideoLoader",
                        "RewardVideoLoader");
                popupRoot.setVisibility(View.VISIBLE);
                findViewById(R.id.rl_popup_window).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_reward).setVisibility(View.VISIBLE);
            } else if (rewardedAdLoadError == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                if (DeviceUtil.isNetworkAvailable(this)) {
                    loadRewardedAd(0);
                    popupRoot.setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_popup_window).setVisibility(View.VISIBLE);
                    findViewById(R.id.progress_reward).setVisibility(View.VISIBLE);
                } else {
                    AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                            "RewardedAdFailedToShow",
                            "RewardedAdFailedToShow",
                            "RewardedAdFailedToShow");
                    Toast.makeText(NineDiskGameHomeActivity.this,
                            "Network not Available.", Toast.LENGTH_LONG).show();
                }
            } else {
                // Any other error, such as no fill after the retries, only reports that no ad is
                // available.
                AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                        "RewardedAdFailedToShow",
                        "RewardedAdFailedToShow",
                        "RewardedAdFailedToShow");
                Toast.makeText(NineDiskGameHomeActivity.this,
                        "No Ads Available right now.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onAddRewardClick(View view) {
        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                "AddRewardClick",
                "AddRewardClick",
                "AddRewardClick");
        showRewardPopup();
    }

    private void onSettingsClick(View view) {
        showSettingsPopup();
        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                "SettingsClick",
                "SettingsClick",
                "SettingsClick");
    }

    private void onShareClick(View view) {
        // Sends the share string as plain text with ACTION_SEND; the system lets the user pick the
        // target.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                "AppShareClick",
                "AppShareClick",
                "AppShareClick");
    }

    private void onHowToPlayClick(View view) {
        Intent intent = new Intent(NineDiskGameHomeActivity.this, HowToPlayActivity.class);
        startActivity(intent);
        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                "HowtoplayClick",
                "HowtoplayClick",
                "HowtoplayClick");
    }

    private void onRateUsClick(View view) {
        hidePopups();
        popupRoot.setVisibility(View.VISIBLE);
        // Works like onRateClick but calls back into onRatePopupCompleted; both callbacks close
        // all popups.
        PopupHelper.showRatePopup(this,
                (LinearLayout) findViewById(R.id.ll_bottom_popup),
                "btnRate",
                args -> onRatePopupCompleted(args));

        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                "AppRateClick",
                "AppRateClick",
                "AppRateClick");
    }

    private void onRemoveAdsClick(View view) {
        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                "RemoveAdsClick",
                "RemoveAdsClick",
                "RemoveAdsClick");
        startPurchaseFlow();
    }

    private void onUserProfileClick(View view) {
        signIn(false);
    }

    private void onMatchHistoryClick(View view) {
        // The next back press after returning only warns; see onBackPressed.
        exitPending = false;
        Intent intent = new Intent(this, SavedGamesActivity.class);
        startActivity(intent);
        AnalyticsHelper.logEvent(this,
                "SavedGamesClick",
                "SavedGamesClick",
                "SavedGamesClick");
    }

    private void onBluetoothClick(View view) {
        // With the permissions held, Bluetooth play starts at once with variant 2. Otherwise the
        // missing permissions are requested with bluetoothRequestCode, and
        // onRequestPermissionsResult continues from there.
        if (PermissionHelper.hasBluetoothPermissions()) {
            Intent intent = new Intent(this, BluetoothActivity.class);
            GameHelper.setGameVariant(NineDiskGameHomeActivity.this, 2);
            startActivity(intent);
            AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                    "BluetoothModeClick",
                    "BluetoothModeClick",
                    "BluetoothModeClick");
        } else {
            AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                    "BluetoothModeClickAskPermission",
                    "BluetoothModeClickAskPermission",
                    "BluetoothModeClickAskPermission");
            try {
                List<String> neededPermissions = PermissionHelper.getMissingBluetoothPermissions();
                // A null or empty list means nothing is requested and nothing starts.
                if (neededPermissions != null && neededPermissions.size() > 0) {
                    requestAppPermissions(
                            neededPermissions.toArray(new String[neededPermissions.size()]),
                            bluetoothRequestCode);
                }
            } catch (Exception e) {
                LogUtil.logException(BluetoothActivity.class.getSimpleName(), e);
            }
        }
    }

    private void onMoreGamesClick(View view) {
        // An exception from startActivity, for example when no app can open the store page, is
        // logged and the screen stays.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com" +
                            "/store/apps/dev?id=DEVELOPER_ID&" +
                            "referrer=utm_source%3Dexample%26utm_medium%3Dmgc%26utm_campaign%3Dhp"));
            startActivity(i);
            AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                    "MoreGameClick",
                    "MoreGameClick",
                    "MoreGameClick");
        } catch (Exception e) {
            LogUtil.logException(NineDiskGameHomeActivity.class.getSimpleName(), e);
        }
    }

    private void setupSettingsPopup() {
        // Wrapped so that a missing view or setting is logged instead of stopping onCreate.
        try {
            ((ImageView) findViewById(R.id.setting_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePopups();
                }
            });

            // The current settings are read once here and kept in fields. Each tap flips the
            // field, saves it and swaps the icon.
            soundSetting = SettingsManager.getSetting(this, SettingType.SOUND);
            flyingSetting = SettingsManager.getSetting(this, SettingType.FLYING);

            final ImageView fv = findViewById(R.id.iv_flying);
            final ImageView mv = findViewById(R.id.iv_music);

            GameUtil.setTypeface((TextView) findViewById(R.id.tv_heading), this);
            GameUtil.setTypeface((TextView) findViewById(R.id.tv_music), this);
            GameUtil.setTypeface((TextView) findViewById(R.id.tv_flying), this);
            final TextView privacy = findViewById(R.id.tv_privacy);
            GameUtil.setTypeface(privacy, this);
            privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.puzzlestudio.example/policy.html"));
                    startActivity(i);
                    AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                            "PrivacyPolicyClick",
                            "PrivacyPolicyClick",
                            "PrivacyPolicyClick");
                }
            });

            fv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Turning flying on plays the click sound, except on the first tap since
                    // creation. Turning it off never plays it.
                    if (flyingSetting == SettingState.OFF) {
                        flyingSetting = SettingState.ON;
                        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                                "FlayingOn",
                                "FlayingOn",
                                "FlayingOn");
                        SettingsManager.saveSetting(NineDiskGameHomeActivity.this, SettingType.FLYING, flyingSetting);
                        fv.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_marked));
                        if (!flyingFirstToggle) {
                            GameUtil.playSound(SoundType.BUTTON_CLICK);
                        }
                        flyingFirstToggle = false;
                    } else {
                        AnalyticsHelper.logEvent(NineDiskGameHomeActivity.this,
                                "FlayingOff",
                                "FlayingOff",
                                "FlayingOff");
                        flyingSetting = SettingState.OFF;
                        SettingsManager.saveSetting(NineDiskGameHomeActivity.this, SettingType.FLYING, flyingSetting);
                        fv.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
                        flyingFirstToggle = false;
                    }
                }
            });

            // The icon starts from the stored state, and any state other than ON shows the empty
            // checkbox.
            if (flyingSetting == SettingState.ON) {
                fv.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_marked));
            } else {
                fv.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
            }

            mv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sound follows the same pattern as flying: turning it on plays the click
                    // sound except on the first tap.
                    if (soundSetting == SettingState.OFF) {
                        soundSetting = SettingState.ON;
                        SettingsManager.saveSetting(NineDiskGameHomeActivity.this, SettingType.SOUND, soundSetting);
                        mv.setImageDrawable(getResources().getDrawable(R.drawable.music));
                        if (!musicFirstToggle) {
                            GameUtil.playSound(SoundType.BUTTON_CLICK);
                        }
                        musicFirstToggle = false;
                    } else {
                        soundSetting = SettingState.OFF;
                        SettingsManager.saveSetting(NineDiskGameHomeActivity.this, SettingType.SOUND, soundSetting);
                        mv.setImageDrawable(getResources().getDrawable(R.drawable.music_mute));
                        musicFirstToggle = false;
                    }
                }
            });

            // The icon starts from the stored state, and any state other than ON shows the muted
            // icon.
            if (soundSetting == SettingState.ON) {
                mv.setImageDrawable(getResources().getDrawable(R.drawable.music));
            } else {
                mv.setImageDrawable(getResources().getDrawable(R.drawable.music_mute));
            }

        } catch (Exception e) {
            LogUtil.logException(NineDiskGameHomeActivity.class.getSimpleName(), e);
        }
    }

    private void setupRewardsPopup() {
        try {
            ((ImageView) findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePopups();
                }
            });

            GameUtil.setTypeface((TextView) findViewById(R.id.tv_rewards_heading), this);
            TextView daily = findViewById(R.id.tv_daily);
            GameUtil.setTypeface(daily, this);
            GameUtil.setTypeface((TextView) findViewById(R.id.tv_remove), this);
            GameUtil.setTypeface((TextView) findViewById(R.id.tv_remove_redeem), this);
            findViewById(R.id.tv_remove_redeem).setOnClickListener(view -> onRemoveAdsRewardClick(view));

            // Kept in a field because startRewardCountdown writes to it on each resume.
            rewardTimerText = (TextView) findViewById(R.id.tv_daily_redeem);
            GameUtil.setTypeface(rewardTimerText, this);
            TextView reward = findViewById(R.id.tv_watch);
            GameUtil.setTypeface(reward, this);

            TextView watchRewardText = (TextView) findViewById(R.id.tv_watch_redeem);
            GameUtil.setTypeface(watchRewardText, this);

            watchRewardText.setOnClickListener(view -> onWatchRewardClick(view));

            // Example: with 5 video points the label reads "+5 " followed by the string resource;
            // the daily label is built the same way.
            reward.setText("+" + RemoteConfig.getRewardVideoPoints() + " " + getResources().getString(R.string.undo));
            daily.setText("+" + RemoteConfig.getDailyRewardPoints() + " " + getResources().getString(R.string.undo));

        } catch (Exception e) {
            LogUtil.logException(NineDiskGameHomeActivity.class.getSimpleName(), e);
        }
    }

}
