package com.selrivio.inappmarket.data.service

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.DataRefreshType
import kotlinx.coroutines.CoroutineScope

/**
 * Posts a data refresh once a gems redeem request has finished.
 */
internal class IAMGemsRedeemServiceOnRedeemRequestFinishedClosure2 : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        SelriVioIAMSDK.instance!!.postIAMDataRefresh(DataRefreshType.POST_PRODUCT_PURCHASE)
    }
}
