/*
 * Runs as a coroutine block that delivers the error to the shared currentPurchaseRequestCallback.
 * A null error is passed on unchanged, and nothing happens if no callback is set.
 */
package com.selrivio.inappmarket.data.service

import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestError

import kotlinx.coroutines.CoroutineScope

// Notifies the current callback of the failure and clears it
internal class IAMProductPurchaseServiceOnPurchaseRequestFailedClosure(val error: IAMPurchaseRequestError?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        IAMProductPurchaseService.currentPurchaseRequestCallback?.onPurchaseRequestFailed(error)
        IAMProductPurchaseService.currentPurchaseRequestCallback = null
    }
}
