/*
 * Lists the causes of a data refresh, each saying through reloadStoreView whether the store view
 * should be rebuilt; only WALLET_SYNC and TRANSACTION_SYNC return true.
 */
package com.selrivio.inappmarket.data.entity

internal enum class DataRefreshType {
    WALLET_SYNC {
        override fun reloadStoreView(): Boolean = true
    },
    TRANSACTION_SYNC {
        override fun reloadStoreView(): Boolean = true
    },
    CONSUME_GEMS {
        override fun reloadStoreView(): Boolean = false
    },
    APP_MIGRATION {
        override fun reloadStoreView(): Boolean = false
    },
    BILLING_PURCHASE_UPDATE {
        override fun reloadStoreView(): Boolean = false
    },
    POST_PRODUCT_PURCHASE {
        override fun reloadStoreView(): Boolean = false
    };

    abstract fun reloadStoreView(): Boolean
}
