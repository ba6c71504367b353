/*
 * Converts products to and from a compact default-product form. addDefaultProduct flattens each
 * product, storing its enums as integer ids, and keeps the newest modification time in lmt.
 * buildIamProductList rebuilds products from pList. Every rebuilt product gets that single lmt,
 * ACTIVE status and other fixed values, and entries whose currency or product type cannot be
 * resolved are dropped.
 */
package com.selrivio.inappmarket.data.entity

class DefaultIAMProductData {
    var lmt: Long = 0

    val pList: MutableList<DefaultIAMProduct> = mutableListOf()

    fun addDefaultProduct(iamProduct: IAMProduct) {
        // lmt keeps the largest time seen; for example, times 5, 9 and 7 leave 9. Because it
        // starts at 0, a negative time never lowers it.
        if (lmt < iamProduct.lastModificationTime) {
            lmt = iamProduct.lastModificationTime
        }
        pList.add(
            DefaultIAMProduct(
                iamProduct.productId, iamProduct.title, iamProduct.description,
                iamProduct.imageKey, iamProduct.imageUrl, iamProduct.quantity, iamProduct.extraQuantity,
                iamProduct.formattedPrice, iamProduct.price, iamProduct.isOneTimeProduct, iamProduct.imageDrawable,
                iamProduct.sortingOrder, iamProduct.currencyId(), iamProduct.productTypeId(), iamProduct.rewardTypeId()
            )
        )
    }

    fun addDefaultProduct(productList: List<IAMProduct>) {
        for (iamProduct in productList) {
            addDefaultProduct(iamProduct)
        }
    }

    fun buildIamProductList(): List<IAMProduct> {
        val iamProductList = mutableListOf<IAMProduct>()
        for (defaultProduct in pList) {
            // A null from valueOf falls back to the matching UNKNOWN value in the constructor call
            // below.
            val currency: IAMCurrency? = IAMCurrency.valueOf(defaultProduct.currency)
            val productType: IAMProductType? = IAMProductType.valueOf(defaultProduct.pType)
            val rewardType: IAMRewardType? = IAMRewardType.valueOf(defaultProduct.rType)
            val productObj = IAMProduct(
                defaultProduct.pId, defaultProduct.title, defaultProduct.desc, defaultProduct.imKey,
                defaultProduct.imUrl, defaultProduct.iDrawable, defaultProduct.quantity, defaultProduct.eQuantity,
                defaultProduct.fPrice, defaultProduct.price, currency ?: IAMCurrency.UNKNOWN, lmt, productType
                    ?: IAMProductType.UNKNOWN_PRODUCT, rewardType ?: IAMRewardType.UNKNOWN_REWARD,
                IAMProductStatus.ACTIVE, defaultProduct.isOTP, 0, false, defaultProduct.sOrder
            )
            // An unknown currency or product type drops the entry, while an unknown reward type is
            // kept.
            if (productObj.currency != IAMCurrency.UNKNOWN && productObj.productType != IAMProductType.UNKNOWN_PRODUCT) {
                // Products not priced in real money are marked validated at once; real-money ones
                // start unvalidated.
                productObj.isValidated = productObj.currency != IAMCurrency.REAL_MONEY
                iamProductList.add(productObj)
            }
        }
        return iamProductList
    }

    /**
     * Field order follows the constructor call in addDefaultProduct; currency, pType and rType
     * hold the ids from currencyId, productTypeId and rewardTypeId.
     */
    class DefaultIAMProduct(
        var pId: String,
        var title: String,
        var desc: String,
        var imKey: String,
        var imUrl: String,
        var quantity: Long,
        var eQuantity: Long,
        var fPrice: String,
        var price: Long,
        var isOTP: Boolean,
        var iDrawable: Int,
        var sOrder: Int,
        var currency: Int,
        var pType: Int,
        var rType: Int
    )
}
