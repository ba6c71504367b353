/*
 * Shows a Facebook ads SDK banner of the fixed 50-height size in a container supplied by the
 * caller, and reports load results to analytics and the exception log. The AdView is built during
 * field initialization with the Facebook banner unit ID. init then clears the container, sets its
 * height from a dimension resource, adds the view and calls loadBanner. Each loadBanner call
 * builds a new load config carrying its own listener. On an error that listener either reloads, if
 * shouldRetry allows, or destroys the view and notifies the waterfall listener when no load has
 * succeeded. onResume and onPause do nothing.
 */
package com.selrivio.inappmarket.ads.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.R
import com.selrivio.inappmarket.ads.AdSource
import com.selrivio.inappmarket.ads.AdType
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

class FacebookSelriVioBannerAd (
    val activity: Activity,
    containerView: ViewGroup,
    val tag: String,
    private val waterfallListener: BannerAdWaterfallSourceListener
) : SelriVioBannerAd {
    /**
     * Created before init runs, so SelriVioIAMSDK.instance must already be set or the !! throws.
     */
    private var adView: AdView = AdView(
        activity,
        SelriVioIAMSDK.instance!!.clientCallback.adUnitId(AdSource.FACEBOOK, AdType.BANNER),
        AdSize.BANNER_HEIGHT_50
    )
    /**
     * Starts false, so a first error skips the reload and goes straight to the waterfall check.
     */
    private var shouldRetry = false
    /**
     * Set false by the first onAdLoaded, after which errors no longer reach the waterfall
     * listener.
     */
    private var tryWaterfall = true

    init {
        containerView.visibility = View.VISIBLE
        containerView.removeAllViews()
        // The height comes from the banner_ad_height dimension rather than from the ad size,
        // converted to whole pixels.
        containerView.layoutParams = containerView.layoutParams.apply {
          this.height = activity.resources.getDimensionPixelSize(R.dimen.banner_ad_height)
        }
        containerView.addView(adView)
        loadBanner()
    }

    private fun loadBanner() {
        adView.loadAd(
            adView.buildLoadAdConfig()
                .withAdListener(object : com.facebook.ads.AdListener {
                override fun onError(ad: Ad, adError: AdError) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "FB_BannerAdLoadFailed",
                        "FB_BannerAdLoadFailed",
                        "FB_BannerAdLoadFailed",
                        "FB_BannerAdLoadFailed" + tag + "_" + adError.errorCode
                    )
                    // The error code and message are packed into an exception only for logging;
                    // nothing is thrown.
                    IAMLoggingHelper.logException(
                        FacebookSelriVioBannerAd::class.java.simpleName,
                        java.lang.Exception("${adError.errorCode} ${adError.errorMessage}")
                    )
                    if (shouldRetry) {
                        IAMGoogleAnalytics.sendCustomEvent(
                            "FB_BannerAdLoadFailed_Retry",
                            "FB_BannerAdLoadFailed_Retry",
                            "FB_BannerAdLoadFailedRetry",
                            "FB_BannerAdLoadFailed_Retry" + tag
                        )
                        shouldRetry = false
                        loadBanner()
                    } else if (tryWaterfall) {
                        // The view is destroyed before the listener hears of the failure.
                        onDestroy()
                        waterfallListener.onAdLoadFailed()
                    }
                }

                override fun onAdLoaded(ad: Ad) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "FB_BannerAdLoaded",
                        "FB_BannerAdLoaded",
                        "FB_BannerAdLoaded",
                        "FB_BannerAdLoaded" + tag
                    )
                    tryWaterfall = false
                }

                override fun onAdClicked(ad: Ad) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "FB_BannerAdClicked",
                        "FB_BannerAdClicked",
                        "FB_BannerAdClicked",
                        "FB_BannerAdClicked" + tag
                    )
                }

                override fun onLoggingImpression(ad: Ad) {

                }
            })
                .build()
        )
    }

    override fun onDestroy() {
        adView.destroy()
    }

    override fun onResume() {

    }

    override fun onPause() {

    }

}
