/*
 * Callbacks that a rewarded ad uses to report loading, failures, closing and earned rewards.
 */
package com.selrivio.inappmarket.ads.reward

interface SelriVioRewardAdListener {
    fun onRewardedAdLoaded()
    fun onRewardedAdFailedToLoad(errorMessage: String)
    fun onRewardedAdClosed()
    fun onUserEarnedReward()
    fun onRewardedAdFailedToShow(errorMessage: String)
}
