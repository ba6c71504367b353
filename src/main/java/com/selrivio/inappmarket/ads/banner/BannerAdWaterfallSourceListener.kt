/*
 * Declares the single callback a banner source uses to report that it has given up loading.
 */
package com.selrivio.inappmarket.ads.banner

interface BannerAdWaterfallSourceListener {
    fun onAdLoadFailed()
}
