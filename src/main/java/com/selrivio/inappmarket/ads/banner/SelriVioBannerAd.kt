/*
 * Defines the lifecycle the banner classes implement, plus a factory that picks the class for each
 * source. createBannerAd first asks SelriVioAdManager whether the source may load banners. If not,
 * it hides the container and returns null. Otherwise it shows the container and delegates to
 * bannerAdInstance, which constructs the matching banner and so starts its load.
 */
package com.selrivio.inappmarket.ads.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.ads.Ad
import com.selrivio.inappmarket.ads.AdSource
import com.selrivio.inappmarket.ads.AdType
import com.selrivio.inappmarket.ads.SelriVioAdManager

interface SelriVioBannerAd : Ad {

    fun onDestroy()
    fun onResume()
    fun onPause()

    companion object {
        fun createBannerAd(
            adSource: AdSource,
            activity: Activity,
            containerView: ViewGroup,
            tag: String,
            waterfallListener: BannerAdWaterfallSourceListener,
            adaptiveBanner: Boolean
        ): SelriVioBannerAd? {
            return if (SelriVioAdManager.canLoadBannerAds(adSource)) {
                containerView.visibility = View.VISIBLE
                bannerAdInstance(adSource, activity, containerView, tag, waterfallListener, adaptiveBanner)
            } else {
                containerView.visibility = View.GONE;
                null
            }
        }

        private fun bannerAdInstance(
            source: AdSource,
            activity: Activity,
            containerView: ViewGroup,
            tag: String,
            waterfallListener: BannerAdWaterfallSourceListener,
            adaptiveBanner: Boolean
        ): SelriVioBannerAd? {
            // Each constructor starts its own load, so the returned object is already requesting
            // an ad.
            return when (source) {
                AdSource.ADMOB -> AdmobSelriVioBannerAd(activity, containerView, tag, waterfallListener, adaptiveBanner)
                // An empty Facebook banner unit ID yields null and no AdView is created, yet
                // createBannerAd has already made the container visible.
                AdSource.FACEBOOK ->
                    if (SelriVioIAMSDK.instance!!
                        .clientCallback.adUnitId(source, AdType.BANNER).isNotEmpty()) {
                        FacebookSelriVioBannerAd(activity, containerView, tag, waterfallListener)
                    } else {
                        null
                    }
                AdSource.IRON_SOURCE -> IronSourceSelriVioBannerAd(activity, containerView, tag, waterfallListener)
            }
        }
    }
}
