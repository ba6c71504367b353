/*
 * Loads and shows one app-open ad at a time and reports each outcome to the listener passed in.
 * loadAd and showAd share the cached ad, its load time, and the loading and showing flags. showAd
 * either displays a fresh ad or tells the listener to continue and starts a new load, and each
 * dismissal or show failure clears the ad and preloads the next one. Loading and showing happen
 * only on API 29 and above, and some load failures are retried at once up to a count from remote
 * config.
 */
package ads.appopen

import android.app.Activity
import android.content.Context
import android.os.Build
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.dalnovia.selrivio.common.firebase.RemoteConfigHelper
import java.util.Calendar
import com.selrivio.inappmarket.ads.AdType
import ads.AdBannerHelper
import app.res.StringIds
import analytics.Analytics
import app.ads.manager.Settings

class AppOpenAdManager(private val appOpenAdListener: AppOpenAdListener) {
    /**
     * Non-null only between a successful load and the end of its display; loadAd clears it before
     * each new request.
     */
    private var appOpenAd: AppOpenAd? = null

    /**
     * This flag stops overlapping requests, and showing makes showAd ignore calls while an ad is
     * on screen.
     */
    private var loading = false
    private var showing = false

    /**
     * Stays zero until the first load; validity also needs a non-null ad, so the zero value alone
     * never makes an ad look fresh.
     */
    private var lastLoadTime: Long = 0L
    private var retryCount = 0

    private fun isAdValid(): Boolean {
        return appOpenAd != null && isWithinWindow()
    }

    /**
     * True only for an ad that was loaded but has aged out, which showAd reports separately from
     * having no ad.
     */
    private fun isAdExpired(): Boolean {
        return appOpenAd != null && !isWithinWindow()
    }

    // A loaded ad counts as fresh for four hours.
    private fun isWithinWindow(): Boolean {
        // The window is 4 * 3600 * 1000 = 14,400,000 ms. An ad loaded 14,399,999 ms ago is still
        // valid, and one loaded exactly 14,400,000 ms ago is not.
        val dateDifference = Calendar.getInstance().timeInMillis - this.lastLoadTime
        val secondsInMilli: Long = 1000
        return dateDifference < 4 * 3600 * secondsInMilli
    }

    /**
     * Starts a request only when no load is running and no fresh ad is cached. Below API 29 it
     * does nothing, and no listener method is called.
     */
    fun loadAd(context: Context) {
        if (Settings.isRemoveAdsPurchased()) {
            return
        }
        if (!RemoteConfigHelper.isAppOpenAdEnabled()) {
            Analytics.logEvent("AM_AppOpenAdDisabled", "AM_AppOpenAdDisabled", "AM_AppOpenAdDisabled", "AM_AppOpenAdDisabled")
        } else if (!loading && !isAdValid()) {
            if (Build.VERSION.SDK_INT >= 29) {
                // The flag is set and the old ad dropped before the request, so an expired ad
                // cannot be shown while the new one loads.
                loading = true
                appOpenAd = null
                val request = AdRequest.Builder().build()
                AppOpenAd.load(context,
                    context.resources.getString(StringIds.appOpenAdUnitId),
                    request,
                    object : AppOpenAd.AppOpenAdLoadCallback() {
                        override fun onAdLoaded(ad: AppOpenAd) {
                            Analytics.logEvent("AM_AppOpenAdLoaded", "AM_AppOpenAdLoaded", "AM_AppOpenAdLoaded", "AM_AppOpenAdLoaded")
                            // The load time is stamped so that isWithinWindow measures from this
                            // load, and the retry count is reset for the next series of failures.
                            lastLoadTime = Calendar.getInstance().getTimeInMillis()
                            appOpenAd = ad
                            loading = false
                            retryCount = 0
                            appOpenAdListener.onAdLoaded()
                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            Analytics.logEvent(
                                "AM_AppOpenAdLoadFailed",
                                "AM_AppOpenAdLoadFailed",
                                "AM_AppOpenAdLoadFailed",
                                "AM_AppOpenAdLoadFailed_" + adError.message
                            )
                            // Cleared before any retry; otherwise the recursive loadAd call would
                            // see a load in progress and return.
                            loading = false
                            // When the helper returns true, only an event is logged and the
                            // counter is reset. No request is made here, so the next load waits
                            // for another loadAd or showAd call.
                            if (AdBannerHelper.isLoadFailureRetryable(context, adError)) {
                                Analytics.logEvent(
                                    "AM_AppOpenAdLoadFailed_NetworkError",
                                    "AM_AppOpenAdLoadFailed_NetworkError",
                                    "AM_AppOpenAdLoadFailed_NetworkError",
                                    "AM_AppOpenAdLoadFailed_NetworkError"
                                )
                                retryCount = 0
                            } else if (retryCount < RemoteConfigHelper.getMaxRetryCount(AdType.APP_OPEN)) {
                                // Other failures retry at once. With a maximum of 2, the first
                                // failure retries with count 1, the second retries with count 2,
                                // and the third stops and resets to 0, making three requests in
                                // all.
                                Analytics.logEvent(
                                    "AM_AppOpenAdLoadFailed_Retry",
                                    "AM_AppOpenAdLoadFailed_Retry",
                                    "AM_AppOpenAdLoadFailed_Retry",
                                    "AM_AppOpenAdLoadFailed_Retry"
                                )
                                retryCount++
                                loadAd(context)
                            } else {
                                retryCount = 0
                            }
                        }
                    })
            }
        }
    }

    /**
     * A call made while an ad is showing is ignored with no callback. Any other call either
     * displays the ad or ends in exactly one dismissed or expired callback.
     */
    fun showAd(activity: Activity) {
        if (showing) {
        } else if (Settings.isRemoveAdsPurchased()) {
            appOpenAdListener.onAdDismissed()
        } else if (!RemoteConfigHelper.isAppOpenAdEnabled()) {
            appOpenAdListener.onAdDismissed()
            Analytics.logEvent("AM_AppOpenAdDisabled", "AM_AppOpenAdDisabled", "AM_AppOpenAdDisabled", "AM_AppOpenAdDisabled")
        } else if (Build.VERSION.SDK_INT < 29) {
            Analytics.logEvent(
                "AM_AppOpenAdUnsupportedAVersion",
                "AM_AppOpenAdUnsupportedAVersion",
                "AM_AppOpenAdUnsupportedAVersion",
                "AM_AppOpenAdUnsupportedAVersion"
            )
            appOpenAdListener.onAdDismissed()
        } else if (!isAdValid()) {
            // An aged ad is reported as expired or dismissed depending on remote config, and
            // loadAd then replaces it because it no longer counts as valid.
            if (isAdExpired()) {
                Analytics.logEvent(
                    "AM_AppOpenAdExpired",
                    "AM_AppOpenAdExpired",
                    "AM_AppOpenAdExpired",
                    "AM_AppOpenAdExpired"
                )
                if (RemoteConfigHelper.shouldNotifyExpiredAppOpenAd()) {
                    appOpenAdListener.onAdExpired()
                } else {
                    appOpenAdListener.onAdDismissed()
                }
                loadAd(activity)
            } else {
                // With no ad yet, the caller continues at once; loadAd does nothing if a load is
                // already running.
                appOpenAdListener.onAdDismissed()
                loadAd(activity)
            }
        } else {
            val ad = appOpenAd
            // The callback is attached before show so every outcome of this display is seen.
            ad?.fullScreenContentCallback = object : FullScreenContentCallback() {
                // Dismissal and show failure both clear the ad and the showing flag, notify the
                // listener, and then preload the next ad using the activity as context.
                override fun onAdDismissedFullScreenContent() {
                    appOpenAd = null
                    showing = false
                    appOpenAdListener.onAdDismissed()
                    loadAd(activity)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    appOpenAd = null
                    showing = false
                    appOpenAdListener.onAdDismissed()
                    loadAd(activity)
                }

                override fun onAdShowedFullScreenContent() {
                    appOpenAdListener.onAdShowed()
                }
            }

            // Set before show so that a second showAd during the display is ignored.
            showing = true
            ad?.show(activity)
        }
    }
}
