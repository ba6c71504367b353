/*
 * Holds the fields of one recurring purchase record, including its token, quantity and
 * pending-upload flag.
 */
package com.selrivio.inappmarket.data.entity

class IAMOneTransactionRecurringPurchaseHolding(
    val holdingId: Int,
    val holdingUid: String,
    val userId: String?,
    val purchaseToken: String,
    val quantity : Long,
    val tCount : Int,
    val upSyncPending : Boolean
)
