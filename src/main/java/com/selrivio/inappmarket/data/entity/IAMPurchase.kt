/*
 * Holds one purchase record with its token, quantity, state and timestamps; the no-argument
 * constructor supplies defaults, including a null orderId and UNSPECIFIED_STATE, for building an
 * empty instance.
 */
package com.selrivio.inappmarket.data.entity

class IAMPurchase(
    var orderId: String?,
    var productId: String,
    var purchaseToken: String,
    var quantity: Long,

    var tCount: Int,

    var lastAppliedHoldingId: Int,
    var purchaseState: IAMTransactionState,
    var purchaseTime: Long,
    var lastModificationTime: Long,
    var sdkVersion: Int,
    var appVersion: Int
) {
    constructor() : this(
        null,
        "",
        "",
        0,
        0,
        0,
        IAMTransactionState.UNSPECIFIED_STATE,
        0,
        0,
        0,
        0
    )
}
