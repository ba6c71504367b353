package com.selrivio.inappmarket.ads

import android.app.Activity
import android.util.DisplayMetrics
import android.view.ViewGroup
import com.selrivio.inappmarket.R
import com.google.android.gms.ads.AdSize

internal object AdUtils {
  internal fun bannerAdHeight(activity: Activity, containerView: ViewGroup, adaptive: Boolean): Int {
    return if (adaptive) {
      bannerAdSize(activity, containerView, adaptive).getHeightInPixels(activity)
    } else activity.resources.getDimensionPixelSize(R.dimen.banner_ad_height)
  }

  internal fun bannerAdSize(activity: Activity, containerView: ViewGroup, adaptive: Boolean): AdSize {
    return if (adaptive) {

      // Determine the screen width (less decorations) to use for the ad width.
      // If the ad hasn't been laid out, default to the full screen width.
      val display = activity.windowManager.defaultDisplay
      val outMetrics = DisplayMetrics()
      display.getMetrics(outMetrics)

      val density = outMetrics.density

      var adWidthPixels = containerView.width.toFloat()
      if (adWidthPixels == 0f) {
        adWidthPixels = outMetrics.widthPixels.toFloat()
      }

      val adWidth = (adWidthPixels / density).toInt()

      AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    } else AdSize.BANNER
  }
}
