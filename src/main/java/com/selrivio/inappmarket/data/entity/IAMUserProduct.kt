/*
 * Record of one in-app product for display, with formatted and numeric price, currency, type and
 * purchase state.
 */
package com.selrivio.inappmarket.data.entity

data class IAMUserProduct(
    val productId: String,
    var title: String,
    val formattedPrice: String,
    val price: Long,
    val imageDrawable: Int,
    val currency: IAMCurrency,
    val productType: IAMProductType,
    val isPurchased: Boolean
)
