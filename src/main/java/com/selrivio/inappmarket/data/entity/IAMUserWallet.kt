/*
 * Represents a user's wallet as a Firestore-mapped object that keeps product balances keyed by
 * product type id. The no-argument constructor and mutable properties let Firestore build it from
 * a document. The secondary constructor fills every field for local use. The status is written to
 * the document as an integer id through the Int accessors, while the enum form and upSyncPending
 * stay out of the document.
 */
package com.selrivio.inappmarket.data.entity

import com.google.firebase.firestore.Exclude

import java.util.HashMap

class IAMUserWallet() {

    var walletId : String = ""
    /**
     * Keys are product type ids turned into strings, because Firestore map keys must be strings.
     */
    var productQuantities : @JvmSuppressWildcards HashMap<String, Long> = hashMapOf()
    @get:Exclude
    @set:Exclude
    var walletStatus = IAMUserWalletStatus.ACTIVE
    var userId : String? = null
    @get:Exclude
    @set:Exclude
    var upSyncPending : Boolean = false
    var lastAppliedEntryId : Int = 0
    var creationTime : Long = 0
    var lastModificationTime : Long = 0
    var sdkVersion : Int = 0
    var appVersion : Int = 0
    constructor(walletId : String,
                userId : String?,
                productQuantities : @JvmSuppressWildcards HashMap<String, Long>,
                walletStatus : IAMUserWalletStatus,
                upSyncPending : Boolean,
                lastAppliedEntryId : Int,
                creationTime : Long,
                lastModificationTime : Long,
                sdkVersion : Int,
                appVersion : Int
    ) : this() {
        this.walletId = walletId
        this.userId = userId
        this.productQuantities = productQuantities
        this.walletStatus = walletStatus
        this.upSyncPending = upSyncPending
        this.lastAppliedEntryId = lastAppliedEntryId
        this.creationTime = creationTime
        this.lastModificationTime = lastModificationTime
        this.sdkVersion = sdkVersion
        this.appVersion = appVersion
    }

    @Exclude
    fun addProductQuantity(productType: IAMProductType, quantity: Long) {
        // Adds to the current balance, or to 0 when the key is absent. For example, a type with id
        // 3 holding 5, plus 2, gives "3" → 7. A negative quantity lowers the balance.
        productQuantities[productType.id().toString()] = getProductQuantity(productType).plus(quantity)
    }

    @Exclude
    fun getProductQuantity(productType: IAMProductType) : Long {
        // Returns 0 when the product type has no entry.
        return productQuantities[productType.id().toString()] ?: 0L
    }

    /**
     * Gives Firestore the status as its integer id.
     */
    fun getWalletStatus() : Int {
        return walletStatus.id()
    }

    fun setWalletStatus(_walletStatus : Int) {
        // Throws if the stored id matches no IAMUserWalletStatus, because valueOf returns null and
        // !! rejects it.
        walletStatus = IAMUserWalletStatus.valueOf(_walletStatus)!!
    }

}
