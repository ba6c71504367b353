/*
 * Relays reward-ad events for one watch-ad request to IAMProductPurchaseService, keyed by the
 * captured requestId. Closing the ad finishes the request, and load or show failures fail it. Load
 * progress sends analytics events labelled with the current request's source. A reward starts the
 * purchase only while this request is still the current one.
 */
package com.selrivio.inappmarket.data.service

import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestError
import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics

internal class IAMProductPurchaseServiceInitiateWatchAdRequestClosure(private val requestId: String?): IAMRewardAdRequestCallback {
    override fun onRewardAdClosed() {
        IAMProductPurchaseService.onPurchaseRequestFinished(requestId)
    }

    override fun onRewardedAdFailedToLoad() {
        IAMProductPurchaseService.onPurchaseRequestFailed(requestId, IAMPurchaseRequestError.REWARD_AD_FAILED_TO_LOAD)
    }

    override fun onRewardedAdFailedToShow() {
        IAMProductPurchaseService.onPurchaseRequestFailed(requestId, IAMPurchaseRequestError.REWARD_AD_FAILED_TO_SHOW)
    }

    override fun rewardVideoLoadRequested() {
        // The !! throws if there is no current purchase request when the load is requested.
        IAMGoogleAnalytics.sendCustomEvent("IAM_WatchAd_Requested",
                "IAM_WatchAd", "IAM_WatchAd_Requested",
                "IAM_WatchAd_Requested_" + IAMProductPurchaseService.currentPurchaseRequest!!.source)
    }

    override fun rewardVideoLoading() {
        IAMGoogleAnalytics.sendCustomEvent("IAM_WatchAd_Loading",
                "IAM_WatchAd", "IAM_WatchAd_Loading",
                "IAM_WatchAd_Loading_" + IAMProductPurchaseService.currentPurchaseRequest!!.source)
    }

    // Returns whether the ad should still be shown for this request
    override fun onRewardedAdLoaded(loading: Boolean): Boolean {
        val isActiveRequest = IAMProductPurchaseService.isActiveRequest(requestId)
        // Uses ?. here, so with no current request the label ends in "null" instead of throwing.
        IAMGoogleAnalytics.sendCustomEvent("IAM_WatchAd_Loaded",
                "IAM_WatchAd", "IAM_WatchAd_Loaded",
                "IAM_WatchAd_Loaded_" + IAMProductPurchaseService.currentPurchaseRequest?.source)
        return isActiveRequest
    }

    override fun onUserEarnedReward() {
        // A reward that arrives after another request has replaced this one is ignored.
        if (requestId == IAMProductPurchaseService.currentPurchaseRequest?.requestId) {
            IAMProductPurchaseService.initiateSingleTransactionRecurringPurchaseRequest(requestId)
            IAMProductPurchaseService.currentPurchaseRequest?.inProcess = false
        }
    }
}
