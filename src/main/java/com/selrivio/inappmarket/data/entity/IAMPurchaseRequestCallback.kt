package com.selrivio.inappmarket.data.entity

import android.app.Activity

// The request callback of the older purchase service (IAMProductPurchaseService)
interface IAMPurchaseRequestCallback {
    fun isActiveRequest(): Boolean

    fun onPurchaseRequestFailed(error: IAMPurchaseRequestError?)

    fun onPurchaseRequestFinished()

    fun requestingActivity(): Activity?

    fun showRewardAd(rewardAdCallback: IAMRewardAdRequestCallback)
}
