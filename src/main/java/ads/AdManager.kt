/*
 * Holds a single current AdManager that gates banner, interstitial, native and rewarded ad
 * controllers behind a purchase flag, consent and one-time SDK startup. Callers first request or
 * load an ad (showBanner, showInterstitialDefault, showNative, loadRewarded), then attach
 * listeners and call the matching show method; listener setters and show calls do nothing while no
 * controller exists. Controllers survive replacement of the current instance because createManager
 * and resume copy the interstitial, rewarded and native controllers from whichever instance is
 * current. The companion starts the Mobile Ads SDK at most once, and its completion loads the
 * app-open ad and runs the game-start interstitial check.
 */
package ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAdView
import com.dalnovia.selrivio.SelriVioApplication
import com.dalnovia.selrivio.common.firebase.RemoteConfigHelper
import java.util.concurrent.atomic.AtomicBoolean
import ads.appopen.AppOpenAdListener
import ads.appopen.AppOpenAdManager
import app.storage.UserDataPrefs
import app.ads.banner.BannerAdController
import app.ads.interstitial.Listener
import app.ads.interstitial.InterstitialAdController
import app.nativead.NativeAdController
import app.nativead.NativeAdViewHolder
import app.network.InlineAdListener
import app.network.InlineAdLoader
import ads.rewarded.RewardedAdController
import ads.rewarded.RewardedAdListener
import analytics.Analytics
import app.ads.manager.Settings

/**
 * Instances are built through createManager, and the shared one is kept in the companion's
 * instance field.
 */
class AdManager private constructor() {
    /**
     * The banner controller is the one ad that createManager and resume do not copy into another
     * instance, so each instance creates its own banner.
     */
    private var bannerAd: BannerAdController? = null
    private var interstitialAd: InterstitialAdController? = null
    private var nativeAd: NativeAdController? = null
    private var rewardedAd: RewardedAdController? = null
    private var inlineAdLoader: InlineAdLoader? = null

    /**
     * Reports the rewarded controller's loading state, or false when none exists; loadRewarded
     * uses it to avoid starting a second load.
     */
    fun isRewardedReady(): Boolean {
        return rewardedAd?.isLoading() ?: false
    }

    /**
     * Hides the container when ad removal was bought; otherwise it creates a banner only once
     * consent allows requests and the SDK has finished starting. A failed check only logs an event
     * with no retry, so the caller must call again later.
     */
    fun showBanner(activity: Activity, adContainer: ViewGroup) {
        if (Settings.isRemoveAdsPurchased()) {
            adContainer.visibility = View.GONE
            return
        }
        // An active banner is left in place rather than replaced.
        if (bannerAd?.isActive() == true) {
            return
        }

        if (!isConsentReady() || !isManagerInitialized()) {
            Analytics.logEvent(
                "Banner_ASNotInitialisedDelay",
                "Banner_ASNotInitialisedDelay",
                "Banner_ASNotInitialisedDelay",
                "Banner_ASNotInitialisedDelay"
            )
            return
        }

        bannerAd = BannerAdController.create(activity, adContainer)
    }

    fun showInterstitialDefault(context: Context) {
        // Forwards an empty tag; showNativeDefault does the same for native ads.
        showInterstitial(context, "")
    }

    fun showNativeDefault() {
        showNative("")
    }

    /**
     * Starts or retags an interstitial load without displaying anything; display happens in
     * showInterstitialIfReady or tryShowOnGameStart.
     */
    private fun showInterstitial(context: Context, s: String) {
        if (Settings.isRemoveAdsPurchased()) {
            return
        }

        // An existing loaded or loading controller is reused and only its tag is updated, so
        // repeated calls never start parallel loads.
        if (isInterstitialLoaded() || isInterstitialLoading()) {
            interstitialAd?.setTag(s)
        } else if (!isConsentReady()) {
            // Consent is checked before SDK startup, so each call logs at most one of the two
            // events.
            Analytics.logEvent(
                "Interstitial_ASNotAvailable",
                "Interstitial_ASNotAvailable",
                "Interstitial_ASNotAvailable",
                "Interstitial_ASNotAvailable"
            )
        } else if (!isManagerInitialized()) {
            Analytics.logEvent(
                "Interstitial_ASNotInitialised",
                "Interstitial_ASNotInitialised",
                "Interstitial_ASNotInitialised",
                "Interstitial_ASNotInitialised_$"
            )
        } else {
            // Both checks passed, so a new controller starts loading and receives the tag.
            interstitialAd = InterstitialAdController.create(context)
            interstitialAd?.setTag(s)
        }
    }

    /**
     * Unlike the other ad types, native ads get no purchase, consent or SDK check here. A new
     * controller replaces the old one only when the old one has neither an ad nor a load in
     * progress.
     */
    fun showNative(tag: String) {
        if (!isNativeLoaded() && !isNativeLoading()) {
            nativeAd = NativeAdController()
        }
        nativeAd?.setTag(tag)
    }

    /**
     * Skips when a rewarded ad is already loaded or loading; otherwise it needs consent and a
     * started SDK, and logs which of the two was missing.
     */
    fun loadRewarded(context: Context) {
        if (isRewardedLoaded() || isRewardedReady()) {
            return
        }

        if (!isConsentReady()) {
            Analytics.logEvent(
                "Reward_ASNotAvailable",
                "Reward_ASNotAvailable",
                "Reward_ASNotAvailable",
                "Reward_ASNotAvailable"
            )
            return
        }

        if (!isManagerInitialized()) {
            Analytics.logEvent(
                "Reward_ASNotInitialised",
                "Reward_ASNotInitialised",
                "Reward_ASNotInitialised",
                "Reward_ASNotInitialised"
            )
            return
        }

        // Created without a listener; setRewardedListener attaches one afterwards and does nothing
        // if called before this line runs.
        rewardedAd = RewardedAdController.create(context, null)
    }

    /**
     * The banner is always destroyed, but the native ad only when asked, so a native ad can be
     * kept for the next screen. Interstitial and rewarded controllers are left alone.
     */
    fun destroy(destroyNative: Boolean) {
        bannerAd?.onDestroy()
        if (destroyNative) {
            nativeAd?.destroy()
        }
    }

    fun pause() {
        bannerAd?.onPause()
    }

    fun resume() {
        bannerAd?.onResume()

        // Takes over any non-null native, interstitial and rewarded controller from the current
        // instance, then becomes the current instance itself. Null fields on the old instance
        // leave this instance's own controllers in place.
        val previousManager = getManager()
        if (previousManager?.nativeAd != null) {
            nativeAd = previousManager.nativeAd
        }
        if (previousManager?.interstitialAd != null) {
            interstitialAd = previousManager.interstitialAd
        }
        if (previousManager?.rewardedAd != null) {
            rewardedAd = previousManager.rewardedAd
        }
        instance = this
    }

    fun showInterstitialIfReady(activity: Activity) {
        interstitialAd?.show(activity)
    }

    fun bindNativeAd(adView: NativeAdView, viewHolder: NativeAdViewHolder) {
        nativeAd?.showAd(adView, viewHolder)
    }

    fun showRewardedIfReady(activity: Activity) {
        rewardedAd?.show(activity)
    }

    /**
     * The listener setters reach only an existing controller, so call them after showInterstitial
     * or loadRewarded has created one.
     */
    fun setInterstitialListener(listener: Listener) {
        interstitialAd?.setListener(listener)
    }

    fun setRewardedListener(listener: RewardedAdListener) {
        rewardedAd?.setListener(listener)
    }

    fun maybeShowOnGameStartDefault(context: Context, gamePlayCount: Long) {
        maybeShowOnGameStart(context, gamePlayCount, "")
    }

    /**
     * Matches every play count that is a multiple of the remote interval; with interval 3, counts
     * 0, 3 and 6 match. A match only starts or retags a load through showInterstitial.
     */
    private fun maybeShowOnGameStart(context: Context, gamePlayCount: Long, s: String) {
        if (RemoteConfigHelper.canShowAdOnGameStart() && gamePlayCount % RemoteConfigHelper.getGameStartAdInterval() == 0L) {
            showInterstitial(context, s)
        }
    }

    /**
     * Stores the next play count first, then shows an interstitial only if one is already loaded.
     * It returns true when show was called. Example with interval 3: count 6 stores 7 and shows a
     * loaded ad; count 7 stores 8 and returns false.
     */
    fun tryShowOnGameStart(activity: Activity, gamePlayCount: Long, listener: Listener): Boolean {
        UserDataPrefs.putLong(activity, "PREF_GAME_PLAY_COUNT", gamePlayCount + 1)
        if (RemoteConfigHelper.canShowAdOnGameStart() && gamePlayCount % RemoteConfigHelper.getGameStartAdInterval() == 0L && isInterstitialLoaded()) {
            setInterstitialListener(listener)
            interstitialAd?.show(activity)
            return true
        }
        return false
    }

    /**
     * Both inline methods create one loader on first use, so loadInlineAd and showInlineAd act on
     * the same InlineAdLoader.
     */
    fun loadInlineAd(context: Context, rootView: ViewGroup, listener: InlineAdListener, source: String) {
        if (inlineAdLoader == null) {
            inlineAdLoader = InlineAdLoader()
        }
        inlineAdLoader!!.checkAndShowPopup(context, rootView, listener, source)
    }

    fun showInlineAd(context: Context, rootView: ViewGroup, listener: InlineAdListener, source: String): Boolean {
        if (inlineAdLoader == null) {
            inlineAdLoader = InlineAdLoader()
        }
        return inlineAdLoader!!.showPopup(context, rootView, listener, source)
    }

    /**
     * Returns the consent manager for the application context and uses no instance state.
     */
    fun getUmpManager(): ConsentManager {
        return createUmpManager()
    }

    /**
     * These status checks return false when the matching controller is null.
     */
    fun isInterstitialLoaded(): Boolean {
        return interstitialAd?.isLoaded() ?: false
    }

    fun isInterstitialLoading(): Boolean {
        return interstitialAd?.isLoading() ?: false
    }

    fun isNativeLoaded(): Boolean {
        return nativeAd?.hasAd() ?: false
    }

    fun isNativeLoading(): Boolean {
        return nativeAd?.isLoading() ?: false
    }

    fun isRewardedLoaded(): Boolean {
        return rewardedAd?.isLoaded() ?: false
    }

    /**
     * State here is process-wide and outlives any AdManager instance.
     */
    companion object {
        /**
         * Set only inside the SDK completion callback, so it stays false between initialize
         * returning true and the SDK finishing.
         */
        private var initialized = false
        /**
         * Guards the single MobileAds.initialize call and is never reset.
         */
        private val initStarted = AtomicBoolean(false)
        private var instance: AdManager? = null
        private var appOpenManager: AppOpenAdManager? = null

        /**
         * Adaptive sizing is used only when both the caller and remote config allow it.
         */
        fun getAdaptiveBannerHeight(activity: Activity, containerView: ViewGroup, adaptive: Boolean): Int {
            val height = AdBannerHelper.getBannerHeight(activity, containerView, RemoteConfigHelper.canShowAdaptiveBannerAd() && adaptive)
            return height
        }

        private fun createUmpManager(): ConsentManager {
            return ConsentManager.getInstance(SelriVioApplication.appContext)
        }

        fun getManager(): AdManager? {
            return instance
        }

        /**
         * A fresh instance inherits the interstitial, rewarded and native controllers from the
         * current one, so loads in progress are kept, and then it replaces the current instance.
         * The banner is not carried over.
         */
        fun createManager(): AdManager {
            val adManager = AdManager()
            val manager = getManager()
            if (manager != null) {
                val previousManager = getManager()
                adManager.interstitialAd = previousManager?.interstitialAd
                
                val previousManager2 = getManager()
                adManager.rewardedAd = previousManager2?.rewardedAd
                
                val previousManager3 = getManager()
                adManager.nativeAd = previousManager3?.nativeAd
            }

            instance = adManager
            return adManager
        }

        // Starts the Mobile Ads SDK once; without force it waits for consent.
        fun initialize(force: Boolean = false): Boolean {
            // Without force, nothing starts until consent allows requests, so another call is
            // needed once consent is given.
            if (!force && !isConsentReady()) {
                return false
            }
            // getAndSet lets only the first caller that gets past the consent check start the SDK;
            // every later call returns false, even a forced one.
            if (initStarted.getAndSet(true)) {
                return false
            }
            MobileAds.initialize(SelriVioApplication.appContext) {
                // The completion loads the app-open ad only if setAppOpenListener already created
                // a manager. It also reruns the game-start check with the stored count, which
                // tryShowOnGameStart keeps one ahead of the last play.
                initialized = true
                loadAppOpenAd()
                val manager = getManager()
                if (manager != null) {
                    manager.maybeShowOnGameStartDefault(
                        SelriVioApplication.appContext,
                        UserDataPrefs.getLong2(SelriVioApplication.appContext, "PREF_GAME_PLAY_COUNT")
                    )
                }
            }
            return true
        }

        /**
         * Asks the consent manager on every call instead of caching the answer.
         */
        private fun isConsentReady(): Boolean {
            return createUmpManager().canRequestAds()
        }

        private fun isManagerInitialized(): Boolean {
            return initialized
        }

        private fun loadAppOpenAd() {
            appOpenManager?.loadAd(SelriVioApplication.appContext)
        }

        /**
         * Replaces any earlier app-open manager along with its ad. If the SDK has already started,
         * initialize returns false and no load happens here, so the new manager first loads when
         * showAd finds no valid ad.
         */
        fun setAppOpenListener(appOpenAdListener: AppOpenAdListener) {
            appOpenManager = AppOpenAdManager(appOpenAdListener)
            initialize()
        }

        /**
         * Does nothing until setAppOpenListener has run.
         */
        fun showAppOpenAd(activity: Activity) {
            appOpenManager?.showAd(activity)
        }
    }
}
