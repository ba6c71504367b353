/*
 * Loads one rewarded ad through the Google Mobile Ads SDK and shows it, reporting events to
 * analytics and to a RewardedAdListener. Failed loads are retried up to a remotely configured
 * count. Construction stores the listener and starts loading at once. The load callback fills
 * rewardedAd and attaches a RewardedFullScreenCallback, whose hooks clear the ad, reset loading
 * and forward show, failure and dismissal to the listener. rewardedAd, loading and retryCount are
 * shared mutable state read by isLoaded and isLoading, and nothing here starts another load after
 * an ad is shown.
 */
package ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.dalnovia.selrivio.common.firebase.RemoteConfigHelper
import ads.AdBannerHelper
import com.selrivio.inappmarket.ads.AdType
import app.res.StringIds
import analytics.Analytics

/**
 * Helper class for handling showing rewarded ad to the user.
 *
 * This class builds, loads and shows rewarded ads.
 */
class RewardedAdHelper internal constructor(context: Context, listener: RewardedAdListener?) :
    RewardedAdController {

    /**
     * Every callback reads this field when it fires, so calling setListener also redirects events
     * from a load that is already in flight.
     */
    private var listener: RewardedAdListener? = null
    private var rewardedAd: RewardedAd? = null
    private var loading = false
    private var retryCount = 0
    private var errorCode = -1
    private var adTag = ""

    init {
        this.listener = listener
        loadAd(context)
    }

    /**
     * Does nothing when no ad is held. The lambda runs only when the user earns the reward, and it
     * logs before notifying the listener.
     */
    override fun show(activity: Activity) {
        if (rewardedAd != null) {
            rewardedAd!!.show(activity) {
                Analytics.logEvent(
                    "AM_RewardedAdEarnedReward",
                    "AM_RewardedAdEarnedReward",
                    "AM_RewardedAdEarnedReward",
                    "AM_RewardedAdEarnedReward$adTag"
                )
                listener?.onUserEarnedReward()
            }
        }
    }

    override fun isLoading(): Boolean {
        return loading
    }

    override fun setListener(listener: RewardedAdListener) {
        this.listener = listener
    }

    override fun isLoaded(): Boolean {
        return rewardedAd != null
    }

    /**
     * Clearing rewardedAd and raising loading before the request makes isLoaded false and
     * isLoading true for the whole request. The ad unit id comes from the context's resources.
     */
    private fun loadAd(context: Context) {
        loading = true
        rewardedAd = null
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            context,
            context.resources.getString(StringIds.rewarded_ad_unit_id),
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    loading = false
                    // A success resets the retry budget. The full-screen callback is attached
                    // before the listener hears onAdLoaded, so a show started from inside that
                    // callback is already tracked.
                    retryCount = 0
                    rewardedAd = ad
                    Analytics.logEvent(
                        "AM_RewardedAdLoaded",
                        "AM_RewardedAdLoaded",
                        "AM_RewardedAdLoaded",
                        "AM_RewardedAdLoaded$adTag"
                    )
                    rewardedAd?.fullScreenContentCallback =
                        RewardedFullScreenCallback(this@RewardedAdHelper, context)
                    listener?.onAdLoaded()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    errorCode = loadAdError.code
                    loading = false
                    // When AdBannerHelper classes the failure as retryable, the listener gets the
                    // generic error message at once and no further load is made. Otherwise the
                    // load may be repeated.
                    if (AdBannerHelper.isLoadFailureRetryable(context, loadAdError)) {
                        loading = false
                        Analytics.logEvent(
                            "RewardedAdFailedToLoad",
                            "RewardedAdFailedToLoad",
                            "RewardedAdFailedToLoad",
                            "RewardedAdFailedToLoad$adTag" + "_" + loadAdError.code
                        )
                        listener?.onAdFailedToLoad(context.getString(StringIds.ad_error_message))
                    } else {
                        // Retries recurse through loadAd with retryCount carried over. With a
                        // configured count of 2, the first failure retries at 0 and the second at
                        // 1. The third failure reports the unavailable message, so there are three
                        // load attempts in all.
                        if (retryCount < RemoteConfigHelper.getMaxRetryCount(AdType.REWARD)) {
                            Analytics.logEvent(
                                "RewardedAdRetryFill",
                                "RewardedAdRetryFill",
                                "RewardedAdRetryFill",
                                "RewardedAdRetryFill$adTag"
                            )
                            retryCount++
                            loadAd(context)
                        } else {
                            Analytics.logEvent(
                                "RewardedAdNoFill",
                                "RewardedAdNoFill",
                                "RewardedAdNoFill",
                                "RewardedAdNoFill$adTag"
                            )
                            listener?.onAdFailedToLoad(context.getString(StringIds.ad_unavailable_message))
                        }
                    }
                }
            })
    }

    /**
     * Picks one of the two listener messages using the same retryable test as on load failure.
     */
    private fun buildErrorMessage(context: Context, adError: AdError): String {
        return if (AdBannerHelper.isLoadFailureRetryable(context, adError)) {
            context.getString(StringIds.ad_error_message)
        } else {
            context.getString(StringIds.ad_unavailable_message)
        }
    }

    private class RewardedFullScreenCallback(
        private val helper: RewardedAdHelper,
        private val context: Context
    ) : FullScreenContentCallback() {

        override fun onAdShowedFullScreenContent() {
            // Clearing rewardedAd once the ad is on screen makes isLoaded false, so a second show
            // call does nothing.
            helper.loading = false
            /* Called when ad is shown. */
            helper.rewardedAd = null
        }

        /**
         * rewardedAd is kept here, so isLoaded stays true after a failed show.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            /* Called when ad fails to show. */
            helper.loading = false
            Analytics.logEvent(
                "AM_RewardedAdFailedToShow",
                "AM_RewardedAdFailedToShow",
                "AM_RewardedAdFailedToShow",
                "AM_RewardedAdFailedToShow" + helper.adTag
            )
            helper.listener?.onAdFailedToShow(helper.buildErrorMessage(context, adError))
        }

        override fun onAdDismissedFullScreenContent() {
            helper.listener?.onAdClosed()
        }
    }
}
