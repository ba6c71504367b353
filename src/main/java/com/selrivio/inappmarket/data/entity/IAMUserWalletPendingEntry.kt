/*
 * Records one pending wallet change: a quantity for a product type, with an upload flag.
 */
package com.selrivio.inappmarket.data.entity

class IAMUserWalletPendingEntry(
    val entryId : Int,
    val entryUid : String,
    val userId : String?,
    val quantity : Long,
    val productType: IAMProductType,
    val upSyncPending : Boolean
)
