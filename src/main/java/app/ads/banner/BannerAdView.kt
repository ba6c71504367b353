/*
 * Drives one banner ad inside a container supplied by the caller. Construction at once sizes the
 * container, builds an AdView, attaches listener callbacks and requests an ad. A failed load
 * either tears the banner down or rebuilds it through loadAd again, and retryCount, shared by the
 * listener and onDestroy, caps those reloads. The owner forwards lifecycle calls to onPause,
 * onResume and onDestroy. After onDestroy the adView field is null, so isActive turns false and
 * the other lifecycle calls do nothing.
 */
package app.ads.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.dalnovia.selrivio.SelriVioApplication
import com.dalnovia.selrivio.common.firebase.RemoteConfigHelper
import app.res.StringIds
import ads.AdBannerHelper
import com.selrivio.inappmarket.ads.AdType
import analytics.Analytics

/**
 * The banner ad view controller.
 * @param activity The target activity.
 * @param containerView The ad container view.
 * @param tag The tag for ad analytics.
 */
class BannerAdView(
    private val activity: Activity,
    private val containerView: ViewGroup,
    private val tag: String = "",
) : BannerAdController {
    /**
     * Null before the first load and after onDestroy; isActive reports exactly this.
     */
    private var adView: AdView? = null
    /**
     * Counts consecutive reloads after failures; a successful load or onDestroy clears it.
     */
    private var retryCount = 0

    init {
        loadAd()
    }

    /**
     * Loads banner ad.
     */
    private fun loadAd() {
        containerView.visibility = View.VISIBLE
        // Clearing first keeps a reload from stacking a second AdView beside the one from the
        // previous attempt.
        adView?.destroy()
        containerView.removeAllViews()
        adView = AdView(activity)
        val frequencyValue = RemoteConfigHelper.getBannerSizeFlag()
        val helper = AdBannerHelper
        // The !! makes a null remote-config flag throw here; the same flag then picks the ad size
        // below, so height and size come from one value.
        val height = helper.getBannerHeight(activity, containerView, frequencyValue!!)
        // A height of zero or less leaves the container's existing layout height untouched.
        if (height > 0) {
            val layoutParams = containerView.layoutParams
            layoutParams.height = height
            containerView.layoutParams = layoutParams
        }
        adView?.apply {
            adUnitId = SelriVioApplication.appContext.resources.getString(StringIds.BANNER_AD_UNIT_ID)
            adSize = helper.getBannerAdSize(activity, containerView, frequencyValue)
        }

        containerView.addView(adView)
        adView?.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Do nothing
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // The last label joins tag and error code, so tag "Home" with code 2 gives
                // "AM_BannerAdLoadFailedHome_2".
                Analytics.logEvent(
                    "AM_BannerAdLoadFailed",
                    "AM_BannerAdLoadFailed",
                    "AM_BannerAdLoadFailed",
                    "AM_BannerAdLoadFailed$tag" + "_" + adError.code
                )

                // When the helper's check is true, the banner is destroyed with no reload;
                // otherwise reloads go on while retryCount is under the remote-config cap. With a
                // cap of 2, the first two failures reload and raise retryCount to 1 and then 2;
                // the third fails the 2 < 2 test and destroys.
                if (AdBannerHelper.isLoadFailureRetryable(activity, adError)) {
                    Analytics.logEvent(
                        "AM_BannerAdLoadFailed_NetworkError",
                        "AM_BannerAdLoadFailed_NetworkError",
                        "AM_BannerAdLoadFailed_NetworkError",
                        "AM_BannerAdLoadFailed_NetworkError$tag"
                    )
                    onDestroy()
                } else if (retryCount < RemoteConfigHelper.getMaxRetryCount(AdType.BANNER)) {
                    Analytics.logEvent(
                        "AM_BannerAdLoadFailed_Retry",
                        "AM_BannerAdLoadFailed_Retry",
                        "AM_BannerAdLoadFailedRetry",
                        "AM_BannerAdLoadFailed_Retry$tag"
                    )
                    retryCount++
                    loadAd()
                } else {
                    onDestroy()
                }
            }

            override fun onAdOpened() {
                Analytics.logEvent(
                    "AM_BannerAdOpened",
                    "AM_BannerAdOpened",
                    "AM_BannerAdOpened",
                    "AM_BannerAdOpened$tag"
                )
            }

            override fun onAdLoaded() {
                Analytics.logEvent(
                    "AM_BannerAdLoaded",
                    "AM_BannerAdLoaded",
                    "AM_BannerAdLoaded",
                    "AM_BannerAdLoaded$tag"
                )
                // Resetting here means the cap limits consecutive failures, not failures over the
                // view's whole life.
                retryCount = 0
            }

            override fun onAdClicked() {
                Analytics.logEvent(
                    "AM_BannerAdClicked",
                    "AM_BannerAdClicked",
                    "AM_BannerAdClicked",
                    "AM_BannerAdClicked$tag"
                )
            }
        }

        adView?.loadAd(AdRequest.Builder().build())
    }

    /**
     * Is the ad view active or not.
     * @return Returns true if the ad view is active otherwise false.
     */
    override fun isActive(): Boolean {
        return adView != null
    }

    /**
     * Pauses the ad.
     */
    override fun onPause() {
        adView?.pause()
    }

    /**
     * Resumes the ad.
     */
    override fun onResume() {
        adView?.resume()
    }

    /**
     * Destroys the ad.
     */
    override fun onDestroy() {
        // The failure paths end here too, so they also zero the counter and null adView, which
        // makes isActive false.
        retryCount = 0
        adView?.destroy()
        adView = null
    }
}
