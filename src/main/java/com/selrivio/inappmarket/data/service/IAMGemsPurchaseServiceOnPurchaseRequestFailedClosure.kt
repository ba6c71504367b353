package com.selrivio.inappmarket.data.service

import com.selrivio.inappmarket.data.entity.IAMTransactionRequestError
import kotlinx.coroutines.CoroutineScope

// Reports the failure to the current callback and then clears it.
internal class IAMGemsPurchaseServiceOnPurchaseRequestFailedClosure(
    private val error: IAMTransactionRequestError
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        IAMGemsPurchaseService.currentPurchaseRequestCallback?.onPurchaseRequestFailed(error)
        IAMGemsPurchaseService.currentPurchaseRequestCallback = null
    }
}
