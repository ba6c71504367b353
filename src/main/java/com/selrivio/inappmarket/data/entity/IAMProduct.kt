/*
 * Holds one store product as mapped to and from a Firestore document. The four enum properties are
 * excluded from Firestore's mapping, and the JvmName getters and Int setters below stand in for
 * them, so the stored fields hold numeric ids. The no-argument constructor supplies the defaults
 * Firestore needs to build an instance before it applies the stored values.
 */
package com.selrivio.inappmarket.data.entity

import com.google.firebase.firestore.Exclude

class IAMProduct(
    var productId: String,
    var title: String,
    var description: String,
    var imageKey: String,
    var imageUrl: String,
    var imageDrawable: Int,
    var quantity: Long,
    var extraQuantity: Long,
    var formattedPrice: String,
    var price: Long,
    @get:Exclude @set:Exclude
    var currency: IAMCurrency,
    var lastModificationTime: Long,

    @get:Exclude @set:Exclude
    var productType: IAMProductType,
    @get:Exclude @set:Exclude
    var rewardType: IAMRewardType,
    @get:Exclude @set:Exclude
    var status: IAMProductStatus,
    @JvmField var isOneTimeProduct: Boolean,
    var minimumSdkVersion: Int,
    var isValidated: Boolean,
    var sortingOrder: Int
) {
    /**
     * Firestore instantiates through this constructor; productType and rewardType start as their
     * UNKNOWN constants and status as ACTIVE until the setters run.
     */
    constructor() : this(
        "",
        "",
        "",
        "",
        "",
        -1,
        0,
        0,
        "",
        0,
        IAMCurrency.UNKNOWN,
        0,
        IAMProductType.UNKNOWN_PRODUCT,
        IAMRewardType.UNKNOWN_REWARD,
        IAMProductStatus.ACTIVE,
        false,
        0,
        false,
        -1
    )

    // Stored as its numeric id in place of the excluded enum property
    @JvmName("getCurrency")
    fun currencyId(): Int {
        return currency.id()
    }

    @JvmName("getProductType")
    fun productTypeId(): Int {
        return productType.id()
    }

    @JvmName("getRewardType")
    fun rewardTypeId(): Int {
        return rewardType.id()
    }

    @JvmName("getStatus")
    fun statusId(): Int {
        return status.id()
    }

    fun setCurrency(id: Int) {
        // An id with no matching constant becomes UNKNOWN rather than null, because the property
        // is non-null; setProductType and setRewardType fall back the same way.
        this.currency = IAMCurrency.valueOf(id) ?: IAMCurrency.UNKNOWN
    }

    fun setProductType(id: Int) {
        this.productType = IAMProductType.valueOf(id) ?: IAMProductType.UNKNOWN_PRODUCT
    }

    fun setRewardType(id: Int) {
        this.rewardType = IAMRewardType.valueOf(id) ?: IAMRewardType.UNKNOWN_REWARD
    }

    fun setStatus(id: Int) {
        this.status = IAMProductStatus.valueOf(id)!!
    }
}
