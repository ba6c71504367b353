package com.selrivio.inappmarket.ui.store

import com.selrivio.inappmarket.data.entity.IAMProduct

class IAMStoreViewPopulateGemsProductViewInlinedCompareByClosure: Comparator<IAMProduct> {
    override fun compare(first: IAMProduct, second: IAMProduct): Int {
        compareValues(first.currency.sortingOrder(), second.currency.sortingOrder()).also { if (it!=0) return it }
        return 0
    }

}
