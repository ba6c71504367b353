/*
 * Declares the rewarded-ad contract that callers use to check load state, attach a listener and
 * show the ad. The Factory returns a RewardedAdHelper, which starts loading as soon as it is
 * built.
 */
package ads.rewarded

import android.app.Activity
import android.content.Context

interface RewardedAdController {

    /** Show the ad if it's ready. Does nothing if not ready. */
    fun show(activity: Activity)

    /** Whether an ad request is in progress. */
    fun isLoading(): Boolean

    /** Set the ad event callback. */
    fun setListener(listener: RewardedAdListener)

    /** Whether a loaded ad is ready to show. */
    fun isLoaded(): Boolean

    /** Companion class for [RewardedAdController] to return instance of its implementation. */
    companion object Factory {
        /** Creates an instance of [RewardedAdController]. */
        fun create(
            context: Context,
            listener: RewardedAdListener?
        ): RewardedAdController {
            return RewardedAdHelper(context, listener)
        }
    }
}
