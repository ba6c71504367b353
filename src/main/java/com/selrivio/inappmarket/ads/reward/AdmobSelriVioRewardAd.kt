/*
 * Loads one AdMob rewarded ad as soon as it is constructed and reports load, show and reward
 * events to an optional listener. It logs each step to IAMGoogleAnalytics, with the current tag
 * appended to the label. Load failures branch by error code: code 2 reports a network message,
 * code 3 with shouldRetry set reloads once, and any other code goes first to the waterfall
 * listener. A loaded ad is kept until it is shown; after that isLoaded is false.
 */
package com.selrivio.inappmarket.ads.reward

import android.app.Activity
import android.content.Context
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.R
import com.selrivio.inappmarket.ads.AdSource
import com.selrivio.inappmarket.ads.AdType
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdmobSelriVioRewardAd(
    context: Context,
    private val waterfallListener: RewardAdWaterfallSourceListener
) : SelriVioRewardAd {

    /**
     * True from the start of a load until the load callback or a show callback clears it.
     */
    override var isLoading: Boolean = false
    private var mRewardedVideoAd: RewardedAd? = null
    override var listener: SelriVioRewardAdListener? = null
    /**
     * Read only in the code-3 branch and cleared there before reloading, so setting it allows one
     * retry.
     */
    private var shouldRetry: Boolean = false
    private var rewardErrorCode: Int = -1
    /**
     * Appended to every analytics label; empty until updateTag is called.
     */
    private var tag: String = ""

    init {
        init(context)
    }

    /**
     * Maps AdMob error code 2 to the no_network string and every other code to no_ads; used only
     * for show failures.
     */
    private fun errorMessage(adError: AdError): String {
        return if (adError.code == 2) {
            SelriVioIAMSDK.instance!!.appContext.getString(R.string.no_network)
        } else {
            SelriVioIAMSDK.instance!!.appContext.getString(R.string.no_ads)
        }
    }

    /**
     * Drops any previous ad, then starts an asynchronous load with a default request and the ad
     * unit id the client callback gives for ADMOB and REWARD. The results arrive in the callback
     * object below. The !! throws if SelriVioIAMSDK.instance is not set.
     */
    private fun init(context: Context) {
        isLoading = true
        mRewardedVideoAd = null
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(context,
            SelriVioIAMSDK.instance!!.clientCallback.adUnitId(
                AdSource.ADMOB, AdType.REWARD),
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardErrorCode = adError.code
                    isLoading = false
                    // Code 2 goes straight to the listener and never reaches the waterfall
                    // listener.
                    if (rewardErrorCode == 2) {
                        isLoading = false


                        IAMGoogleAnalytics.sendCustomEvent("RewardedAdFailedToLoad",
                            "RewardedAdFailedToLoad",
                            "RewardedAdFailedToLoad",
                            "RewardedAdFailedToLoad$tag" +
                                    "_${adError.code}")




                        listener?.onRewardedAdFailedToLoad(
                            SelriVioIAMSDK.instance!!.appContext.getString(
                                R.string.no_network))
                    } else if (rewardErrorCode == 3 && shouldRetry) {

                        IAMGoogleAnalytics.sendCustomEvent("RewardedAdRetryFill",
                            "RewardedAdRetryFill",
                            "RewardedAdRetryFill",
                            "RewardedAdRetryFill$tag")




                        shouldRetry = false
                        // Reloads with the same context; shouldRetry is now false, so a second
                        // code 3 falls through to the branch below.
                        init(context)
                    }else{


                        IAMGoogleAnalytics.sendCustomEvent("RewardedAdNoFill",
                            "RewardedAdNoFill",
                            "RewardedAdNoFill",
                            "RewardedAdNoFill$tag")



                        // Report the failure only when no other waterfall source takes over
                        if(!waterfallListener.onAdLoadFailed())
                        listener?.onRewardedAdFailedToLoad(
                            SelriVioIAMSDK.instance!!.appContext.getString(R.string.no_ads))
                    }
                }
                // The ad is stored before the listener is told, so isLoaded is already true inside
                // onRewardedAdLoaded.
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    isLoading = false
                    mRewardedVideoAd = rewardedAd


                    IAMGoogleAnalytics.sendCustomEvent("AM_RewardedAdLoaded",
                        "AM_RewardedAdLoaded",
                        "AM_RewardedAdLoaded",
                        "AM_RewardedAdLoaded$tag")



                    mRewardedVideoAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                listener?.onRewardedAdClosed()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                isLoading = false


                                IAMGoogleAnalytics.sendCustomEvent("AM_RewardedAdFailedToShow",
                                    "AM_RewardedAdFailedToShow",
                                    "AM_RewardedAdFailedToShow",
                                    "AM_RewardedAdFailedToShow$tag")





                                listener?.onRewardedAdFailedToShow(errorMessage(adError))
                            }

                            // Clearing the reference makes the ad single-use: isLoaded turns false
                            // and show does nothing until a new load.
                            override fun onAdShowedFullScreenContent() {
                                isLoading = false
                                mRewardedVideoAd = null
                            }
                        }

                    listener?.onRewardedAdLoaded()
                }
            })
    }

    /**
     * Replaces any earlier listener; callbacks that fire before this is called reach no one.
     */
    override fun addListener(listener: SelriVioRewardAdListener) {
        this.listener = listener
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun onDestroy() {
    }

    override val isLoaded: Boolean
        get() = mRewardedVideoAd != null

    /**
     * Does nothing when no ad is loaded; the lambda runs when the user earns the reward, and the
     * reward item it receives is not used.
     */
    override fun show(activity: Activity) {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd?.show(activity) {

                IAMGoogleAnalytics.sendCustomEvent("AM_RewardedAdEarnedReward",
                    "AM_RewardedAdEarnedReward",
                    "AM_RewardedAdEarnedReward",
                    "AM_RewardedAdEarnedReward$tag")


                listener?.onUserEarnedReward()
            }
        }
    }

    override fun updateTag(tag: String) {
        this.tag = tag
    }
}
