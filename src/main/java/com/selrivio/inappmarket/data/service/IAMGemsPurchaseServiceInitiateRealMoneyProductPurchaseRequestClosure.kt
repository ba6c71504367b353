package com.selrivio.inappmarket.data.service

import android.app.Activity
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestError

class IAMGemsPurchaseServiceInitiateRealMoneyProductPurchaseRequestClosure internal constructor(
    private val requestId: String
) : IAMGoogleService.ProductPurchaseRequestCallback {

    override fun purchaseRequestFailed(error: IAMTransactionRequestError) {
        IAMGemsPurchaseService.onPurchaseRequestFailed(requestId, error)
    }

    override fun purchaseRequestFinished() {
        IAMGemsPurchaseService.onPurchaseRequestFinished(requestId)
    }

    override fun requestingActivity(): Activity? {
        return IAMGemsPurchaseService.currentPurchaseRequestCallback!!.requestingActivity()
    }

    override fun isPurchaseRequestActive(): Boolean =
        IAMGemsPurchaseService.isActiveRequest(requestId)
}
