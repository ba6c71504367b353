/*
 * Declares the lifecycle calls that callers use for a banner, with a factory that builds a
 * BannerAdView. Because the factory passes no tag, banners made through it report analytics labels
 * with an empty tag suffix.
 */
package app.ads.banner

import android.app.Activity
import android.view.ViewGroup

interface BannerAdController {
    companion object Factory {
        /**
         * Creates the ad view.
         * @param activity The target activity.
         * @param containerView The ad container view.
         * @return The ad view.
         */
        fun create(activity: Activity, containerView: ViewGroup): BannerAdController =
            BannerAdView(activity, containerView)
    }

    /**
     * Is the ad view active or not.
     * @return Returns true if the ad view is active otherwise false.
     */
    fun isActive(): Boolean

    /**
     * Pauses the ad.
     */
    fun onPause()

    /**
     * Resumes the ad.
     */
    fun onResume()

    /**
     * Destroys the ad.
     */
    fun onDestroy()
}
