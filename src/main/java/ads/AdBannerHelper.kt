/*
 * Works out banner ad sizes and heights, and decides whether a failed banner load should be
 * retried. For adaptive banners getBannerHeight delegates to getBannerAdSize, so both use the same
 * width calculation. Fixed banners use the standard BANNER size, with their height taken from a
 * dimension resource.
 */
package ads

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.ViewGroup
import app.util.ImageCache
import com.selrivio.inappmarket.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize

object AdBannerHelper {
    fun getBannerHeight(activity: Activity, containerView: ViewGroup, adaptive: Boolean): Int {
        return if (adaptive) {
            getBannerAdSize(activity, containerView, adaptive).getHeightInPixels(activity)
        } else {
            activity.resources.getDimensionPixelSize(R.dimen.banner_ad_height)
        }
    }

    fun getBannerAdSize(
        activity: Activity,
        containerView: ViewGroup,
        adaptive: Boolean,
    ): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        // If the ad hasn't been laid out, default to the full screen width.
        return if (adaptive) {
            // The display metrics supply both the fallback width and the density used for the
            // pixel-to-dp conversion below.
            val display = activity.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            display.getMetrics(outMetrics)

            val density = outMetrics.density

            // A container that has not been laid out reports width 0, so the display width is used
            // instead; e.g. 1080 px at density 2.75 gives 392 dp after toInt truncation.
            var adWidthPixels = containerView.width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }

            val adWidth = (adWidthPixels / density).toInt()

            // Get adaptive banner for a given width.
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
        } else {
            AdSize.BANNER
        }
    }

    /**
     * Returns whether the ad load failure should be retried.
     *
     * @param error the load failure error.
     * @return `true` if the error code is 2, or if the error code is 0 AND
     * [ImageCache.isNetworkConnected] returns `false`
     */
    fun isLoadFailureRetryable(context: Context, error: AdError): Boolean {
        return error.code == 2 ||
                error.code == 0 &&
                !ImageCache.isNetworkConnected(context)
    }
}
