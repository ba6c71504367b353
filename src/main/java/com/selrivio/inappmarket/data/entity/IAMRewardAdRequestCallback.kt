package com.selrivio.inappmarket.data.entity

interface IAMRewardAdRequestCallback {
    // returns whether the loaded ad is still wanted
    fun onRewardedAdLoaded(isLoaded: Boolean): Boolean

    fun onUserEarnedReward()

    fun onRewardedAdFailedToLoad()

    fun onRewardedAdFailedToShow()

    fun onRewardAdClosed()

    fun rewardVideoLoading()

    fun rewardVideoLoadRequested()
}
