/*
 * Defines the common contract for rewarded ads and a factory that picks the implementation by
 * AdSource. createRewardAd returns null when SelriVioAdManager does not allow reward ads for the
 * source. For FACEBOOK it also returns null when the reward ad unit id is empty. Otherwise it
 * returns the new instance.
 */
package com.selrivio.inappmarket.ads.reward

import android.app.Activity
import android.content.Context
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.ads.Ad
import com.selrivio.inappmarket.ads.AdSource
import com.selrivio.inappmarket.ads.AdType
import com.selrivio.inappmarket.ads.SelriVioAdManager

interface SelriVioRewardAd : Ad {
    val isLoaded: Boolean

    fun addListener(listener: SelriVioRewardAdListener)
    fun show(activity: Activity)
    val isLoading: Boolean
    val listener: SelriVioRewardAdListener?
    fun updateTag(tagData: String)
    fun onResume()
    fun onPause()
    fun onDestroy()

    companion object {
        // The when covers ADMOB, IRON_SOURCE and FACEBOOK, and only the FACEBOOK branch can yield
        // null.
        private fun getRewardAdInstance(
            adSource: AdSource,
            context: Context,
            listener: RewardAdWaterfallSourceListener
        ): SelriVioRewardAd? {
            return when (adSource) {
                AdSource.ADMOB -> AdmobSelriVioRewardAd(context, listener)
                AdSource.IRON_SOURCE -> IronSourceSelriVioRewardAd(context, listener)
                AdSource.FACEBOOK -> {
                    val id = SelriVioIAMSDK.instance!!.clientCallback.adUnitId(
                        adSource, AdType.REWARD)
                    if (id.isEmpty())
                        null
                    else
                FacebookSelriVioRewardAd(context, listener)
                }
            }
        }

        // The waterfall listener is passed to the chosen instance's constructor.
        fun createRewardAd(
            adSource: AdSource,
            context: Context,
            waterfallListener: RewardAdWaterfallSourceListener
        ): SelriVioRewardAd? {
            return if(SelriVioAdManager.canLoadRewardAds(adSource))
            getRewardAdInstance(adSource, context, waterfallListener) else null
        }
    }
}
