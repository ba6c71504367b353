package com.selrivio.inappmarket.ads.nativeads

import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.ads.AdSource
import com.selrivio.inappmarket.ads.AdType
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class SelriVioNativeAd {

    var isLoading: Boolean = false
        private set
    private var mNativeAd: NativeAd? = null
    private var shouldRetry: Boolean = true
    private var tag: String = ""

    init {
        loadNativeAd()
    }

    private fun loadNativeAd() {
        if (SelriVioIAMSDK.instance!!.isRemoveAdsPurchased())
            return
        isLoading = true
        val adRequest = AdRequest.Builder().build()
        val adLoader = AdLoader.Builder(SelriVioIAMSDK.instance!!.appContext,
            SelriVioIAMSDK.instance!!.clientCallback.adUnitId(AdSource.ADMOB, AdType.NATIVE))
            .forNativeAd { ad ->
                IAMGoogleAnalytics.sendCustomEvent("AM_NativeAdLoadLoaded",
                    "AM_NativeAdLoadLoaded",
                    "AM_NativeAdLoadLoaded",
                    "AM_NativeAdLoadLoaded$tag")


                isLoading = false
                mNativeAd = ad
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    isLoading = false

                    IAMGoogleAnalytics.sendCustomEvent("AM_NativeAdLoadFailed",
                        "AM_NativeAdLoadFailed",
                        "AM_NativeAdLoadFailed",
                        "AM_NativeAdLoadFailed$tag")
                    // Retry only once after a failed load
                    if (shouldRetry) {
                        loadNativeAd()
                    }
                    shouldRetry = false
                }
            }).build()

        adLoader.loadAd(adRequest)
    }

    /**
     * Populates a [NativeAdView] object with data from a given
     * [NativeAd].
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private fun populateNativeAdView(adView: NativeAdView, nativeAd: NativeAd, viewHolder: SelriVioNativeAdViewHolder) {
        adView.visibility = View.VISIBLE

        adView.mediaView = viewHolder.mediaView
        viewHolder.mediaView.mediaContent = nativeAd.mediaContent ?: return
        adView.headlineView = viewHolder.headlineView
        adView.callToActionView = viewHolder.callToActionView
        adView.iconView = viewHolder.iconView
        adView.starRatingView = viewHolder.starRatingView
        adView.advertiserView = viewHolder.advertiserView

        (adView.headlineView as TextView).text = nativeAd.headline

        if (nativeAd.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView?.visibility = View.GONE
        } else {
            (adView.iconView as ImageView?)?.setImageDrawable(
                nativeAd.icon!!.drawable
            )
            adView.iconView?.visibility = View.VISIBLE
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView?.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar?)?.rating =
                nativeAd.starRating!!.toFloat()
            adView.starRatingView?.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView?.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView?)?.text = nativeAd.advertiser
            adView.advertiserView?.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)
    }

    val isLoaded: Boolean
        get() = mNativeAd != null

    fun onDestroy() {
        mNativeAd?.destroy()
        mNativeAd = null
    }

    fun showNativeAdView(adView: NativeAdView, viewHolder: SelriVioNativeAdViewHolder) {
        if (SelriVioIAMSDK.instance!!.isRemoveAdsPurchased()) {
            adView.visibility = View.GONE
            return
        }
        if (mNativeAd != null) {
            populateNativeAdView(adView, mNativeAd!!, viewHolder)
            loadNativeAd()
        }
    }

    fun updateTag(tag: String) {
        this.tag = tag
    }
}
