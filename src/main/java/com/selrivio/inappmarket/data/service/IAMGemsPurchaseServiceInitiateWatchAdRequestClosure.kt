package com.selrivio.inappmarket.data.service

import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestError
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics

class IAMGemsPurchaseServiceInitiateWatchAdRequestClosure internal constructor(
    private val requestId: String
) : IAMRewardAdRequestCallback {

    override fun onRewardedAdLoaded(isLoaded: Boolean): Boolean {
        return IAMGemsPurchaseService.isActiveRequest(requestId).also {
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_WatchAd_Loaded",
                "IAM_WatchAd",
                "IAM_WatchAd_Loaded",
                "IAM_WatchAd_Loaded_${IAMGemsPurchaseService.currentPurchaseRequest?.source}"
            )
        }
    }

    override fun onUserEarnedReward() {
        if (requestId == IAMGemsPurchaseService.currentPurchaseRequest?.requestId) {
            IAMGemsPurchaseService.initiateSingleTransactionRecurringPurchaseRequest(requestId)
            IAMGemsPurchaseService.currentPurchaseRequest?.inProcess = false
        }
    }

    override fun onRewardedAdFailedToLoad() {
        IAMGemsPurchaseService.onPurchaseRequestFailed(requestId, IAMTransactionRequestError.REWARD_AD_FAILED_TO_LOAD)
    }

    override fun onRewardedAdFailedToShow() {
        IAMGemsPurchaseService.onPurchaseRequestFailed(requestId, IAMTransactionRequestError.REWARD_AD_FAILED_TO_SHOW)
    }

    override fun onRewardAdClosed() {
        IAMGemsPurchaseService.onPurchaseRequestFinished(requestId)
    }

    override fun rewardVideoLoading() {
        IAMGoogleAnalytics.sendCustomEvent(
            "IAM_WatchAd_Loading",
            "IAM_WatchAd",
            "IAM_WatchAd_Loading",
            "IAM_WatchAd_Loading_${IAMGemsPurchaseService.currentPurchaseRequest!!.source}"
        )
    }

    override fun rewardVideoLoadRequested() {
        IAMGoogleAnalytics.sendCustomEvent(
            "IAM_WatchAd_Requested",
            "IAM_WatchAd",
            "IAM_WatchAd_Requested",
            "IAM_WatchAd_Requested_${IAMGemsPurchaseService.currentPurchaseRequest!!.source}"
        )
    }

}
