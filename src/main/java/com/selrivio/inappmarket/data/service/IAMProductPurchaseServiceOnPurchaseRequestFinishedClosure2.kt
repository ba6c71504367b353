/*
 * Coroutine block that triggers the POST_PRODUCT_PURCHASE refresh on the SDK singleton, throwing
 * if getInstance returns null.
 */
package com.selrivio.inappmarket.data.service

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.DataRefreshType

import kotlinx.coroutines.CoroutineScope

internal class IAMProductPurchaseServiceOnPurchaseRequestFinishedClosure2() : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SelriVioIAMSDK.getInstance()!!.postIAMDataRefresh(DataRefreshType.POST_PRODUCT_PURCHASE)
    }
}
