package ads.appopen

/** What AppOpenAdManager tells the app about its ad; an expired ad counts as dismissed unless told. */
interface AppOpenAdListener {
    fun onAdLoaded()

    fun onAdShowed()

    fun onAdDismissed()

    fun onAdExpired() {
        onAdDismissed()
    }
}
