/*
 * Answers in-app market questions for the SDK by combining local product and transaction stores,
 * the host app's inventory callback reached through SelriVioIAMSDK.instance, preference flags and
 * a remote database. Inventory queries start from the item list the client supports, look up local
 * products and transactions for those ids, and merge them into IAMUserProduct views or counts. Gem
 * balance, remove-ads status and daily reward state come only from stored transactions and
 * preferences. Default products are seeded once from an encrypted JSON payload, guarded by a
 * preference flag, and transaction sync to the remote store runs only when forced or when the
 * transaction store reports pending changes.
 */
package com.selrivio.inappmarket.data.service

import com.google.gson.Gson

import android.content.Context

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.DefaultIAMProductData
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductStatus
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.data.entity.IAMTransaction
import com.selrivio.inappmarket.data.entity.IAMTransactionState
import com.selrivio.inappmarket.data.entity.IAMTransactionType
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMTransactionDao
import com.selrivio.inappmarket.data.remote.IAMFirebaseRemoteDB
import com.selrivio.inappmarket.utils.IAMDateUtils
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.selrivio.inappmarket.utils.SecurityUtils

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * Holds no state of its own; every member that reads SelriVioIAMSDK.instance uses !!, so it throws
 * if the SDK instance is not yet set.
 */
internal object IAMHelperService {

    fun getValidatedActiveProducts(productType: IAMProductType) =
        IAMProductDao.getValidatedActiveProducts(productType)

    /**
     * Keys the client inventory by productId, sorts the stored products by sortingOrder then
     * price, keeps those that are ACTIVE or have a transaction, and drops any without an inventory
     * item. For example, an inactive product with a transaction is kept and marked purchased,
     * while an inactive one without a transaction is dropped.
     */
    fun getClientSupportedActiveOrPurchasedInventoryProducts(
        productType: IAMProductType
    ): List<IAMUserProduct> = SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(productType).associateBy { inventoryItem ->
            inventoryItem.productId()
        }.let { inventoryItemMap ->
            val productIds = inventoryItemMap.keys.toList()
            // Only the presence of a key matters here; if several transactions share a productId,
            // associateBy keeps the last one.
            IAMTransactionDao.getTransactionListByProductIds(productIds).associateBy { iamTransaction ->
                iamTransaction.productId
            }.let { purchaseMap ->
                IAMProductDao.getAllProducts(productIds).sortedWith(compareBy<IAMProduct> { product ->
                    product.sortingOrder
                }.thenBy { product ->
                    product.price
                }).filter { product ->
                    purchaseMap.containsKey(product.productId) || product.status == IAMProductStatus.ACTIVE

                }.mapNotNull { iamProduct ->
                    val inventoryItem = inventoryItemMap[iamProduct.productId]
                    if (inventoryItem != null) {
                        val productPurchased = purchaseMap.containsKey(iamProduct.productId)
                        // FREE products are reported as purchased even with no transaction, so
                        // callers treat them as owned.
                        IAMUserProduct(
                            productId = iamProduct.productId,
                            title = inventoryItem.productTitle(),
                            formattedPrice = iamProduct.formattedPrice,
                            price = iamProduct.price,
                            imageDrawable = inventoryItem.productImage(),
                            currency = iamProduct.currency,
                            productType = iamProduct.productType,
                            isPurchased = (productPurchased || iamProduct.currency == IAMCurrency.FREE)
                        )
                    } else {
                        null
                    }
                }
            }
        }

    /**
     * Counts transaction rows for PIECE, BOARD and AVATARS items, so the result is the size of the
     * returned list, not the number of distinct products.
     */
    internal fun getClientSupportedInventoryProductPurchaseCount(): Int = arrayListOf<String>().let { productIds ->
        productIds.addAll(
            SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(
                IAMProductType.PIECE
            ).map { it.productId() }
        )
        productIds.addAll(
            SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(
                IAMProductType.BOARD
            ).map { it.productId() }
        )
        productIds.addAll(
            SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(
                IAMProductType.AVATARS
            ).map { it.productId() }
        )
        return IAMTransactionDao.getTransactionListByProductIds(productIds).size
    }

    /**
     * Several transactions with the same productId collapse to one entry, the last in the list.
     */
    fun getClientSupportedInventoryProductPurchaseMap(productType: IAMProductType): Map<String, IAMTransaction> =
        SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(productType)
            .map {
                it.productId()
            }.let { productIds ->
                return IAMTransactionDao.getTransactionListByProductIds(productIds)
                    .associateBy {
                        it.productId
                    }
            }

    /**
     * Gathers ids from the same three item types as the purchase count and returns the stored
     * products for them in whatever order the DAO gives.
     */
    fun getClientSupportedInventorySellProductList(): List<IAMProduct> =
        arrayListOf<String>().let { productIds ->
            productIds.addAll(
                SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(
                    IAMProductType.PIECE
                ).map { it.productId() }
            )
            productIds.addAll(
                SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(
                    IAMProductType.BOARD
                ).map { it.productId() }
            )
            productIds.addAll(
                SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(
                    IAMProductType.AVATARS
                ).map { it.productId() }
            )
            return IAMProductDao.getProductListByIds(productIds)
        }

    /**
     * Yields null when the product is not stored, when the client has no inventory item for it, or
     * when it is neither ACTIVE nor bought through a one-time transaction.
     */
    fun getClientSupportedInventoryProductByProductId(productId: String): IAMUserProduct? =
        IAMProductDao.getProductById(productId)?.let { product ->
            SelriVioIAMSDK.instance!!.clientCallback.inventoryItem(
                productId,
                product.productType
            )?.let { inventoryItem ->
                val productPurchased =
                    IAMTransactionDao.getOneTimeTransactionByProductId(
                        productId
                    ) != null
                if (product.status == IAMProductStatus.ACTIVE || productPurchased) {
                    // This return leaves the whole function, so the null below is reached only for
                    // the rejected cases.
                    return IAMUserProduct(
                        productId = product.productId,
                        title = inventoryItem.productTitle(),
                        formattedPrice = product.formattedPrice,
                        price = product.price,
                        imageDrawable = inventoryItem.productImage(),
                        currency = product.currency,
                        productType = product.productType,
                        isPurchased = (productPurchased || product.currency == IAMCurrency.FREE)
                    )
                }
            }
            null
        }

    /**
     * Picks the first validated GEMS product priced as WATCH_AD, or null when none exists.
     */
    fun watchAdProduct() =
        IAMProductDao.getValidatedProductsByProductTypeAndCurrency(
            IAMProductType.GEMS,
            IAMCurrency.WATCH_AD
        ).firstOrNull()

    /**
     * As with the next two lookups, only the first validated product of the type is used; any
     * others are ignored.
     */
    fun hintProduct() =
        IAMProductDao.getValidatedProductsByProductType(
            IAMProductType.HINT
        ).firstOrNull()

    fun undoProduct() =
        IAMProductDao.getValidatedProductsByProductType(
            IAMProductType.UNDO
        ).firstOrNull()

    fun removeAdsProduct() =
        IAMProductDao.getValidatedProductsByProductType(
            IAMProductType.REMOVE_ADS_PRODUCT
        ).firstOrNull()

    /**
     * Narrows reward gem products to the given reward type before taking the first.
     */
    fun rewardProduct(rewardType: IAMRewardType) =
        IAMProductDao.getValidatedRewardProductByProductTypeAndCurrency(
            IAMProductType.GEMS,
            IAMCurrency.REWARDS,
            rewardType
        ).firstOrNull()

    fun downSyncIAMProductList(callback: IAMRequestCallback) =
        IAMFirebaseRemoteDB.downSyncProductList(callback)

    /**
     * Builds an id such as p_gems_100_q_5_d_ followed by the device id for productId gems_100 and
     * quantity 5, so the same product and quantity on one device always give the same id.
     */
    fun recurringTransactionOrderId(productId: String, quantity: Long) = StringBuilder("p_").apply {
        append(productId).append("_q_").append(quantity).apply {
            append("_d_")
        }
        append(SelriVioIAMSDK.instance!!.deviceId)
    }.toString()

    /**
     * Remove-ads counts as bought once an active remove_ads transaction is acknowledged or being
     * acknowledged.
     */
    fun isRemoveAdsPurchased() = IAMTransactionDao.getActiveTransactionByProductId(
        "remove_ads", listOf(
            IAMTransactionState.ACKNOWLEDGED.id(),
            IAMTransactionState.ACKNOWLEDGE_IN_PROCESS.id()
        )
    ) != null

    fun getActiveRealMoneyIAMProductIds() =
        IAMProductDao.getActiveProductIdsByCurrency(IAMCurrency.REAL_MONEY)

    @Synchronized
    fun getAvailableGems(): Long = IAMTransactionDao.getAllActiveTransactions().map { iamTransaction ->
            if (iamTransaction.transactionType() == IAMTransactionType.PURCHASE) iamTransaction.quantity else (0L - iamTransaction.quantity)
        }.sum()

    /**
     * Claimed when the stored claim date is today or later, that is, when no whole day has passed
     * since it.
     */
    fun isDailyRewardClaimed(): Boolean =
        IAMDateUtils.daysBetween(IAMPrefDao.getLongValue(SelriVioIAMSDK.instance!!.appContext, "daily_reward_claim_date"), IAMDateUtils.currentDate().timeInMillis) <= 0

    /**
     * Sums recurringHoldingId over the transactions rather than counting them, so each transaction
     * adds its stored holding value.
     */
    fun dailyRewardClaimCount(productIds: List<String>): Int = IAMTransactionDao.getTransactionListByProductIds(productIds).sumOf {
            it.recurringHoldingId
        }

     /**
      * Runs at most until the preference flag is set; once set, later calls do nothing even with a
      * different payload.
      */
     fun insertDefaultIamProductList(
        context: Context,
        encryptedJson: String,
        retryCount: Int = 0
    ) {
        if (!IAMPrefDao.getBooleanValue(
                context,
                "is_default_iam_products_inserted_v2"
            )
        ) {
            try {
                // An empty payload inserts nothing but still sets the flag below, so seeding is
                // not attempted again.
                if (encryptedJson.isNotEmpty()) {
                    Gson().fromJson(SecurityUtils.decrypt(encryptedJson), DefaultIAMProductData::class.java).let {
                        val iamProductList = it.buildIamProductList()
                        IAMProductDao.insertAll(iamProductList)
                    }
                }
                // The flag is written only after insertAll returns, so a failed decrypt, parse or
                // insert leaves it unset for the retry.
                IAMPrefDao.saveBooleanValue(
                    context,
                    "is_default_iam_products_inserted_v2",
                    true
                )
                // Returning here skips the retry logic that follows the catch blocks.
                return
            } catch (e: IllegalBlockSizeException) {
                IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
            } catch (e: IllegalArgumentException) {
                IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
            } catch (e: BadPaddingException) {
                IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
            } catch (e: InvalidKeyException) {
                IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
            } catch (e: NoSuchAlgorithmException) {
                IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
            } catch (e: NoSuchPaddingException) {
                IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
            } catch (e: java.lang.Exception) {
                IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
            } catch (e: OutOfMemoryError) {
                IAMLoggingHelper.logException(
                    IAMHelperService::class.java.simpleName,
                    Exception(e.message)
                )
            }
            // After the last failed retry, mark the defaults as inserted so no further attempts are made
            if (retryCount > 2) {
                IAMPrefDao.saveBooleanValue(
                    context,
                    "is_default_iam_products_inserted_v2",
                    true
                )
            } else {
                // Retries recursively with the same payload; starting from 0, attempts run with
                // counts 0, 1, 2 and 3, and failing at 3 sets the flag, so there are four attempts
                // at most.
                insertDefaultIamProductList(context, encryptedJson, (retryCount + 1))
            }
        }
    }

    internal fun syncIAMTransactionList(
        userId: String,
        isForceSync: Boolean
    ) {
        // Skips the remote call unless forced or the local store reports transactions that still
        // need uploading.
        if (isForceSync || IAMTransactionDao.isTransactionUpSyncRequired()) {
            IAMFirebaseRemoteDB.syncUserTransactionList(userId)
        }
    }
}
