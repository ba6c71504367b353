/*
 * Defines what callers use to load, query and show an interstitial ad, plus a factory returning an
 * InterstitialAdManager, whose construction starts loading at once. isLoaded and isLoading are
 * separate flags: after an ad is shown, or after a final failure, both are false.
 */
package app.ads.interstitial

import android.app.Activity
import android.content.Context

interface InterstitialAdController {
    companion object Factory {
        /**
         * Creates the interstitial ad controller.
         * @param context The target context.
         * @return The interstitial ad controller.
         */
        fun create(context: Context): InterstitialAdController = InterstitialAdManager(context)
    }

    /**
     * Shows the interstitial ad.
     * @param activity The target activity.
     */
    fun show(activity: Activity)

    /**
     * Set tag for ad analytics.
     * @param tag The tag for ad analytics.
     */
    fun setTag(tag: String)

    /**
     * Is ad loaded or not.
     * @return Returns true if ad is loaded otherwise false.
     */
    fun isLoaded(): Boolean

    /**
     * Is ad loading or not.
     * @return Returns true if ad is loading otherwise false.
     */
    fun isLoading(): Boolean

    /**
     * Sets the listener for the ad.
     * @param listener The listener.
     */
    fun setListener(listener: Listener)
}
