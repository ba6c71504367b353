package com.selrivio.inappmarket.data.service

import com.selrivio.inappmarket.data.entity.IAMProduct

class IAMDataCleanupServiceDoNegativeWalletCleanupInlinedSortedByDescendingClosure<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        return compareValues((b as IAMProduct).price, (a as IAMProduct).price)
    }
}
