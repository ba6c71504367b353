/*
 * Groups the six child views of a native ad layout, which NativeAdController.showAd assigns onto a
 * NativeAdView and fills. equals and hashCode compare the view objects themselves, so two holders
 * match only when they wrap the same widgets.
 */
package app.nativead

import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView

class NativeAdViewHolder(val mediaView: MediaView, val headlineView: TextView, val callToActionView: TextView,
                         val iconView: ImageView, val starRatingView: RatingBar,
                         val advertiserView: TextView) {

    /**
     * Checks identity first, then the type, then each view in declaration order, and stops at the
     * first view that differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is NativeAdViewHolder)
            return false
        if (mediaView != other.mediaView)
            return false
        if (headlineView != other.headlineView)
            return false
        if (callToActionView != other.callToActionView)
            return false
        if (iconView != other.iconView)
            return false
        if (starRatingView != other.starRatingView)
            return false
        if (advertiserView != other.advertiserView)
            return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the same field order as equals, multiplying the running value by 31 before each
        // add; with view hashes 1 and 2 the first two steps give 31*1+2 = 33.
        var result = mediaView.hashCode()
        result = 31 * result + headlineView.hashCode()
        result = 31 * result + callToActionView.hashCode()
        result = 31 * result + iconView.hashCode()
        result = 31 * result + starRatingView.hashCode()
        result = 31 * result + advertiserView.hashCode()
        return result
    }

    /**
     * Lists every view's own toString under a fixed label.
     */
    override fun toString(): String {
        return "SelriVioNativeAdViewHolder(mediaView=$mediaView, headlineView=$headlineView, callToActionView=$callToActionView, iconView=$iconView, starRatingView=$starRatingView, advertiserView=$advertiserView)"
    }

}
