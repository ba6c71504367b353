/*
 * Loads one interstitial ad as soon as it is constructed and hands it to an activity on request.
 * The load callback stores the ad and attaches full-screen callbacks, which report dismissal or a
 * failure to show to the registered listener. Showing clears the stored ad, so isLoaded turns
 * false. The loading flag, the stored ad and retryCount are shared between loadAd and these
 * callbacks. Callbacks read tag and listener at the moment they fire, so values set after
 * construction still reach them.
 */
package app.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.dalnovia.selrivio.SelriVioApplication
import com.dalnovia.selrivio.common.firebase.RemoteConfigHelper
import app.res.StringIds
import com.selrivio.inappmarket.ads.AdType
import ads.AdBannerHelper
import analytics.Analytics
import app.ads.manager.Settings

/**
 * The interstitial ad manager.
 */
class InterstitialAdManager(
    context: Context,
) : InterstitialAdController {
    /**
     * Appended to analytics labels; it stays empty until setTag is called, so events fired before
     * that carry no suffix.
     */
    private var tag = ""
    private var listener: Listener? = null
    /**
     * Set true only after a load request is issued; every load and full-screen callback clears it.
     */
    private var loading = false
    private var interstitialAd: InterstitialAd? = null
    private var retryCount = 0

    init {
        loadAd(context)
    }

    /**
     * Loads the interstitial ad.
     * @param context The target context.
     */
    private fun loadAd(context: Context) {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            context,
            SelriVioApplication.appContext.resources.getString(StringIds.INTERSTITIAL_AD_UNIT_ID),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    loading = false
                    retryCount = 0
                    // Qualified with the outer class because the callback parameter shadows the
                    // field of the same name.
                    this@InterstitialAdManager.interstitialAd = interstitialAd
                    Analytics.logEvent(
                        "AM_InterstitialAdLoadSuccess",
                        "AM_InterstitialAdLoadSuccess",
                        "AM_InterstitialAdLoadSuccess",
                        "AM_InterstitialAdLoadSuccess$tag"
                    )

                    this@InterstitialAdManager.interstitialAd?.run {
                        fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                Analytics.logEvent(
                                    "AM_InterstitialAdLoadClosed",
                                    "AM_InterstitialAdLoadClosed",
                                    "AM_InterstitialAdLoadClosed$tag",
                                )
                                loading = false
                                // Dismissal and a failure to show both end in onAdClosed, so the
                                // listener gets one signal however the ad ends.
                                listener?.onAdClosed()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                Analytics.logEvent(
                                    "AM_InterstitialAdFailedToShow",
                                    "AM_InterstitialAdFailedToShow",
                                    "AM_InterstitialAdFailedToShow",
                                    "AM_InterstitialAdFailedToShow${tag}_${adError.code}",
                                )
                                loading = false
                                listener?.onAdClosed()
                            }

                            override fun onAdShowedFullScreenContent() {
                                Analytics.logEvent(
                                    "AM_InterstitialAdLoadOpened",
                                    "AM_InterstitialAdLoadOpened",
                                    "AM_InterstitialAdLoadOpened$tag",
                                )
                                loading = false
                                // Dropping the reference once the ad is shown makes isLoaded
                                // false; nothing in this class requests another ad afterward.
                                this@InterstitialAdManager.interstitialAd = null
                                Settings.addMonetizationScore(context)
                            }
                        }
                    }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    loading = false
                    interstitialAd = null
                    Analytics.logEvent(
                        "AM_InterstitialAdLoadFailed",
                        "AM_InterstitialAdLoadFailed",
                        "AM_InterstitialAdLoadFailed",
                        "AM_InterstitialAdLoadFailed$tag"
                    )
                    // A true check ends the attempt with a score deduction and no reload.
                    // Otherwise loadAd is entered again while retryCount is under the
                    // remote-config cap, and that sets loading back to true. If neither branch
                    // applies, loading stays false and interstitialAd stays null.
                    if (AdBannerHelper.isLoadFailureRetryable(context, adError)) {
                        Analytics.logEvent(
                            "AM_InterstitialAdLoadFailed_NetworkError",
                            "AM_InterstitialAdLoadFailed_NetworkError",
                            "AM_InterstitialAdLoadFailed_NetworkError",
                            "AM_InterstitialAdLoadFailed_NetworkError$tag"
                        )
                        Settings.subtractMonetizationScore(context)
                    } else if (retryCount < RemoteConfigHelper.getMaxRetryCount(AdType.INTERSTITIAL)) {
                        Analytics.logEvent(
                            "AM_InterstitialAdLoadFailed_Retry",
                            "AM_InterstitialAdLoadFailed_Retry",
                            "AM_InterstitialAdLoadFailed_Retry",
                            "AM_InterstitialAdLoadFailed_Retry$tag"
                        )
                        retryCount++
                        loadAd(context)
                    }
                }
            }
        )
        loading = true
    }

    override fun setTag(tag: String) {
        this.tag = tag
    }

    /**
     * True from a successful load until the ad is shown; a failed load leaves it false.
     */
    override fun isLoaded(): Boolean = interstitialAd != null

    override fun show(activity: Activity) {
        // With no stored ad this call does nothing, and the listener is not notified.
        interstitialAd?.show(activity)
    }

    override fun isLoading(): Boolean = loading

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    override fun setListener(listener: Listener) {
        this.listener = listener
    }
}
