/*
 * Wraps a Facebook Audience Network rewarded video behind the SelriVioRewardAd contract, and
 * starts loading as soon as it is built. The constructor reads the ad unit id from the SDK's
 * client callback and then calls initAd. One SDK listener created there handles the results: it
 * clears isLoading, sends analytics events with the current tag appended, and forwards them to the
 * SelriVioRewardAdListener. A failed load is reported as no network, reloaded once, or handed to
 * the waterfall. The listener is only set through addListener, so results that arrive before it is
 * set are dropped.
 */
package com.selrivio.inappmarket.ads.reward

import android.app.Activity
import android.content.Context
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.R
import com.selrivio.inappmarket.ads.AdSource
import com.selrivio.inappmarket.ads.AdType
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

/**
 * The FacebookSelriVioRewardAd class is an implementation of the SelriVioRewardAd interface.
 *
 * This class represents a rewarded video ad from Facebook
 *
 */
class FacebookSelriVioRewardAd(
    context: Context,
    private val waterfallListener: RewardAdWaterfallSourceListener
) : SelriVioRewardAd {
    /**
     * The one SDK ad object, created in init and released by onDestroy; load, show and the
     * isLoaded check all go through it.
     */
    private val rewardedVideoAd: RewardedVideoAd
    /**
     * True from the start of initAd until onAdLoaded or onError runs.
     */
    override var isLoading = false
    override var listener: SelriVioRewardAdListener? = null

    /**
     * When true, the next failure with any code other than 1000 clears it and reloads, so each
     * time it is set it allows at most one extra load.
     */
    private var shouldRetry = false
    /**
     * Suffix for analytics labels, empty until updateTag; with tag "_shop" the load event label is
     * "FB_RewardedAdLoaded_shop".
     */
    private var tag = ""

    init {
        // The !! throws if SelriVioIAMSDK has no instance yet, so the SDK must be set up before
        // this class is built.
        val adUnitId = SelriVioIAMSDK.instance!!.clientCallback.adUnitId(
            source = AdSource.FACEBOOK, type = AdType.REWARD
        )
        rewardedVideoAd = RewardedVideoAd(context, adUnitId)
        initAd()
    }

    private fun initAd() {
        isLoading = true
        // A new listener object is built on each initAd call, so a retry attaches a fresh one
        // through the load config.
        val rewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onAdLoaded(ad: Ad?) {
                isLoading = false
                IAMGoogleAnalytics.sendCustomEvent(
                    "FB_RewardedAdLoaded",
                    "FB_RewardedAdLoaded",
                    "FB_RewardedAdLoaded",
                    "FB_RewardedAdLoaded$tag"
                )
                listener?.onRewardedAdLoaded()
            }

            override fun onError(ad: Ad?, error: AdError) {
                isLoading = false
                IAMLoggingHelper.logException(
                    FacebookSelriVioRewardAd::class.java.simpleName,
                    Exception("${error.errorCode} ${error.errorMessage}")
                )
                IAMGoogleAnalytics.sendCustomEvent(
                    "FB_RewardedAdFailedToLoad",
                    "FB_RewardedAdFailedToLoad",
                    "FB_RewardedAdFailedToLoad",
                    "FB_RewardedAdFailedToLoad$tag"
                )
                // Branch order matters: code 1000 goes straight to the listener with the
                // no_network text, and it skips both the retry and the waterfall.
                if (error.errorCode == 1000) {
                    isLoading = false
                    IAMGoogleAnalytics.sendCustomEvent(
                        "RewardedAdFailedToLoad",
                        "RewardedAdFailedToLoad",
                        "RewardedAdFailedToLoad",
                        "RewardedAdFailedToLoad${tag}_${error.errorCode}"
                    )
                    listener?.onRewardedAdFailedToLoad(
                        SelriVioIAMSDK.instance!!.appContext.getString(R.string.no_network)
                    )
                } else if (shouldRetry) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "FB_RewardedAdFailedToLoad_Retry",
                        "FB_RewardedAdFailedToLoad_Retry",
                        "FB_RewardedAdFailedToLoad_Retry",
                        "FB_RewardedAdFailedToLoad_Retry${tag}_${error.errorCode}"
                    )
                    shouldRetry = false
                    // Re-entering initAd sets isLoading back to true and starts a new load; its
                    // outcome comes back through onError or onAdLoaded again.
                    initAd()
                } else if (!waterfallListener.onAdLoadFailed()) {
                    // Reached only when the waterfall returns false, meaning no other source took
                    // over the load; the caller then gets the no_ads text.
                    listener?.onRewardedAdFailedToLoad(
                        SelriVioIAMSDK.instance!!.appContext.getString(R.string.no_ads)
                    )
                }
            }

            override fun onRewardedVideoClosed() {
                listener?.onRewardedAdClosed()
            }

            override fun onAdClicked(ad: Ad?) {
                // nothing
            }

            override fun onLoggingImpression(ad: Ad?) {
                // nothing
            }

            // Reward is signalled on completion, not on close, so the close and reward callbacks
            // can reach the listener separately.
            override fun onRewardedVideoCompleted() {
                IAMGoogleAnalytics.sendCustomEvent(
                    "FB_RewardedAdEarnedReward",
                    "FB_RewardedAdEarnedReward",
                    "FB_RewardedAdEarnedReward",
                    "FB_RewardedAdEarnedReward$tag"
                )
                listener?.onUserEarnedReward()
            }
        }
        rewardedVideoAd.loadAd(
            rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(rewardedVideoAdListener)
                .build()
        )
    }

    /**
     * Checks if the rewarded ad is loaded and ready for showing.
     *
     * @return true if the ad is loaded and ready, false otherwise
     */
    override val isLoaded: Boolean get() {
        // An ad that loaded but has since been invalidated counts as not loaded, so callers should
        // check this before show.
        return rewardedVideoAd.isAdLoaded && !rewardedVideoAd.isAdInvalidated
    }

    override fun addListener(listener: SelriVioRewardAdListener) {
        this.listener = listener
    }

    override fun onResume() {
        // nothing
    }

    override fun onPause() {
        // nothing
    }

    override fun onDestroy() {
        rewardedVideoAd.destroy()
    }

    override fun show(activity: Activity) {
        // The activity is not used; the ad shows with the context given to the constructor.
        rewardedVideoAd.show()
    }

    override fun updateTag(tag: String) {
        this.tag = tag
    }
}
