/*
 * Keeps at most one preloaded native ad and puts it into a NativeAdView on request. Construction
 * starts a load at once unless remove-ads was purchased. The loader's success callback stores the
 * ad and clears the loading flag; a failure logs an event and retries once. showAd binds the held
 * ad through a NativeAdViewHolder and then starts fetching the next ad. destroy releases the held
 * ad.
 */
package app.nativead

import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.dalnovia.selrivio.SelriVioApplication
import analytics.Analytics
import app.ads.manager.Settings
import app.res.StringIds

class NativeAdController {

    /**
     * Holds the latest loaded ad; each successful load overwrites the reference, and destroy
     * releases it.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Suffix for analytics labels, read when a callback fires, so a tag set right after
     * construction still reaches the first load's events.
     */
    private var tag = ""
    /**
     * True from the start of a request until the loader reports success or failure.
     */
    private var loading = false
    /**
     * Shared by every request of this controller, so once the first failure spends the retry,
     * later failures never retry.
     */
    private var retryEnabled = true

    init {
        requestAd()
    }

    fun setTag(tag: String) {
        this.tag = tag
    }

    private fun requestAd() {
        // With ads removed, nothing loads: loading stays false and nativeAd stays null, so hasAd
        // reports false.
        if (Settings.isRemoveAdsPurchased()) {
            return
        }
        loading = true
        val adRequest = AdRequest.Builder().build()
        val context = SelriVioApplication.appContext
        val adLoader = AdLoader.Builder(context, context.resources.getString(StringIds.nativeAdUnitId))
                .forNativeAd { onAdLoaded(it) }.withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        super.onAdFailedToLoad(error)
                        loading = false
                        Analytics.logEvent("AM_NativeAdLoadFailed", "AM_NativeAdLoadFailed",
                            "AM_NativeAdLoadFailed", "AM_NativeAdLoadFailed" + tag)
                        // Retry only once after the first failure
                        if (retryEnabled) {
                            requestAd()
                        }
                        // Cleared only after the retry is issued; the retry's failure arrives
                        // later through the callback, finds the flag false and stops there.
                        retryEnabled = false
                    }
                }).build()
        adLoader.loadAd(adRequest)
    }

    private fun bindAdView(adView: NativeAdView, nativeAd: NativeAd, viewHolder: NativeAdViewHolder) {
        adView.visibility = View.VISIBLE
        adView.mediaView = viewHolder.mediaView
        // Without media content this returns before any text is bound or setNativeAd is called,
        // although the view was already made visible.
        if (nativeAd.mediaContent == null) {
            return
        }
        viewHolder.mediaView.setMediaContent(nativeAd.mediaContent!!)
        // Each asset view is registered on the NativeAdView so the SDK knows which child shows
        // which asset.
        adView.headlineView = viewHolder.headlineView
        adView.callToActionView = viewHolder.callToActionView
        adView.iconView = viewHolder.iconView
        adView.starRatingView = viewHolder.starRatingView
        adView.advertiserView = viewHolder.advertiserView
        (adView.headlineView as TextView).text = nativeAd.headline
        // A missing call to action, rating or advertiser is made INVISIBLE and keeps its layout
        // space, while a missing icon is GONE and collapses.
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
            (adView.starRatingView as RatingBar?)?.rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView?.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView?.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView?)?.text = nativeAd.advertiser
            adView.advertiserView?.visibility = View.VISIBLE
        }
        // Comes last, after every asset view has been assigned and filled.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Stays true from the first successful load until destroy, because showAd does not clear the
     * held ad.
     */
    fun hasAd(): Boolean {
        return nativeAd != null
    }

    fun isLoading(): Boolean {
        return loading
    }

    fun destroy() {
        nativeAd?.destroy()
        nativeAd = null
    }

    /**
     * When no ad has loaded yet, nothing is bound and no new request starts; the view keeps its
     * current state.
     */
    fun showAd(adView: NativeAdView, viewHolder: NativeAdViewHolder) {
        if (Settings.isRemoveAdsPurchased()) {
            adView.visibility = View.GONE
            return
        }
        val ad = nativeAd
        if (ad != null) {
            bindAdView(adView, ad, viewHolder)
            // Prefetches a replacement after binding; when it arrives, onAdLoaded swaps the
            // reference, and the view keeps the ad it was given.
            requestAd()
        }
    }

    private fun onAdLoaded(nativeAd: NativeAd) {
        Analytics.logEvent("AM_NativeAdLoadLoaded", "AM_NativeAdLoadLoaded",
            "AM_NativeAdLoadLoaded", "AM_NativeAdLoadLoaded$tag")
        loading = false
        this.nativeAd = nativeAd
    }

}
