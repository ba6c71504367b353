/*
 * Adapts the Google purchase callback for one real-money request, passing each event to
 * IAMProductPurchaseService with the captured requestId so the service can check whether this
 * request is still active.
 */
package com.selrivio.inappmarket.data.service

import android.app.Activity

import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestError

internal class IAMProductPurchaseServiceInitiateRealMoneyProductPurchaseRequestClosure(val requestId: String?): IAMGoogleService.ProductPurchaseRequestCallback {
    override fun isPurchaseRequestActive(): Boolean {
        return IAMProductPurchaseService.isActiveRequest(requestId)
    }

    override fun purchaseRequestFailed(error: IAMPurchaseRequestError) {
        IAMProductPurchaseService.onPurchaseRequestFailed(requestId, error)
    }

    override fun purchaseRequestFinished() {
        IAMProductPurchaseService.onPurchaseRequestFinished(requestId)
    }

    override fun requestingActivity(): Activity? {
        // The !! throws if no current purchase request callback is set when the activity is
        // requested.
        return IAMProductPurchaseService.currentPurchaseRequestCallback!!.requestingActivity()
    }
}
