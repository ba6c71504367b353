/*
 * Loads one AdMob interstitial as soon as the object is built, using the AdMob ad unit id from the
 * SDK client callback. It reports load, show and close events to analytics with the current tag
 * appended. The loaded ad is held in mInterstitialAd, which isLoaded checks and showInterstitial
 * shows. A load failure either retries once or notifies the waterfall listener, and closing or
 * failing to show is passed on to the single listener set with addListener.
 */
package com.selrivio.inappmarket.ads.interstitial

import android.app.Activity
import android.content.Context

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.ads.AdSource
import com.selrivio.inappmarket.ads.AdType
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class AdmobSelriVioInterstitialAd(
    context: Context,
    private val waterfallListener: InterstitialAdWaterfallSourceListener
) : SelriVioInterstitialAd {

    /**
     * Set by onAdLoaded and cleared on load failure or once the ad is showing, so it is non-null
     * only while an ad is ready and not yet displayed.
     */
    var mInterstitialAd: InterstitialAd? = null
    private var isLoading: Boolean = false
    var listener: SelriVioInterstitialAdListener? = null
    /**
     * When true, the next load failure starts one more load and resets the flag instead of
     * notifying the waterfall listener, so one retry runs each time it is set.
     */
    private var shouldRetry = false
    /**
     * Suffix added to every analytics label. The callbacks read it when they fire, so a tag set
     * with updateTag after construction still applies to the first load's events; for example, tag
     * "_Home" gives "AM_InterstitialAdLoaded_Home".
     */
    var tag = ""

    init {
        tag = ""
        initAd(context)
    }

    private fun initAd(
        context: Context
    ) {
        val adRequest = AdRequest.Builder().build()
        // Requires SelriVioIAMSDK.instance to be set before this class is built, or the !! throws
        // NullPointerException.
        val interstitialAdId = SelriVioIAMSDK.instance!!.clientCallback.adUnitId(
            AdSource.ADMOB,
            AdType.INTERSTITIAL
        )
        InterstitialAd.load(context,
            interstitialAdId, adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    isLoading = false
                    mInterstitialAd = null
                    IAMGoogleAnalytics.sendCustomEvent(
                        "AM_InterstitialAdLoadFailed",
                        "AM_InterstitialAdLoadFailed",
                        "AM_InterstitialAdLoadFailed",
                        "AM_InterstitialAdLoadFailed$tag"
                    )
                    if (shouldRetry) {
                        IAMGoogleAnalytics.sendCustomEvent(
                            "AM_InterstitialAdLoadFailed_Retry",
                            "AM_InterstitialAdLoadFailed_Retry",
                            "AM_InterstitialAdLoadFailed_Retry",
                            "AM_InterstitialAdLoadFailed_Retry$tag"
                        )
                        shouldRetry = false
                        // The retry builds a fresh AdRequest with the same context; the flag was
                        // cleared first, so a second failure goes to the waterfall listener.
                        initAd(context)
                    }else{
                        waterfallListener.onAdLoadFailed()
                    }
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    isLoading = false
                    mInterstitialAd = interstitialAd
                    IAMGoogleAnalytics.sendCustomEvent(
                        "AM_InterstitialAdLoaded",
                        "AM_InterstitialAdLoaded",
                        "AM_InterstitialAdLoaded",
                        "AM_InterstitialAdLoaded$tag"
                    )

                    // The content callback is attached to each newly loaded ad before it can be
                    // shown, so dismissal and show failure reach the listener.
                    mInterstitialAd?.let {
                        it.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                IAMGoogleAnalytics.sendEvent(
                                    "AM_InterstitialAdLoadClosed",
                                    "AM_InterstitialAdLoadClosed",
                                    "AM_InterstitialAdLoadClosed$tag"
                                )
                                isLoading = false
                                listener?.onAdClosed()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // With tag "_Home" and error code 3, the label becomes
                                // "AM_InterstitialAdFailedToShow_Home_3".
                                IAMGoogleAnalytics.sendCustomEvent(
                                    "AM_InterstitialAdFailedToShow",
                                    "AM_InterstitialAdFailedToShow",
                                    "AM_InterstitialAdFailedToShow",
                                    "AM_InterstitialAdFailedToShow$tag${"_"}${adError.code}"
                                )
                                isLoading = false
                                // A failed show is reported to the listener as onAdClosed, the
                                // same callback as a normal dismissal.
                                listener?.onAdClosed()
                            }

                            override fun onAdShowedFullScreenContent() {
                                IAMGoogleAnalytics.sendEvent(
                                    "AM_InterstitialAdLoadOpened",
                                    "AM_InterstitialAdLoadOpened",
                                    "AM_InterstitialAdLoadOpened$tag"
                                )
                                isLoading = false;
                                // Clearing the ad here makes isLoaded return false as soon as the
                                // ad is on screen.
                                mInterstitialAd = null
                            }
                        }
                    }
                }
            })
        isLoading = true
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
        return mInterstitialAd != null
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
        // With no ready ad the call does nothing, and no listener callback follows.
        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(activity)
        }
    }
}
