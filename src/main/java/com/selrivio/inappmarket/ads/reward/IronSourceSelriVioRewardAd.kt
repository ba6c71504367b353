/*
 * Wraps IronSource LevelPlay rewarded video behind the SelriVioRewardAd contract, and starts a
 * load from its constructor. initAd sets a LevelPlay listener on the static IronSource entry point
 * and asks it to load. The callbacks clear isLoading, send analytics events with the tag appended,
 * and forward results to the SelriVioRewardAdListener. An unavailable ad is either retried once or
 * passed to the waterfall. Readiness and show both go through IronSource's static methods, not
 * through state held by this instance.
 */
package com.selrivio.inappmarket.ads.reward

import android.app.Activity
import android.content.Context
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.R
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener

/**
 * The IronSourceSelriVioRewardAd class is an implementation of the SelriVioRewardAd interface.
 *
 * This class represents a rewarded video ad from IronSource.
 *
 */
class IronSourceSelriVioRewardAd(
    context: Context,
    private val waterfallListener: RewardAdWaterfallSourceListener
) : SelriVioRewardAd {
    /**
     * Set true by initAd and cleared by onAdAvailable, onAdUnavailable or onAdShowFailed.
     */
    override var isLoading = false
    /**
     * Null until addListener; any event that arrives before then is dropped by the safe calls.
     */
    override var listener: SelriVioRewardAdListener? = null

    /**
     * Gives one reload on the next onAdUnavailable, then is cleared.
     */
    private var shouldRetry = false
    /**
     * Appended to every analytics label; updateTag only changes events sent after it is called.
     */
    private var tag = ""

    init {
        tag = ""
        // The load starts during construction, before addListener can run.
        initAd()
    }

    private fun initAd() {
        isLoading = true
        val levelPlayRewardedVideoListener = object : LevelPlayRewardedVideoListener {
            override fun onAdAvailable(adInfo: AdInfo?) {
                isLoading = false
                IAMGoogleAnalytics.sendCustomEvent(
                    "IS_RewardedAdLoaded",
                    "IS_RewardedAdLoaded",
                    "IS_RewardedAdLoaded",
                    "IS_RewardedAdLoaded$tag"
                )
                listener?.onRewardedAdLoaded()
            }

            // No error code reaches this callback, so a failed load is never reported as
            // no_network here; it ends in a retry, the waterfall, or no_ads.
            override fun onAdUnavailable() {
                isLoading = false
                IAMGoogleAnalytics.sendCustomEvent(
                    "IS_RewardedAdFailedToLoad",
                    "IS_RewardedAdFailedToLoad",
                    "IS_RewardedAdFailedToLoad",
                    "IS_RewardedAdFailedToLoad$tag"
                )
                if (shouldRetry) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IS_RewardedAdFailedToLoad_Retry",
                        "IS_RewardedAdFailedToLoad_Retry",
                        "IS_RewardedAdFailedToLoad_Retry",
                        "IS_RewardedAdFailedToLoad_Retry$tag",
                    )
                    shouldRetry = false
                    initAd()
                } else if (!waterfallListener.onAdLoadFailed()) {
                    // Only runs when the waterfall returns false, meaning no other source took
                    // over.
                    listener?.onRewardedAdFailedToLoad(
                        SelriVioIAMSDK.instance!!.appContext.getString(R.string.no_ads)
                    )
                }
            }

            override fun onAdOpened(adInfo: AdInfo?) {
                // nothing
            }

            // Uses errorMessage to choose the text, so a code 520 show failure is reported as no
            // network.
            override fun onAdShowFailed(ironSourceError: IronSourceError?, adInfo: AdInfo?) {
                isLoading = false
                IAMGoogleAnalytics.sendCustomEvent(
                    "IS_RewardedAdFailedToShow",
                    "IS_RewardedAdFailedToShow",
                    "IS_RewardedAdFailedToShow",
                    "IS_RewardedAdFailedToShow$tag"
                )
                listener?.onRewardedAdFailedToShow(
                    errorMessage = errorMessage(ironSourceError)
                )
            }

            override fun onAdClicked(placement: Placement?, adInfo: AdInfo?) {
                // nothing
            }

            // Sends a reward analytics event, then notifies the listener; the close callback
            // reaches it separately.
            override fun onAdRewarded(placement: Placement?, adInfo: AdInfo?) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IS_RewardedAdEarnedReward",
                    "IS_RewardedAdEarnedReward",
                    "IS_RewardedAdEarnedReward",
                    "IS_RewardedAdEarnedReward$tag"
                )
                listener?.onUserEarnedReward()
            }

            override fun onAdClosed(adInfo: AdInfo?) {
                listener?.onRewardedAdClosed()
            }
        }

        // This replaces whatever listener was set on the static IronSource entry point, so the
        // instance that called initAd last gets all the callbacks.
        IronSource.setLevelPlayRewardedVideoListener(levelPlayRewardedVideoListener)
        IronSource.loadRewardedVideo()
    }

    private fun errorMessage(error: IronSourceError?): String {
        // A null error falls to no_ads; for example, code 520 gives the no_network text and code
        // 509 gives no_ads.
        val errorMessage = if (error != null && error.errorCode == 520) {
            SelriVioIAMSDK.instance!!.appContext.getString(R.string.no_network)
        } else {
            SelriVioIAMSDK.instance!!.appContext.getString(R.string.no_ads)
        }
        return errorMessage
    }

    /**
     * Checks if the rewarded ad is loaded and ready for showing.
     *
     * @return true if the ad is loaded and ready, false otherwise
     */
    override val isLoaded: Boolean get() {
        // IronSource reports availability globally, so this ignores which instance started the
        // load.
        return IronSource.isRewardedVideoAvailable()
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

    /**
     * Nothing is released here; the LevelPlay listener stays registered on IronSource.
     */
    override fun onDestroy() {
        // nothing
    }

    override fun show(activity: Activity) {
        // Unlike the load, showing needs the caller's activity, which is passed straight to
        // IronSource.
        IronSource.showRewardedVideo(activity)
    }

    override fun updateTag(tag: String) {
        this.tag = tag
    }
}
