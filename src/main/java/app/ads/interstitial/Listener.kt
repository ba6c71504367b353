package app.ads.interstitial

/** Told when an interstitial ad ends, closed or failed to show. */
fun interface Listener {
    fun onAdClosed()
}
