package com.selrivio.inappmarket.data.service

import kotlinx.coroutines.CoroutineScope

// Reports completion to the current callback and then clears it.
internal class IAMGemsPurchaseServiceOnPurchaseRequestFinishedClosure : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        IAMGemsPurchaseService.currentPurchaseRequestCallback?.onPurchaseRequestFinished()
        IAMGemsPurchaseService.currentPurchaseRequestCallback = null
    }
}
