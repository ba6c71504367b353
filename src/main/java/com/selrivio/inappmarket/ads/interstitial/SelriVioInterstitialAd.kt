/*
 * Defines the common contract of the AdMob, IronSource and Facebook interstitial wrappers, plus a
 * factory that picks one by AdSource. createInterstitialAd first asks SelriVioAdManager whether
 * that source may load, then builds the wrapper, whose constructor starts loading at once. A null
 * result means no ad from that source.
 */
package com.selrivio.inappmarket.ads.interstitial

import android.app.Activity
import android.content.Context

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.ads.Ad
import com.selrivio.inappmarket.ads.AdSource
import com.selrivio.inappmarket.ads.AdType
import com.selrivio.inappmarket.ads.SelriVioAdManager

internal interface SelriVioInterstitialAd : Ad {

    fun showInterstitial(
        activity: Activity
    )

    fun addListener(
        listener: SelriVioInterstitialAdListener
    )

    fun isLoaded(): Boolean
    fun isLoading(): Boolean
    fun updateTag(tag: String)
    fun onDestroy()
    fun onPause()
    fun onResume()

    companion object {

        // Returns null for Facebook when its ad unit id is empty, so no Facebook ad object is made
        // without an id; the other sources are always built.
        private fun interstitialAdInstance(
            it: AdSource,
            context: Context,
            listener: InterstitialAdWaterfallSourceListener
        ): SelriVioInterstitialAd? {
            return when (it) {
                AdSource.ADMOB -> AdmobSelriVioInterstitialAd(
                    context,
                    listener
                )

                AdSource.IRON_SOURCE -> IronSourceSelriVioInterstitialAd(
                    context,
                    listener
                )

                AdSource.FACEBOOK -> {
                    if (SelriVioIAMSDK.instance!!.clientCallback.adUnitId(
                            it,
                            AdType.INTERSTITIAL
                        ).isNotEmpty()
                    ) {
                        return FacebookSelriVioInterstitialAd(
                            context,
                            listener
                        )
                    } else {
                        null
                    }
                }
            }
        }

        fun createInterstitialAd(
            adSource: AdSource,
            context: Context,
            waterfallListener: InterstitialAdWaterfallSourceListener
        ): SelriVioInterstitialAd? {
            // The manager check runs before any wrapper exists, so a refused source never starts a
            // load.
            return if (SelriVioAdManager.canLoadInterstitialAds(adSource)) {
                interstitialAdInstance(adSource, context, waterfallListener)
            } else {
                null
            }
        }
    }
}
