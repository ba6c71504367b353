/*
 * Drives interstitials through the IronSource SDK's static API instead of an ad object: initAd
 * registers a LevelPlay interstitial listener and then asks IronSource to load. That listener logs
 * load, click, close and show-failure events with the current tag and clears isLoading. On load
 * failure it retries once or notifies the waterfall listener, and it passes close and show failure
 * to the SelriVioInterstitialAdListener. Readiness and showing are answered by IronSource itself,
 * so this class holds no loaded ad.
 */
package com.selrivio.inappmarket.ads.interstitial

import android.app.Activity
import android.content.Context

import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener

internal class IronSourceSelriVioInterstitialAd(
    private val context: Context,
    private val waterfallListener: InterstitialAdWaterfallSourceListener
) : SelriVioInterstitialAd {

    /**
     * Set in initAd and cleared by onAdReady, onAdLoadFailed, onAdClosed and onAdShowFailed.
     */
    private var isLoading: Boolean = false
    private var listener: SelriVioInterstitialAdListener? = null
    private var shouldRetry = false
    private var tag = ""

    init {
        tag = ""
        initAd()
    }

    private fun initAd() {
        isLoading = true
        // The listener is set before loadInterstitial so the result of that load reaches it; a
        // retry registers a new listener object each time.
        IronSource.setLevelPlayInterstitialListener(object : LevelPlayInterstitialListener {
            override fun onAdReady(adInfo: AdInfo?) {
                // No ad is stored on success; isLoaded asks IronSource whether an interstitial is
                // ready.
                isLoading = false
                IAMGoogleAnalytics.sendCustomEvent(
                    "IS_InterstitialAdLoaded",
                    "IS_InterstitialAdLoaded",
                    "IS_InterstitialAdLoaded",
                    "IS_InterstitialAdLoaded$tag"
                )
                IAMLoggingHelper.log(
                    IronSourceSelriVioInterstitialAd::class.java.simpleName,
                    "onInterstitialAdReady"
                )
                // Success to load
            }


            override fun onAdLoadFailed(ironSourceError: IronSourceError?) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IS_InterstitialAdLoadFailed",
                    "IS_InterstitialAdLoadFailed",
                    "IS_InterstitialAdLoadFailed",
                    "IS_InterstitialAdLoadFailed$tag"
                )
                isLoading = false
                IAMLoggingHelper.log(
                    IronSourceSelriVioInterstitialAd::class.java.simpleName,
                    "onInterstitialAdLoadFailed ${ironSourceError?.errorMessage}"
                )
                // One retry runs each time shouldRetry is set, because it is cleared before initAd
                // runs again; a second failure therefore reaches the waterfall listener.
                if (shouldRetry) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IS_InterstitialAdLoadFailed_Retry",
                        "IS_InterstitialAdLoadFailed_Retry",
                        "IS_InterstitialAdLoadFailed_Retry",
                        "IS_InterstitialAdLoadFailed_Retry$tag"
                    )
                    shouldRetry = false
                    initAd()
                } else {
                    waterfallListener.onAdLoadFailed()
                }
                // Fail to load

            }


            // Clicks are only sent to analytics; the listener is not told.
            override fun onAdClicked(adInfo: AdInfo?) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IS_InterstitialAdClicked",
                    "IS_InterstitialAdClicked",
                    "IS_InterstitialAdClicked",
                    "IS_InterstitialAdClicked$tag"
                )
                // Ad clicked
            }

            override fun onAdOpened(adInfo: AdInfo?) {

            }

            override fun onAdShowSucceeded(adInfo: AdInfo?) {
            }


            override fun onAdClosed(adInfo: AdInfo?) {
                isLoading = false
                IAMGoogleAnalytics.sendEvent(
                    "IS_InterstitialAdLoadClosed",
                    "IS_InterstitialAdLoadClosed",
                    "IS_InterstitialAdLoadClosed$tag"
                )
                // With no listener added, closing is only recorded in analytics.
                listener?.onAdClosed()
                // Ad closed
            }

            override fun onAdShowFailed(
                ironSourceError: IronSourceError?,
                adInfo: AdInfo?
            ) {
                isLoading = false
                IAMLoggingHelper.log(
                    IronSourceSelriVioInterstitialAd::class.java.simpleName,
                    "onInterstitialAdShowFailed ${ironSourceError?.errorMessage}"
                )
                // A null error gives code 0; for example, tag "_Home" yields
                // "IS_InterstitialAdFailedToShow_Home_0".
                IAMGoogleAnalytics.sendCustomEvent(
                    "IS_InterstitialAdFailedToShow",
                    "IS_InterstitialAdFailedToShow",
                    "IS_InterstitialAdFailedToShow",
                    "IS_InterstitialAdFailedToShow$tag${"_"}${ironSourceError?.errorCode ?: 0}"
                )
                // Show failure is reported as onAdClosed, the same callback as a normal close.
                listener?.onAdClosed()
                // Fail to show the ad
            }

        })
        IronSource.loadInterstitial()
    }

    override fun updateTag(
        tag: String
    ) {
        this.tag = tag
    }


    override fun addListener(
        listener: SelriVioInterstitialAdListener
    ) {
        this.listener = listener
    }

    override fun isLoaded(): Boolean {
        // Readiness comes from the IronSource SDK rather than from this instance, so it reflects
        // whatever interstitial IronSource currently holds.
        return IronSource.isInterstitialReady()
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onDestroy() {

    }

    override fun showInterstitial(
        activity: Activity
    ) {
        // The activity is not passed on; IronSource shows its current interstitial.
        IronSource.showInterstitial()
    }
}
