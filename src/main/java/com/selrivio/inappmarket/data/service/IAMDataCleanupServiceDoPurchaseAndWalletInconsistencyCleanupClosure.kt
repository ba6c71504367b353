/*
 * Caps reward purchases whose grant count has grown too large, saves the rewritten purchases, and
 * marks their pending holdings as synced. It then hands off to wallet cleanup. It takes the
 * purchases that are neither failed nor pending, maps their products by id and loads the holdings
 * still waiting for up-sync. A purchase and its holdings are linked by purchaseToken, and each
 * matching holding counts as one more grant. The daily, app_migration and login checks run first;
 * only if one of them finds an excess are the watch-ad, undo and hint caps applied as well. All
 * changed rows are written in a single transaction. With no purchases at all, the cleanup flag is
 * cleared and the service check is run again.
 */
package com.selrivio.inappmarket.data.service

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import kotlinx.coroutines.CoroutineScope

/**
 * Implements a suspend function type taking a CoroutineScope, so an instance can be passed
 * wherever such a coroutine block is expected.
 */
internal class IAMDataCleanupServiceDoPurchaseAndWalletInconsistencyCleanupClosure : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val allPurchases = IAMPurchaseDao.getAllPurchases()
        // Every lookup below uses this filtered list, so failed or pending purchases are never
        // capped or rewritten.
        val purchasesToCheck = allPurchases.filter { !it.purchaseState.isFailedOrPending() }
        if (purchasesToCheck.isNotEmpty()) {
            val purchasesToInsert = arrayListOf<IAMPurchase>()
            val holdingListToUpdate = arrayListOf<String>()

            var isUpdateRequired = false
            val iamServiceInstance = SelriVioIAMSDK.instance
            // Starts at the saved server time and goes up by 10 after most rewrites, so the
            // rewritten purchases get ordered timestamps, for example 1000, 1010, 1020.
            var modificationTime = iamServiceInstance!!.clientCallback.savedServerTime()

            val productIdList = purchasesToCheck.map { it.productId }
            val productList = IAMProductDao.getAllProducts(productIdList)
            // Keyed by productId; if two products share an id, the later one in productList wins.
            val productMap = productList.associateBy({ it.productId }, { it })

            var isSuccess = false
            // Holdings whose up-sync is still pending; each is matched to a purchase by
            // purchaseToken below.
            val holdingList = IAMPurchaseDao.getUpSyncPendingPurchaseHoldingList()

            val dailyRewardProduct = productMap.values.firstOrNull { it.rewardType == IAMRewardType.DAILY_REWARD }
            val daily2xRewardProduct =
                productMap.values.firstOrNull { it.rewardType == IAMRewardType.DAILY_WATCH_AD_2X_REWARD }
            // This runs when at least one of the two daily products exists; a missing one
            // contributes a total of 0.
            if (dailyRewardProduct != null || daily2xRewardProduct != null) {
                val dailyRewardPurchase =
                    purchasesToCheck.firstOrNull { it.productId == dailyRewardProduct?.productId }
                val dailyRewardPurchaseHoldingList =
                    dailyRewardPurchase?.let { purchase ->
                        holdingList.filter { it.purchaseToken == purchase.purchaseToken }
                    } ?: emptyList()

                val daily2xRewardPurchase =
                    purchasesToCheck.firstOrNull { it.productId == daily2xRewardProduct?.productId }
                val daily2xRewardPurchaseHoldingList =
                    daily2xRewardPurchase?.let { purchase ->
                        holdingList.filter { it.purchaseToken == purchase.purchaseToken }
                    } ?: emptyList()

                // A grant count is the purchase's tCount plus its pending holdings, or 0 when
                // there is no purchase, for example tCount 9 with 3 holdings gives 12.
                val dailyRewardTotalCount =
                    dailyRewardPurchase?.let { purchase -> purchase.tCount + dailyRewardPurchaseHoldingList.size } ?: 0
                val daily2xRewardTotalCount =
                    daily2xRewardPurchase?.let { purchase -> purchase.tCount + daily2xRewardPurchaseHoldingList.size } ?: 0
                // The two daily rewards share a combined limit of 10 grants.
                if (dailyRewardTotalCount + daily2xRewardTotalCount > 10) {
                    //updating both daily purchase and daily_2x_purchase
                    val dailyRewardCount = dailyRewardTotalCount * 10 / (dailyRewardTotalCount + daily2xRewardTotalCount)
                    val daily2xRewardCount = 10 - dailyRewardCount

                    dailyRewardPurchase?.let { purchase ->
                        purchase.tCount = dailyRewardCount
                        // The quantity is rebuilt from the product, for example 6 grants with
                        // quantity 5 and extraQuantity 1 gives 36.
                        purchase.quantity = dailyRewardCount * (dailyRewardProduct!!.quantity + dailyRewardProduct.extraQuantity)
                        purchase.lastModificationTime = modificationTime
                        modificationTime += 10
                        purchase.isUpSyncPending = true
                        // Every rewritten purchase gets sdkVersion 17 and the current appVersion,
                        // and is flagged for up-sync so the server receives the capped values.
                        purchase.sdkVersion = 17
                        purchase.appVersion = SelriVioIAMSDK.instance!!.clientCallback.appVersion()
                        purchasesToInsert.add(purchase)
                    }
                    daily2xRewardPurchase?.let { purchase ->
                        purchase.tCount = daily2xRewardCount
                        purchase.quantity = daily2xRewardCount * (daily2xRewardProduct!!.quantity + daily2xRewardProduct.extraQuantity)
                        purchase.lastModificationTime = modificationTime
                        modificationTime += 10
                        purchase.isUpSyncPending = true
                        purchase.sdkVersion = 17
                        purchase.appVersion = SelriVioIAMSDK.instance!!.clientCallback.appVersion()
                        purchasesToInsert.add(purchase)
                    }

                    // These holdings are marked done because their grants are already folded into
                    // the new tCount values.
                    holdingListToUpdate.addAll(dailyRewardPurchaseHoldingList.map { it.holdingUid })
                    holdingListToUpdate.addAll(daily2xRewardPurchaseHoldingList.map { it.holdingUid })

                    isUpdateRequired = true
                }
            }

            // Matched by the literal product id rather than by reward type.
            val purchase = purchasesToCheck.firstOrNull { it.productId == "app_migration" }
            if (purchase != null) {
                val holdingList = holdingList.filter { it.purchaseToken == purchase.purchaseToken }

                // An excess means more than one grant, or one grant plus any pending holding.
                if (purchase.tCount > 1 || (purchase.tCount == 1 && holdingList.isNotEmpty())) {
                    // tCount is at least 1 here, so the division is safe; it keeps the amount of
                    // one grant, for example 300 / 3 = 100.
                    purchase.quantity = purchase.quantity / purchase.tCount
                    purchase.tCount = 1
                    purchase.lastModificationTime = modificationTime
                    modificationTime += 10
                    purchase.isUpSyncPending = true
                    purchase.sdkVersion = 17
                    purchase.appVersion = SelriVioIAMSDK.instance!!.clientCallback.appVersion()
                    purchasesToInsert.add(purchase)

                    holdingListToUpdate.addAll(holdingList.map { it.holdingUid })

                    isUpdateRequired = true
                }
            }

            val loginRewardProduct = productMap.values.firstOrNull { it.rewardType == IAMRewardType.LOGIN_REWARD }
            if (loginRewardProduct != null) {
                val loginPurchase = purchasesToCheck.firstOrNull { it.productId == loginRewardProduct.productId }
                if (loginPurchase != null) {
                    val holdingList = holdingList.filter { it.purchaseToken == loginPurchase.purchaseToken }

                    if (loginPurchase.tCount > 1 || (loginPurchase.tCount == 1 && holdingList.isNotEmpty())) {
                        // Reset to a single grant worth the product's quantity plus extraQuantity.
                        loginPurchase.quantity = loginRewardProduct.quantity + loginRewardProduct.extraQuantity
                        loginPurchase.tCount = 1
                        loginPurchase.lastModificationTime = modificationTime
                        modificationTime += 10
                        loginPurchase.isUpSyncPending = true
                        loginPurchase.sdkVersion = 17
                        loginPurchase.appVersion = SelriVioIAMSDK.instance!!.clientCallback.appVersion()
                        purchasesToInsert.add(loginPurchase)

                        holdingListToUpdate.addAll(holdingList.map { it.holdingUid })

                        isUpdateRequired = true
                    }
                }
            }

            // The watch-ad, undo and hint caps below are only applied when one of the earlier
            // checks has already found an excess.
            if (isUpdateRequired) {
                /*Limit foe watch ad is 15 */
                /*Limit foe Undo is 30 */
                /*Limit foe Hint is 10 */

                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_CleanUp_Required",
                    "IAM_CleanUp",
                    "IAM_CleanUp",
                    "IAM_CleanUp_Required"
                )

                // The watch-ad product is found by currency, while undo and hint are found by
                // productType.
                val watchAdProduct = productMap.values.firstOrNull { it.currency == IAMCurrency.WATCH_AD }
                if (watchAdProduct != null) {
                    val purchase = purchasesToCheck.firstOrNull { it.productId == watchAdProduct.productId }
                    if (purchase != null) {
                        val holdingList = holdingList.filter { it.purchaseToken == purchase.purchaseToken }

                        // Capped at 15 grants, holdings included; quantity becomes 15 times the
                        // product's quantity plus extraQuantity.
                        if (purchase.tCount + holdingList.size > 15) {
                            purchase.quantity = 15 * (watchAdProduct.quantity + watchAdProduct.extraQuantity)
                            purchase.tCount = 15
                            purchase.lastModificationTime = modificationTime
                            modificationTime += 10
                            purchase.isUpSyncPending = true
                            purchase.sdkVersion = 17
                            purchase.appVersion = SelriVioIAMSDK.instance!!.clientCallback.appVersion()
                            purchasesToInsert.add(purchase)

                            holdingListToUpdate.addAll(holdingList.map { it.holdingUid })
                        }
                    }
                }

                val undoProduct = productMap.values.firstOrNull { it.productType == IAMProductType.UNDO }
                if (undoProduct != null) {
                    val purchase = purchasesToCheck.firstOrNull { it.productId == undoProduct.productId }
                    if (purchase != null) {
                        val holdingList = holdingList.filter { it.purchaseToken == purchase.purchaseToken }

                        if (purchase.tCount + holdingList.size > 30) {
                            // The undo quantity comes from price rather than quantity, for example
                            // a price of 2 gives 30 × 2 = 60.
                            purchase.quantity = 30 * undoProduct.price
                            purchase.tCount = 30
                            purchase.lastModificationTime = modificationTime
                            modificationTime += 10
                            purchase.isUpSyncPending = true
                            purchase.sdkVersion = 17
                            purchase.appVersion = SelriVioIAMSDK.instance!!.clientCallback.appVersion()
                            purchasesToInsert.add(purchase)

                            holdingListToUpdate.addAll(holdingList.map { it.holdingUid })
                        }
                    }
                }

                val hintProduct = productMap.values.firstOrNull { it.productType == IAMProductType.HINT }
                if (hintProduct != null) {
                    val purchase = purchasesToCheck.firstOrNull { it.productId == hintProduct.productId }
                    if (purchase != null) {
                        val holdingList = holdingList.filter { it.purchaseToken == purchase.purchaseToken }

                        if (purchase.tCount + holdingList.size > 10) {
                            // Capped at 10 grants with a quantity of 10 times price, for example a
                            // price of 3 gives 30.
                            purchase.quantity = 10 * hintProduct.price
                            purchase.tCount = 10
                            purchase.lastModificationTime = modificationTime
                            purchase.isUpSyncPending = true
                            purchase.sdkVersion = 17
                            purchase.appVersion = SelriVioIAMSDK.instance!!.clientCallback.appVersion()
                            purchasesToInsert.add(purchase)

                            holdingListToUpdate.addAll(holdingList.map { it.holdingUid })
                        }
                    }
                }

                // A single transaction, so the rewritten purchases and the holding marks are
                // committed together or not at all.
                val database = IAMSDKDatabase.instance.writableDatabase!!
                database.beginTransaction()
                try {
                    // Because && short-circuits, holdings are only marked if the purchase insert
                    // succeeded, and the commit needs both steps to return true.
                    isSuccess = IAMPurchaseDao.insertAllPurchases(purchasesToInsert, database)
                            && IAMPurchaseDao.markUpSyncDoneOnPurchaseHoldings(holdingListToUpdate, database)

                    if (isSuccess) {
                        database.setTransactionSuccessful()
                    }
                } finally {
                    // Always ends the transaction; if setTransactionSuccessful was not called, all
                    // writes are rolled back.
                    database.endTransaction()
                }
            } else {
                // When nothing needed rewriting, the run counts as a success and wallet cleanup
                // still follows.
                isSuccess = true
            }

            if (isSuccess) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_CleanUp_Purchase_Success",
                    "IAM_CleanUp",
                    "IAM_CleanUp",
                    "IAM_CleanUp_Purchase_Success"
                )

                // Receives the purchase objects that were changed in place above, together with
                // the flag saying whether any rewrite happened.
                IAMDataCleanupService.doWalletCleanupAfterPurchaseCleanup(purchasesToCheck, productMap, isUpdateRequired)
            } else {
                // On failure, wallet cleanup is skipped; the error is only logged and reported as
                // an analytics event.
                IAMLoggingHelper.logException(
                    IAMDataCleanupService::class.java.simpleName,
                    Exception("Purchase cleanup failed")
                )
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_CleanUp_Purchase_Failed",
                    "IAM_CleanUp",
                    "IAM_CleanUp",
                    "IAM_CleanUp_Purchase_Failed"
                )
            }
        } else {
            // With no purchases left to check, the stored flag is set to false; the key must match
            // the key used where the flag is read.
            IAMPrefDao.saveBooleanValue(
                SelriVioIAMSDK.instance!!.appContext,
                "is_purchase_inconsistency_data_cleanup_required", //Dont change hardcoded
                false
            )

            // Runs the service's cleanup check again with true once the purchase flag has been
            // cleared.
            IAMDataCleanupService.checkAndRunCleanupIfRequired(true)
        }
    }
}
