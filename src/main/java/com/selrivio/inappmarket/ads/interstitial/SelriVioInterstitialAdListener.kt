/*
 * Lets callers hear when an interstitial closes or fails to show.
 */
package com.selrivio.inappmarket.ads.interstitial

interface SelriVioInterstitialAdListener {
    fun onAdClosed()
}
