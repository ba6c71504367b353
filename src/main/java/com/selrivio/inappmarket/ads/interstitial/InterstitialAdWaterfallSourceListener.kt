/*
 * Callback a source uses to report that it failed to load an ad.
 */
package com.selrivio.inappmarket.ads.interstitial

fun interface InterstitialAdWaterfallSourceListener {
    fun onAdLoadFailed()
}
