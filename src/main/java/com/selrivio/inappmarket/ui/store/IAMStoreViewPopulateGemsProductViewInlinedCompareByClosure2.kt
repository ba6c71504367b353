package com.selrivio.inappmarket.ui.store

import com.selrivio.inappmarket.data.entity.IAMProduct

class IAMStoreViewPopulateGemsProductViewInlinedCompareByClosure2: Comparator<IAMProduct> {
    override fun compare(first: IAMProduct, second: IAMProduct): Int {
        compareValues(first.price, second.price).also { if (it!=0) return it }
        return 0
    }

}
