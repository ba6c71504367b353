package com.selrivio.inappmarket.data.entity

import android.app.Activity

interface IAMTransactionRequestCallback {
    fun isActiveRequest(): Boolean

    fun onPurchaseRequestFailed(error: IAMTransactionRequestError)

    fun onPurchaseRequestFinished()

    fun onRedeemRequestFailed(error: IAMTransactionRequestError)

    fun onRedeemRequestFinished()

    fun requestingActivity(): Activity?

    fun showRewardAd(rewardAdCallback: IAMRewardAdRequestCallback)
}
