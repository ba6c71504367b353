/*
 * Shows an ironSource LevelPlay banner in a container supplied by the caller and forwards activity
 * resume and pause to the ironSource SDK. loadBanner rebuilds everything each time it runs: it
 * clears and resizes the container, creates a new banner layout, attaches a listener and requests
 * an ad. onDestroy releases the layout and sets the field to null. onResume calls loadBanner again
 * whenever the field is null, so a banner torn down after a waterfall hand-off is recreated on the
 * next resume.
 */
package com.selrivio.inappmarket.ads.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.selrivio.inappmarket.R
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener

class IronSourceSelriVioBannerAd (
    val activity: Activity,
    private val containerView: ViewGroup,
    val tag: String,
    private val waterfallListener: BannerAdWaterfallSourceListener
) : SelriVioBannerAd {
    /**
     * Null before creation and after onDestroy; onResume uses null as the signal to rebuild.
     */
    private var banner: IronSourceBannerLayout? = null
    /**
     * Starts false, so a load failure goes straight to the waterfall check.
     */
    private var shouldRetry = false
    /**
     * Not reset by loadBanner, so after one successful load even a banner rebuilt in onResume
     * never notifies the waterfall listener.
     */
    private var tryWaterfall = true

    init {
        loadBanner()
    }

    private fun loadBanner() {
        containerView.visibility = View.VISIBLE
        // Clearing first keeps a rebuilt banner from stacking on the previous one.
        containerView.removeAllViews()
        containerView.layoutParams = containerView.layoutParams.apply {
            this.height = activity.resources.getDimensionPixelSize(R.dimen.banner_ad_height)
        }
        banner = IronSource.createBanner(activity, ISBannerSize.BANNER)
        containerView.addView(banner)
        // The listener is set before IronSource.loadBanner, so the load result is delivered to it.
        banner!!.setLevelPlayBannerListener(object : LevelPlayBannerListener {
            override fun onAdLoaded(adInfo: AdInfo) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IS_BannerAdLoaded", "IS_BannerAdLoaded", "IS_BannerAdLoaded", "IS_BannerAdLoaded" + tag)
                IAMLoggingHelper.log(IronSourceSelriVioBannerAd::class.java.simpleName,
                    "onBannerAdLoaded"
                )
                tryWaterfall = false
            }

            override fun onAdLoadFailed(error: IronSourceError?) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IS_BannerAdLoadFailed",
                    "IS_BannerAdLoadFailed",
                    "IS_BannerAdLoadFailed",
                    "IS_BannerAdLoadFailed" + tag
                )
                IAMLoggingHelper.log(IronSourceSelriVioBannerAd::class.java.simpleName,
                    "onBannerAdLoadFailed" + error?.errorMessage
                )
                if (shouldRetry) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IS_BannerAdLoadFailed_Retry",
                        "IS_BannerAdLoadFailed_Retry",
                        "IS_BannerAdLoadFailed_Retry",
                        "IS_BannerAdLoadFailed_Retry" + tag
                    )
                    shouldRetry = false
                    // Reloads the same layout instead of rebuilding it.
                    IronSource.loadBanner(banner)
                } else if (tryWaterfall) {
                    // Destroying sets banner to null, which makes the next onResume build and load
                    // a fresh one.
                    onDestroy()
                    waterfallListener.onAdLoadFailed()
                }
            }

            override fun onAdClicked(adInfo: AdInfo?) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IS_BannerAdClicked", "IS_BannerAdClicked", "IS_BannerAdClicked", "IS_BannerAdClicked"
                )
                IAMLoggingHelper.log(IronSourceSelriVioBannerAd::class.java.simpleName,
                    "onBannerAdClicked"
                )
            }

            override fun onAdLeftApplication(adInfo: AdInfo?) {
            }

            override fun onAdScreenPresented(adInfo: AdInfo?) {
            }

            override fun onAdScreenDismissed(adInfo: AdInfo?) {
            }
        })
        IronSource.loadBanner(banner)
    }

    override fun onDestroy() {
        // The null check makes a second onDestroy a no-op.
        banner?.let {
            IronSource.destroyBanner(it)
            banner = null
        }
    }

    override fun onResume() {
        IronSource.onResume(activity)
        if (banner == null) {
            loadBanner()
        }
    }

    override fun onPause() {
        IronSource.onPause(activity)
    }

}
