/*
 * Wraps one Facebook ads SDK interstitial object, created at construction with the Facebook ad
 * unit id, and starts loading it right away. A single listener given to loadAd handles load
 * results, display and dismissal, and logs each to analytics with the current tag. A load error
 * either retries on the same object or notifies the waterfall listener. isLoaded asks the ad
 * object itself, showInterstitial calls its show, and onDestroy releases it.
 */
package com.selrivio.inappmarket.ads.interstitial

import android.app.Activity
import android.content.Context

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.ads.AdSource
import com.selrivio.inappmarket.ads.AdType
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

internal class FacebookSelriVioInterstitialAd(
    context: Context,
    private val waterfallListener: InterstitialAdWaterfallSourceListener
) : SelriVioInterstitialAd {

    /**
     * Created once in init and reused for every load, including retries, until onDestroy destroys
     * it.
     */
    private val interstitialAd: InterstitialAd

    private var isLoading: Boolean = false
    private var listener: SelriVioInterstitialAdListener? = null
    private var shouldRetry = false
    private var tag = ""

    init {
        tag = ""
        // Requires SelriVioIAMSDK.instance to be set, or the !! throws NullPointerException.
        val interstitialAdId = SelriVioIAMSDK.instance!!.clientCallback.adUnitId(
            AdSource.FACEBOOK,
            AdType.INTERSTITIAL
        )
        interstitialAd = InterstitialAd(context, interstitialAdId)
        // initAd uses interstitialAd, so it must run only after the field is assigned on the line
        // above.
        initAd()
    }

    private fun initAd() {
        // Set before loadAd so isLoading is true while the request is in flight; onError,
        // onAdLoaded, display and dismissal set it back to false.
        isLoading = true
        interstitialAd.loadAd(
            interstitialAd.buildLoadAdConfig()
                .withAdListener(object : InterstitialAdListener {
                    override fun onError(ad: Ad?, adError: AdError) {
                        isLoading = false
                        // Logs the error code and message, joined by a space, as an exception
                        // before the analytics event is sent.
                        IAMLoggingHelper.logException(
                            FacebookSelriVioInterstitialAd::class.java.simpleName,
                            Exception("${adError.errorCode} ${adError.errorMessage}")
                        )
                        IAMGoogleAnalytics.sendCustomEvent(
                            "FB_InterstitialAdLoadFailed",
                            "FB_InterstitialAdLoadFailed",
                            "FB_InterstitialAdLoadFailed",
                            "FB_InterstitialAdLoadFailed$tag"
                        )
                        // One retry runs each time shouldRetry is set, because it is reset before
                        // loading again on the same ad object; otherwise the waterfall listener is
                        // told.
                        if (shouldRetry) {
                            IAMGoogleAnalytics.sendCustomEvent(
                                "FB_InterstitialAdLoadFailed_Retry",
                                "FB_InterstitialAdLoadFailed_Retry",
                                "FB_InterstitialAdLoadFailed_Retry",
                                "FB_InterstitialAdLoadFailed_Retry$tag"
                            )
                            shouldRetry = false
                            initAd()
                        } else {
                            waterfallListener.onAdLoadFailed()
                        }
                    }


                    // Unlike the AdMob wrapper, no ad is stored here; isLoaded reads the load
                    // state from interstitialAd.
                    override fun onAdLoaded(ad: Ad?) {
                        isLoading = false
                        IAMGoogleAnalytics.sendCustomEvent(
                            "FB_InterstitialAdLoaded",
                            "FB_InterstitialAdLoaded",
                            "FB_InterstitialAdLoaded",
                            "FB_InterstitialAdLoaded$tag"
                        )
                    }

                    override fun onAdClicked(ad: Ad?) {

                    }

                    override fun onLoggingImpression(ad: Ad?) {

                    }

                    override fun onInterstitialDisplayed(ad: Ad?) {
                        IAMGoogleAnalytics.sendEvent(
                            "FB_InterstitialAdLoadOpened",
                            "FB_InterstitialAdLoadOpened",
                            "FB_InterstitialAdLoadOpened$tag"
                        )
                        isLoading = false
                    }

                    override fun onInterstitialDismissed(ad: Ad?) {
                        IAMGoogleAnalytics.sendEvent(
                            "FB_InterstitialAdLoadClosed",
                            "FB_InterstitialAdLoadClosed",
                            "FB_InterstitialAdLoadClosed$tag"
                        )
                        isLoading = false
                        // Dismissal is the only event in this listener that is passed on to the
                        // SelriVioInterstitialAdListener.
                        listener?.onAdClosed()
                    }
                }).build()
        )
    }


    override fun updateTag(
        tag: String
    ) {
        this.tag = tag
    }

    override fun addListener(
        listener: SelriVioInterstitialAdListener
    ) {
        this.listener = listener
    }

    override fun isLoaded(): Boolean {
        // An ad counts as loaded only while the SDK reports it loaded and not invalidated.
        return interstitialAd.isAdLoaded && !interstitialAd.isAdInvalidated
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    override fun onResume() {

    }

    override fun onPause() {
    }

    override fun onDestroy() {
        interstitialAd.destroy()
    }

    override fun showInterstitial(
        activity: Activity
    ) {
        // The activity argument is not used; the ad object shows itself.
        interstitialAd.show()
    }
}
