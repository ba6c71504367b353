package ads.rewarded

/** Events of a rewarded ad, as RewardedAdHelper reports them. */
interface RewardedAdListener {
    fun onAdLoaded()

    fun onAdFailedToLoad(message: String)

    fun onAdFailedToShow(message: String)

    fun onAdClosed()

    fun onUserEarnedReward()
}
