package com.selrivio.inappmarket.data.service

import kotlinx.coroutines.CoroutineScope

// Notifies the current callback that the request finished and clears it
internal class IAMProductPurchaseServiceOnPurchaseRequestFinishedClosure() : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        IAMProductPurchaseService.currentPurchaseRequestCallback?.onPurchaseRequestFinished()
        IAMProductPurchaseService.currentPurchaseRequestCallback = null
    }
}
