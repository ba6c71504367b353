/*
 * Shows an AdMob banner in a container supplied by the caller and reports its lifecycle to
 * analytics. Construction does all the work: it clears and sizes the container, configures the
 * AdView, attaches a listener and starts the first load. A failed load is retried once. If the
 * retry also fails and no load has succeeded, the view is destroyed and the waterfall listener is
 * told. The host forwards onResume, onPause and onDestroy, which pass straight to the AdView.
 */
package com.selrivio.inappmarket.ads.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.ads.AdSource
import com.selrivio.inappmarket.ads.AdType
import com.selrivio.inappmarket.ads.AdUtils
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.service.remoteconfig.IAMRemoteConfigHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class AdmobSelriVioBannerAd(
    activity: Activity,
    containerView: ViewGroup,
    private val tag: String,
    private val waterfallListener: BannerAdWaterfallSourceListener,
    private val adaptiveBanner: Boolean
) : SelriVioBannerAd {
    private var banner: AdView = AdView(activity)
    /**
     * Allows exactly one automatic reload after the first failure the listener reports.
     */
    private var shouldRetry = true
    /**
     * Cleared by the first successful load, so once an ad has loaded, later failures never hand
     * off to the waterfall.
     */
    private var tryWaterfall = true

    init {
        containerView.visibility = View.VISIBLE
        containerView.removeAllViews()
        // Adaptive sizing needs both the remote-config switch and the constructor flag.
        val shouldShowAdaptiveBanner = IAMRemoteConfigHelper.canShowAdaptiveBannerAd() && adaptiveBanner
        val bannerAdHeight = AdUtils.bannerAdHeight(activity, containerView, shouldShowAdaptiveBanner)
        // The container keeps its existing layout height unless a positive height is computed.
        if (bannerAdHeight > 0) {
            containerView.layoutParams = containerView.layoutParams.apply {
                this.height = bannerAdHeight
            }
        }
        // SelriVioIAMSDK.instance must be set before construction, or the !! throws.
        banner.adUnitId = SelriVioIAMSDK.instance!!.clientCallback.adUnitId(AdSource.ADMOB, AdType.BANNER)
        banner.setAdSize(AdUtils.bannerAdSize(activity, containerView, shouldShowAdaptiveBanner))
        containerView.addView(banner)
        // The listener is attached before the first loadAd call below, so no callback from that
        // request is missed.
        banner.adListener = object : AdListener() {
            override fun onAdOpened() {
                IAMGoogleAnalytics.sendCustomEvent(
                    "AM_BannerAdOpened", "AM_BannerAdOpened", "AM_BannerAdOpened", "AM_BannerAdOpened" + tag)
            }

            override fun onAdLoaded() {
                IAMGoogleAnalytics.sendCustomEvent(
                    "AM_BannerAdLoaded", "AM_BannerAdLoaded", "AM_BannerAdLoaded", "AM_BannerAdLoaded" + tag)
                tryWaterfall = false
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "AM_BannerAdLoadFailed", "AM_BannerAdLoadFailed", "AM_BannerAdLoadFailed",
                    "AM_BannerAdLoadFailed" + tag + "_" + adError.code)
                // Example: the first load fails, so the reload fires. If the reload fails,
                // shouldRetry is now false and the waterfall branch runs. If the reload had
                // succeeded instead, tryWaterfall would be false and later failures would only
                // send analytics.
                if (shouldRetry) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "AM_BannerAdLoadFailed_Retry", "AM_BannerAdLoadFailed_Retry",
                        "AM_BannerAdLoadFailedRetry", "AM_BannerAdLoadFailed_Retry" + tag)
                    shouldRetry = false
                    banner.loadAd(AdRequest.Builder().build())
                } else if (tryWaterfall) {
                    onDestroy()
                    waterfallListener.onAdLoadFailed()
                }
            }

            override fun onAdClosed() {
            }

            override fun onAdClicked() {
                IAMGoogleAnalytics.sendCustomEvent(
                    "AM_BannerAdClicked", "AM_BannerAdClicked", "AM_BannerAdClicked", "AM_BannerAdClicked" + tag)
            }
        }
        banner.loadAd(AdRequest.Builder().build())
    }

    override fun onDestroy() {
        banner.destroy()
    }

    override fun onResume() {
        banner.resume()
    }

    override fun onPause() {
        banner.pause()
    }
}
