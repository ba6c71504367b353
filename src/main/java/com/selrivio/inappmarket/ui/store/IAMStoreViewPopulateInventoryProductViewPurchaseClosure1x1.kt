package com.selrivio.inappmarket.ui.store

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.ui.store.adapter.InventoryProductAdapter

class IAMStoreViewPopulateInventoryProductViewPurchaseClosure1x1 internal constructor(
    private val storeView: IAMStoreView,
    private val adapter: InventoryProductAdapter,
    private val productType: IAMProductType
) :
    IAMStoreViewCallback {
    override fun iamLoadRewardAd() {}

    override fun iamClose() {
        storeView.hideInStorePopupView()
        adapter.updateUserProductList(
            SelriVioIAMSDK.instance!!.getClientSupportedActiveOrPurchasedProducts(
                productType
            )
        )
    }

    override fun notPermanentUser() {
        storeView.callback.notPermanentUser()
    }
}
