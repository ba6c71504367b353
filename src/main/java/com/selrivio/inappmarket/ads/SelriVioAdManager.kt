/*
 * Coordinates banner, interstitial, reward and native ads across ad networks for the SDK. The
 * companion holds one process-wide registered manager, one-time init flags for AdMob and
 * IronSource, and static gates that decide whether a network may serve an ad type by combining
 * remote config, the remove-ads purchase, consent and API level. Each manager instance owns at
 * most one ad object per type. Load calls walk a source ordering from remote config, popping one
 * source per attempt and moving on when creation returns null or the ad reports a load failure.
 * Reading instance or calling onResume re-registers a manager and carries over the interstitial,
 * reward and native ads, so screens share ads that are already loaded.
 */
package com.selrivio.inappmarket.ads

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.ViewGroup
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.ads.banner.SelriVioBannerAd
import com.selrivio.inappmarket.ads.banner.BannerAdWaterfallSourceListener
import com.selrivio.inappmarket.ads.banner.IronSourceSelriVioBannerAd
import com.selrivio.inappmarket.ads.interstitial.SelriVioInterstitialAd
import com.selrivio.inappmarket.ads.interstitial.SelriVioInterstitialAdListener
import com.selrivio.inappmarket.ads.interstitial.InterstitialAdWaterfallSourceListener
import com.selrivio.inappmarket.ads.nativeads.SelriVioNativeAd
import com.selrivio.inappmarket.ads.nativeads.SelriVioNativeAdViewHolder
import com.selrivio.inappmarket.ads.reward.SelriVioRewardAd
import com.selrivio.inappmarket.ads.reward.SelriVioRewardAdListener
import com.selrivio.inappmarket.ads.reward.RewardAdWaterfallSourceListener
import com.selrivio.inappmarket.service.remoteconfig.IAMRemoteConfigHelper
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAdView
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.integration.IntegrationHelper
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor is private, so managers are obtained only through the companion's instance
 * property.
 */
class SelriVioAdManager private constructor() {

    /**
     * Each of the four fields holds the current ad of its type or null; load methods replace it,
     * and the query methods treat null as neither loaded nor loading.
     */
    private var selriVioInterstitialAd: SelriVioInterstitialAd? = null
    private var selriVioRewardAd: SelriVioRewardAd? = null
    private var selriVioNativeAd: SelriVioNativeAd? = null
    private var selriVioBannerAd: SelriVioBannerAd? = null

    companion object {
        /**
         * The manager last returned by instance or last resumed; onResume of any manager reads and
         * replaces it.
         */
        private var mAdManager: SelriVioAdManager? = null
        /**
         * Each flag is set with getAndSet, so only the first passing call reaches the network's
         * init.
         */
        private val isAdmobInitializeCalled = AtomicBoolean(false)
        private val isIronSourceInitializeCalled = AtomicBoolean(false)
        private val isFacebookInitializeCalled = AtomicBoolean(false)

        internal val instance: SelriVioAdManager
            get() {
                // Every read builds a new manager instead of returning the existing one.
                // Interstitial, reward and native ads are copied across so a loaded ad survives.
                // The banner is not copied, and if the old banner is an IronSource banner it is
                // destroyed.
                val adManager = SelriVioAdManager()
                if (null != mAdManager) {
                    adManager.selriVioInterstitialAd = mAdManager?.selriVioInterstitialAd
                    adManager.selriVioRewardAd = mAdManager?.selriVioRewardAd
                    adManager.selriVioNativeAd = mAdManager?.selriVioNativeAd
                    mAdManager?.let { adM ->
                        val banner = adM.selriVioBannerAd
                        if (banner is IronSourceSelriVioBannerAd) {
                            adM.selriVioBannerAd?.onDestroy()
                        }
                    }
                }
                // Registering the new manager here is what currentInstance and later onResume
                // calls see.
                mAdManager = adManager
                return adManager
            }

        /**
         * Returns the registered manager without creating one; it is null before the first read of
         * instance.
         */
        internal val currentInstance: SelriVioAdManager?
            get() = mAdManager

        /**
         * Resolved from the SDK app context on every access, so SelriVioIAMSDK.instance must
         * already be set or the !! throws.
         */
        private val admobConsentManager: AdmobConsentManager
            get() = AdmobConsentManager.getInstance(SelriVioIAMSDK.instance!!.appContext)

        /**
         * Returns true only for the call that actually starts MobileAds initialisation. When
         * consent is missing and not ignored, the flag stays false, so a later call made after
         * consent can still initialise. Once the flag is set, every further call returns false.
         */
        fun initAdMob(ignoreConsentCheck: Boolean = false): Boolean {
            if (ignoreConsentCheck || canRequestAdsFromAdmob()) {
                if (!isAdmobInitializeCalled.getAndSet(true)) {
                    MobileAds.initialize(SelriVioIAMSDK.instance!!.appContext) {}
                    return true
                } else {
                    return false
                }
            } else {
                return false
            }
        }

        /**
         * Both results are discarded; each network skips itself when its own gate fails.
         */
        fun initAdsSDK() {
            initAdMob()
            initIronSource()
        }

        private fun initIronSource(): Boolean {
            val appId = SelriVioIAMSDK.instance!!.clientCallback.appAdId(AdSource.IRON_SOURCE)
            // With an empty app id, init is skipped and the flag stays clear, so a later call with
            // an id can still initialise.
            if (appId.isNotEmpty()) {
                if (!isIronSourceInitializeCalled.getAndSet(true)) {
                    // Registers the interstitial, rewarded video and banner units in a single init
                    // call, then runs IronSource's integration check.
                    IronSource.init(
                        SelriVioIAMSDK.instance!!.appContext,
                        appId,
                        IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER
                    )
                    IntegrationHelper.validateIntegration(SelriVioIAMSDK.instance!!.appContext)
                    return true
                } else {
                    return false
                }
            } else {
                return false
            }
        }

        // If user gives consent then AppOpen ad is allowed
        // user has not opted for remove ad purchase otherwise AppOpen ad is not allowed
        fun canLoadAppOpenAds(adSource: AdSource): Boolean {
            // App open ads also need the remote-config app-open switch. FACEBOOK always yields
            // false, because canRequestAdsFromFacebook returns false.
            return when (adSource) {
                AdSource.ADMOB ->
                    IAMRemoteConfigHelper.canShowAppOpenAd() && !SelriVioIAMSDK.instance!!.isRemoveAdsPurchased() && canRequestAdsFromAdmob()

                AdSource.IRON_SOURCE ->
                    IAMRemoteConfigHelper.canShowAppOpenAd() && !SelriVioIAMSDK.instance!!.isRemoveAdsPurchased() && canRequestAdsFromIronSource()

                AdSource.FACEBOOK ->
                    IAMRemoteConfigHelper.canShowAppOpenAd() && !SelriVioIAMSDK.instance!!.isRemoveAdsPurchased() && canRequestAdsFromFacebook()
            }
        }

        // If user gives consent then show banner ad
        // If user has not opted for remove ad purchases display banner ad
        fun canLoadBannerAds(adSource: AdSource): Boolean {
            return when (adSource) {
                AdSource.ADMOB ->
                    !SelriVioIAMSDK.instance!!.isRemoveAdsPurchased() && canRequestAdsFromAdmob()

                AdSource.IRON_SOURCE ->
                    !SelriVioIAMSDK.instance!!.isRemoveAdsPurchased() && canRequestAdsFromIronSource()

                AdSource.FACEBOOK ->
                    !SelriVioIAMSDK.instance!!.isRemoveAdsPurchased() && canRequestAdsFromFacebook()
            }
        }

        // If user gives consent then show interstitial ad
        // If user has not opted for remove ad purchases display interstitial ad
        fun canLoadInterstitialAds(adSource: AdSource): Boolean {
            return when (adSource) {
                AdSource.ADMOB ->
                    !SelriVioIAMSDK.instance!!.isRemoveAdsPurchased() && canRequestAdsFromAdmob()

                // IronSource interstitials are also limited to API 21 (Lollipop) and above.
                AdSource.IRON_SOURCE ->
                    !SelriVioIAMSDK.instance!!.isRemoveAdsPurchased() && canRequestAdsFromIronSource() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

                AdSource.FACEBOOK ->
                    !SelriVioIAMSDK.instance!!.isRemoveAdsPurchased() && canRequestAdsFromFacebook()
            }
        }

        /**
         * Unlike other types, a remove-ads purchase blocks reward ads only when the client
         * callback disallows them. For example, on AdMob with consent, a purchased user gives true
         * if canShowRewardAdAfterRemoveAdsPurchased is true, and false if it is false.
         */
        fun canLoadRewardAds(adSource: AdSource): Boolean {
            return when (adSource) {
                AdSource.ADMOB ->
                    (SelriVioIAMSDK.instance!!.clientCallback.canShowRewardAdAfterRemoveAdsPurchased() || !SelriVioIAMSDK.instance!!.isRemoveAdsPurchased()) && canRequestAdsFromAdmob()

                AdSource.IRON_SOURCE ->
                        (SelriVioIAMSDK.instance!!.clientCallback.canShowRewardAdAfterRemoveAdsPurchased() || !SelriVioIAMSDK.instance!!.isRemoveAdsPurchased()) && canRequestAdsFromIronSource() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

                AdSource.FACEBOOK ->
                    (SelriVioIAMSDK.instance!!.clientCallback.canShowRewardAdAfterRemoveAdsPurchased() || !SelriVioIAMSDK.instance!!.isRemoveAdsPurchased()) && canRequestAdsFromFacebook()
            }
        }

        private fun canRequestAdsFromAdmob(): Boolean {
            return admobConsentManager.canRequestAds
        }

        /**
         * Both the remote-config switch and a non-empty IronSource app id are required.
         */
        private fun canRequestAdsFromIronSource(): Boolean {
            return IAMRemoteConfigHelper.canRequestAdsFromIronSource() && SelriVioIAMSDK.instance!!.clientCallback.appAdId(
                AdSource.IRON_SOURCE
            ).isNotEmpty()
        }

        private fun canRequestAdsFromFacebook(): Boolean {
            return false
        }

        fun bannerAdHeight(
            activity: Activity,
            containerView: ViewGroup,
            adaptiveBannerAd: Boolean
        ): Int {
            // Adaptive sizing is requested only when the caller asks for it and remote config
            // allows it; otherwise false is passed to AdUtils.
            return AdUtils.bannerAdHeight(
                activity, containerView,
                IAMRemoteConfigHelper.canShowAdaptiveBannerAd() && adaptiveBannerAd
            )
        }
    }

    fun checkAndLoadGameStartInterstitialAd(context: Context, gameStartCount: Long) {
        checkAndLoadGameStartInterstitialAd(context, gameStartCount, "")
    }

    fun checkAndLoadGameStartInterstitialAd(
        context: Context,
        gameStartCount: Long,
        tag: String
    ) {
        // Loads only on game starts that are exact multiples of the remote cutoff. With a cutoff
        // of 3, counts 0, 3 and 6 load, while 4 and 5 do not.
        if (IAMRemoteConfigHelper.canShowAdOnGameStart() && gameStartCount.rem(IAMRemoteConfigHelper.startGameAdCutoffCount()) == 0L) {
            loadInterstitialAd(context, tag)
        }
    }

    fun checkAndShowGameStartInterstitial(
        activity: Activity,
        gameStartCount: Long,
        listener: SelriVioInterstitialAdListener
    ): Boolean {
        // Uses the same multiple-of-cutoff rule and also needs a loaded interstitial. The listener
        // is attached before showing so it is in place for the show callbacks. Returns false
        // without loading anything when any condition fails.
        if (IAMRemoteConfigHelper.canShowAdOnGameStart() && gameStartCount.rem(
                IAMRemoteConfigHelper.startGameAdCutoffCount()
            ) == 0L && isInterstitialLoaded()
        ) {
            addInterstitialListener(listener)
            showInterstitial(activity)
            return true
        }
        return false
    }

    fun loadNativeAd() {
        loadNativeAd("")
    }

    fun loadNativeAd(tag: String) {
        // A new native ad object replaces the field only when the current one is neither loaded
        // nor loading, so repeated calls don't discard a pending or ready ad. The tag is updated
        // either way.
        if (!(isNativeAdLoaded() || isNativeAdLoading())) {
            selriVioNativeAd = SelriVioNativeAd()
        }
        selriVioNativeAd?.updateTag(tag)
    }

    fun loadInterstitialAd(context: Context) {
        loadInterstitialAd(context, "")
    }

    fun loadInterstitialAd(context: Context, tag: String) {
        // The ordering list is fetched fresh on each public call and then consumed by the private
        // waterfall below.
        val availableAdSources = IAMRemoteConfigHelper.adSourceOrdering(AdType.INTERSTITIAL)
        loadInterstitialAd(availableAdSources, context, tag)
    }

    // Tries the ad sources in order, moving to the next one when creation or loading fails
    private fun loadInterstitialAd(
        availableAdSources: MutableList<AdSource>, context: Context,
        screenName: String
    ) {
        // An empty list ends the waterfall, either because every source has been tried or because
        // none is configured.
        if (availableAdSources.isEmpty()) {
            return
        }
        // While an interstitial is loaded or loading, no new one is created; only its tag is
        // updated below.
        if (!(isInterstitialLoaded() || isInterstitialLoading())) {
            // removeAt(0) consumes the list shared with the failure callback, so each source is
            // tried at most once per public call. For [ADMOB, IRON_SOURCE], an AdMob failure calls
            // back with [IRON_SOURCE]; an IronSource failure then finds the list empty and stops.
            selriVioInterstitialAd = SelriVioInterstitialAd.createInterstitialAd(
                availableAdSources.removeAt(0),
                context, object : InterstitialAdWaterfallSourceListener {
                    override fun onAdLoadFailed() {
                        loadInterstitialAd(availableAdSources, context, screenName)
                    }
                })
            // A null result means this source produced no ad object, so the next source is tried
            // at once instead of waiting for a callback.
            if (selriVioInterstitialAd == null) {
                loadInterstitialAd(availableAdSources, context, screenName)
            }
        }

        // The tag is applied whether the ad was just created or already existed.
        if (null != selriVioInterstitialAd) {
            selriVioInterstitialAd?.updateTag(screenName)
        }
    }

    fun loadRewardAd(context: Context) {
        loadRewardAd(context, "")
    }

    fun loadRewardAd(context: Context, tag: String) {
        // Passes the listener of the reward ad currently held, so the replacement keeps reporting
        // to it.
        loadRewardAd(
            IAMRemoteConfigHelper.adSourceOrdering(AdType.REWARD),
            context,
            selriVioRewardAd?.listener,
            tag
        )
    }

    /**
     * Returns false only when the list is empty at the point reached. Returns true once a reward
     * ad object is created or one is already loading or loaded. The failure callback returns the
     * next attempt's result, so false there means every source is used up.
     */
    private fun loadRewardAd(
        availableAdSources: MutableList<AdSource>, context: Context,
        listener: SelriVioRewardAdListener?, screenName: String
    ): Boolean {
        if (availableAdSources.isEmpty()) {
            return false
        }
        if (!(isRewardLoaded() || isRewardLoading())) {
            selriVioRewardAd = SelriVioRewardAd.createRewardAd(
                availableAdSources.removeAt(0),
                context, object : RewardAdWaterfallSourceListener {
                    override fun onAdLoadFailed(): Boolean {
                        return loadRewardAd(availableAdSources, context, listener, screenName)
                    }
                }
            )
            if (selriVioRewardAd == null) {
                return loadRewardAd(availableAdSources, context, listener, screenName)
            }
            // The listener is null when no reward ad was held before this load.
            if (listener != null) {
                selriVioRewardAd?.addListener(listener)
            }
        }
        if (null != selriVioRewardAd) {
            selriVioRewardAd?.updateTag(screenName)
        }
        return true
    }

    fun loadBannerAd(activity: Activity, adContainer: ViewGroup) {
        loadBannerAd(activity, adContainer, "")
    }

    fun loadBannerAd(activity: Activity, adContainer: ViewGroup, adaptiveBannerAd: Boolean) {
        loadBannerAd(activity, adContainer, "", adaptiveBannerAd)
    }

    /**
     * Callers that give only a tag get adaptive sizing requested by default.
     */
    fun loadBannerAd(activity: Activity, adContainer: ViewGroup, tag: String) {
        loadBannerAd(activity, adContainer, tag, true)
    }

    fun loadBannerAd(activity: Activity, adContainer: ViewGroup, tag: String, adaptiveBannerAd: Boolean) {
        loadBannerAd(IAMRemoteConfigHelper.adSourceOrdering(AdType.BANNER), activity, adContainer, tag, adaptiveBannerAd)
    }

    private fun loadBannerAd(
        availableAdSources: MutableList<AdSource>,
        mAppActivity: Activity, bannerAdContainer: ViewGroup,
        screenName: String, adaptiveBannerAd: Boolean
    ) {
        if (availableAdSources.isEmpty()) {
            return
        }
        // Unlike interstitial and reward, there is no loaded or loading check, so every call
        // creates a new banner and overwrites the field. The same consume-and-retry waterfall
        // applies.
        selriVioBannerAd = SelriVioBannerAd.createBannerAd(availableAdSources.removeAt(0),
            mAppActivity, bannerAdContainer, screenName, object : BannerAdWaterfallSourceListener {
                override fun onAdLoadFailed() {
                    loadBannerAd(
                        availableAdSources,
                        mAppActivity,
                        bannerAdContainer,
                        screenName,
                        adaptiveBannerAd
                    )
                }
            }, adaptiveBannerAd
        )
        if (selriVioBannerAd == null) {
            loadBannerAd(availableAdSources, mAppActivity, bannerAdContainer, screenName, adaptiveBannerAd)
        }
    }

    /**
     * A missing ad counts as not loaded, so callers need no null check.
     */
    fun isInterstitialLoaded(): Boolean {
        return selriVioInterstitialAd?.isLoaded() ?: false
    }

    fun isInterstitialLoading(): Boolean {
        return selriVioInterstitialAd?.isLoading() ?: false
    }

    fun showInterstitial(activity: Activity) {
        selriVioInterstitialAd?.showInterstitial(activity)
    }

    fun addInterstitialListener(listener: SelriVioInterstitialAdListener) {
        selriVioInterstitialAd?.addListener(listener)
    }

    fun isRewardLoaded(): Boolean {
        return selriVioRewardAd?.isLoaded ?: false
    }

    fun isRewardLoading(): Boolean {
        return selriVioRewardAd?.isLoading ?: false
    }

    fun showRewardAd(activity: Activity) {
        selriVioRewardAd?.show(activity)
    }

    fun addRewardAdListener(listener: SelriVioRewardAdListener) {
        selriVioRewardAd?.addListener(listener)
    }

    fun isNativeAdLoaded(): Boolean {
        return selriVioNativeAd?.isLoaded ?: false
    }

    fun isNativeAdLoading(): Boolean {
        return selriVioNativeAd?.isLoading ?: false
    }

    fun showNativeAdView(adView: NativeAdView, viewHolder: SelriVioNativeAdViewHolder) {
        selriVioNativeAd?.showNativeAdView(adView, viewHolder)
    }

    fun onPause() {
        selriVioBannerAd?.onPause()
    }

    fun onResume() {
        // Destroys an IronSource banner held by the registered manager, which may be another
        // screen's manager or this one, before resuming this manager's banner.
        if (mAdManager?.selriVioBannerAd is IronSourceSelriVioBannerAd) {
            mAdManager?.selriVioBannerAd?.onDestroy()
        }
        selriVioBannerAd?.onResume()
        // Takes over the registered manager's native, interstitial and reward ads when present,
        // and keeps its own otherwise, so ads loaded on another screen stay usable here.
        if (mAdManager?.selriVioNativeAd != null) {
            selriVioNativeAd = mAdManager?.selriVioNativeAd
        }
        if (null != mAdManager?.selriVioInterstitialAd) {
            selriVioInterstitialAd = mAdManager?.selriVioInterstitialAd
        }
        if (null != mAdManager?.selriVioRewardAd) {
            selriVioRewardAd = mAdManager?.selriVioRewardAd
        }
        // From now on this manager is the one instance copies from and currentInstance returns.
        mAdManager = this
    }

    /**
     * The banner is always destroyed; the native ad is kept unless the caller asks for it to be
     * destroyed, so it can still be carried to another manager.
     */
    fun onDestroy(destroyNativeAd: Boolean = false) {
        selriVioBannerAd?.onDestroy()
        if (destroyNativeAd) {
            selriVioNativeAd?.onDestroy()
        }
    }

    /**
     * Gives instance callers the same consent manager the companion gates use.
     */
    val admobConsentManager: AdmobConsentManager
        get() = SelriVioAdManager.admobConsentManager
}
