/*
 * Repairs locally stored gem balances and purchase records, gated by one-time preference flags and
 * limited to three client apps. checkAndRunCleanupIfRequired is the entry point, and each call
 * starts at most one cleanup. The purchase/wallet inconsistency cleanup is launched on the SDK's
 * external coroutine scope, and the negative wallet cleanup runs on the caller's thread. When a
 * cleanup clears its flag, it calls back with checkFinished true, so the next pending cleanup runs
 * and the chain ends in a wallet and purchase sync. Both wallet repairs recompute a net gem total
 * from the purchases, claw back undo and then hint counts (the negative wallet path also cancels
 * one-time gem packs), and write the wallet, the changed purchases and the consumed holdings in
 * one SQLite transaction, with analytics events marking each stage.
 */
package com.selrivio.inappmarket.data.service

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMPurchaseState
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.data.local.IAMUserWalletDao
import com.selrivio.inappmarket.data.remote.IAMFirebaseRemoteDB
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import kotlinx.coroutines.launch

/**
 * Holds no state of its own. Every method reaches the SDK through SelriVioIAMSDK.getInstance()!!,
 * so the SDK must be initialized before any call, or a NullPointerException is thrown.
 */
object IAMDataCleanupService {
    /**
     * Returns true only for these three enum values. For any other client both requirement checks
     * are false, so checkAndRunCleanupIfRequired can at most run the optional sync.
     */
    private fun isCleanupRequiredForClient(): Boolean {
        return SelriVioIAMSDK.getInstance()!!.client in listOf(
            IAMClient.CHESS,
            IAMClient.ALIGN_IT_TWO,
            IAMClient.DOMINOES
        )
    }

    /**
     * Due only after both one-time syncs (purchases and wallet) have stored their done flags, and
     * while this cleanup's own flag is still set. The extra true argument is passed only for that
     * own flag. doWalletCleanupAfterPurchaseCleanup clears it once the cleanup is handled.
     */
    private fun isPurchaseAndWalletInconsistencyCleanupRequired(): Boolean {
        val appContext = SelriVioIAMSDK.getInstance()!!.appContext
        return isCleanupRequiredForClient()
                && IAMPrefDao.getBooleanValue(appContext, "is_one_time_purchase_sync_done")
                && IAMPrefDao.getBooleanValue(appContext, "is_one_time_wallet_sync_done")
                && IAMPrefDao.getBooleanValue(appContext, "is_purchase_inconsistency_data_cleanup_required", true)
    }

    /**
     * Same gating as the inconsistency check, keyed on the negative wallet flag.
     * doNegativeWalletCleanup clears that flag when the balance is already non-negative or after a
     * successful repair.
     */
    private fun isNegativeWalletCleanupRequired(): Boolean {
        val appContext = SelriVioIAMSDK.getInstance()!!.appContext
        return isCleanupRequiredForClient()
                && IAMPrefDao.getBooleanValue(appContext, "is_one_time_purchase_sync_done")
                && IAMPrefDao.getBooleanValue(appContext, "is_one_time_wallet_sync_done")
                && IAMPrefDao.getBooleanValue(appContext, "is_negative_wallet_cleanup_required", true)
    }

    /**
     * Flags purchases and then the wallet for a forced up sync, delegating to each DAO in turn.
     */
    fun markForceUpSyncRequired() {
        IAMPurchaseDao.markForceUpSyncRequiredOnPurchase()
        IAMUserWalletDao.markForceUpSyncRequiredOnWallet()
    }

    /**
     * Reads the same flags as checkAndRunCleanupIfRequired, so it tells whether that call would
     * start a cleanup.
     */
    internal fun isCleanupRequired(): Boolean {
        return isPurchaseAndWalletInconsistencyCleanupRequired() || isNegativeWalletCleanupRequired()
    }

    /**
     * For callers that must not trigger the final sync when nothing is pending.
     */
    internal fun checkAndRunCleanupIfRequired() {
        checkAndRunCleanupIfRequired(false)
    }

    /**
     * The when takes only the first true branch. The inconsistency cleanup therefore always goes
     * before the negative wallet cleanup, and checkFinished matters only when neither is pending.
     * Each cleanup ends by clearing its flag and calling back with true, so inconsistency, then
     * negative wallet, then syncUserWalletAndPurchases(false) unfold across nested calls.
     */
    internal fun checkAndRunCleanupIfRequired(checkFinished: Boolean) {
        when {
            isPurchaseAndWalletInconsistencyCleanupRequired() -> {
                doPurchaseAndWalletInconsistencyCleanup()
            }

            isNegativeWalletCleanupRequired() -> {
                doNegativeWalletCleanup()
            }

            checkFinished -> {
                SelriVioIAMSDK.getInstance()!!.syncUserWalletAndPurchases(false)
            }
        }
    }

    private fun doPurchaseAndWalletInconsistencyCleanup() {
        IAMGoogleAnalytics.sendCustomEvent(
            "IAM_CleanUp_Started",
            "IAM_CleanUp",
            "IAM_CleanUp",
            "IAM_CleanUp_Started"
        )
        // launch returns at once and the work runs in the closure on externalScope. This method
        // leaves the inconsistency flag untouched.
        SelriVioIAMSDK.getInstance()!!.externalScope.launch(
            block = IAMDataCleanupServiceDoPurchaseAndWalletInconsistencyCleanupClosure()
        )
    }

    private fun doNegativeWalletCleanup() {
        IAMGoogleAnalytics.sendCustomEvent(
            "IAM_CleanUp_NegWallet_Started",
            "IAM_CleanUp",
            "IAM_CleanUp",
            "IAM_CleanUp_NegWallet_Started"
        )

        // A non-negative balance needs no repair. The flag is cleared and the chain continues with
        // checkFinished true, with no database work.
        val availableGems = SelriVioIAMSDK.getInstance()!!.getAvailableGems()
        if (availableGems >= 0) {
            val appContext = SelriVioIAMSDK.getInstance()!!.appContext
            IAMPrefDao.saveBooleanValue(appContext, "is_negative_wallet_cleanup_required", false)
            checkAndRunCleanupIfRequired(true)
            return
        }

        // Base timestamp for lastModificationTime on every record changed below. Each change bumps
        // it by 10, so records get distinct, increasing times: server time T gives undo T, hint
        // T+10, then packs T+20, T+30.
        val currentTimeInEpoch = SelriVioIAMSDK.getInstance()!!.clientCallback.savedServerTime()
        // Failed or pending purchases are dropped before totaling. productMap is built only for
        // products among the remaining purchases, so the undo, hint and pack searches below see
        // only purchased products.
        val purchaseList =
            IAMPurchaseDao.getAllPurchases().filter { !it.purchaseState.isFailedOrPending() }
        val productMap =
            IAMProductDao.getAllProducts(purchaseList.map { it.productId }).associateBy { it.productId }
        // Holdings still awaiting up sync. They are matched to purchases by purchaseToken, and
        // their quantities or counts are added to the purchase's own figures.
        val purchaseHoldingList = IAMPurchaseDao.getUpSyncPendingPurchaseHoldingList()
        var totalNetGems = 0L
        // Net total is gems granted minus gems spent. An "app_migration" purchase, or any product
        // not priced in GEMS, adds its quantity plus matching holdings; unknown products count
        // here too, since the ?. lookup yields null. A GEMS-priced hint or undo subtracts its
        // quantity plus holdings, and any other GEMS-priced product subtracts its price once.
        // Example: migration 200, non-gem pack 100 with a 20 holding, hint 30 with a 10 holding
        // and a 150-gem item give 200 + 120 - 40 - 150 = 130.
        purchaseList.forEach { purchase ->
            val totalTokenQuantity =
                purchaseHoldingList.filter { it.purchaseToken == purchase.purchaseToken }
                    .sumOf { it.quantity }
            val purchaseQuantity = when {
                (purchase.productId == "app_migration") -> {
                    purchase.quantity
                }

                (productMap[purchase.productId]?.currency == IAMCurrency.GEMS) -> {
                    val product = productMap[purchase.productId]!!
                    val spentQuantity =
                        if (product.productType == IAMProductType.HINT || product.productType == IAMProductType.UNDO) {
                            purchase.quantity + totalTokenQuantity
                        } else {
                            product.price
                        }
                    totalNetGems -= spentQuantity
                    // Skips the addition at the end of the loop body, so a spend is never offset
                    // by its holding quantity.
                    return@forEach
                }

                else -> {
                    purchase.quantity
                }
            }

            // Reached only by the grant branches.
            totalNetGems += (purchaseQuantity + totalTokenQuantity)
        }

        var currentCleanupTime = currentTimeInEpoch
        val purchaseToCleanupList = arrayListOf<IAMPurchase>()
        val purchaseHoldingUidCleanupList = arrayListOf<String>()
        // Refunds every owned undo at its price (tCount plus one per pending holding), then keeps
        // the largest count that still leaves at least 10 gems. Example: total -30, tCount 5, one
        // holding, price 10 gives +60, so the total is 30. Then extra = (30 - 10) / 10 = 2, the
        // total drops to 10, and the purchase becomes quantity 20, tCount 2. If the refund leaves
        // 10 or less, as with -100 + 30 = -70, the undo count becomes zero.
        if (totalNetGems < 0) {
            //foremost attempt is to reduce hint and undo count,
            //because they are least priority purchases compared to other purchases
            val productMapSubList = productMap.values
            // firstOrNull takes one undo product in map order, and find takes the first purchase
            // of it, so at most one undo purchase is rewritten.
            val undoProduct =
                productMapSubList.firstOrNull { it.productType == IAMProductType.UNDO }
            if (undoProduct != null) {
                val undoPurchase =
                    purchaseList.find { it.productId == undoProduct.productId }
                if (undoPurchase != null) {
                    val undoPurchaseHoldingList =
                        purchaseHoldingList.filter { it.purchaseToken == undoPurchase.purchaseToken }
                    val undoTotalCount = undoPurchase.tCount + undoPurchaseHoldingList.size
                    if (undoTotalCount > 0) {
                        totalNetGems += (undoTotalCount * undoProduct.price)
                        val extraUndoCount = if (totalNetGems > 10L) {
                            ((totalNetGems - 10) / undoProduct.price).toInt()
                        } else {
                            0
                        }
                        totalNetGems -= (extraUndoCount * undoProduct.price)
                        undoPurchase.quantity = (extraUndoCount * undoProduct.price)
                        undoPurchase.tCount = extraUndoCount
                        undoPurchase.lastModificationTime = currentCleanupTime
                        undoPurchase.upSyncPending = true
                        undoPurchase.sdkVersion = 17
                        undoPurchase.appVersion =
                            SelriVioIAMSDK.getInstance()!!.clientCallback.appVersion()
                        purchaseToCleanupList.add(undoPurchase)
                        // These holdings are marked as up-synced in the transaction below, because
                        // their counts went into the recomputed tCount.
                        purchaseHoldingUidCleanupList.addAll(undoPurchaseHoldingList.map { it.holdingUid })
                        currentCleanupTime += 10
                    }
                }
            }
        }

        // Runs only if the undo step left the total negative. It uses the same refund-and-keep
        // arithmetic with the hint price.
        if (totalNetGems < 0) {
            val productMapSubList = productMap.values
            val hintProduct =
                productMapSubList.firstOrNull { it.productType == IAMProductType.HINT }
            if (hintProduct != null) {
                val hintPurchase =
                    purchaseList.find { it.productId == hintProduct.productId }
                if (hintPurchase != null) {
                    val hintPurchaseHoldingList =
                        purchaseHoldingList.filter { it.purchaseToken == hintPurchase.purchaseToken }
                    val hintTotalCount = hintPurchase.tCount + hintPurchaseHoldingList.size
                    if (hintTotalCount > 0) {
                        totalNetGems += (hintTotalCount * hintProduct.price)
                        val extraHintCount = if (totalNetGems > 10L) {
                            ((totalNetGems - 10) / hintProduct.price).toInt()
                        } else {
                            0
                        }
                        totalNetGems -= (extraHintCount * hintProduct.price)
                        hintPurchase.quantity = (extraHintCount * hintProduct.price)
                        hintPurchase.tCount = extraHintCount
                        hintPurchase.lastModificationTime = currentCleanupTime
                        hintPurchase.upSyncPending = true
                        hintPurchase.sdkVersion = 17
                        hintPurchase.appVersion =
                            SelriVioIAMSDK.getInstance()!!.clientCallback.appVersion()
                        purchaseToCleanupList.add(hintPurchase)
                        purchaseHoldingUidCleanupList.addAll(hintPurchaseHoldingList.map { it.holdingUid })
                        currentCleanupTime += 10
                    }
                }
            }
        }

        //cancel one-time gem packs, biggest first, while the balance is still negative
        if (totalNetGems < 0) {
            // Candidates are one-time products priced in GEMS, sorted by price descending. Each
            // was subtracted at its price in the total, so cancelling one credits that price back.
            // Example: packs of 500 and 100 with a total of -50: the 500 pack is cancelled, the
            // total becomes 450, and the 100 pack is then left alone.
            val productMapSubList = productMap.filter { entry ->
                entry.value.currency == IAMCurrency.GEMS && entry.value.isOneTimeProduct
            }.values.sortedByDescending { it.price }
            val bigPackIdSubList = productMapSubList.map { it.productId }
            val bigPackPurchaseList =
                purchaseList.filter { bigPackIdSubList.contains(it.productId) }
            // associateBy keeps the last purchase per productId, so at most one purchase per pack
            // product is cancelled.
            val bigPackPurchaseMap = bigPackPurchaseList.associateBy { it.productId }
            for (product in productMapSubList) {
                if (totalNetGems < 0) {
                    val purchase = bigPackPurchaseMap[product.productId]
                    if (purchase != null) {
                        totalNetGems += product.price
                        purchase.upSyncPending = true
                        purchase.purchaseState = IAMPurchaseState.ADMIN_CANCELLED
                        purchase.lastModificationTime = currentCleanupTime
                        purchase.sdkVersion = 17
                        purchase.appVersion =
                            SelriVioIAMSDK.getInstance()!!.clientCallback.appVersion()
                        purchaseToCleanupList.add(purchase)
                        currentCleanupTime += 10
                    }
                }
            }
        }

        // Sent whenever the live balance was negative, whatever the steps above achieved. The
        // wallet's gem entry is then overwritten with totalNetGems, even if that is still
        // negative.
        IAMGoogleAnalytics.sendCustomEvent(
            "IAM_CleanUp_NegWallet_Required",
            "IAM_CleanUp",
            "IAM_CleanUp",
            "IAM_CleanUp_NegWallet_Required"
        )
        // An active wallet must exist; !! throws before any transaction starts otherwise.
        val userWallet = IAMUserWalletDao.getActiveUserWallet()!!
        // The wallet keys its quantities by the product type id as a string.
        userWallet.productQuantities[IAMProductType.GEMS.id().toString()] = totalNetGems
        userWallet.upSyncPending = true
        userWallet.sdkVersion = 17
        userWallet.appVersion = SelriVioIAMSDK.getInstance()!!.clientCallback.appVersion()
        // Entry uids are read before the transaction and marked done inside it, together with the
        // overwrite.
        val upSyncPendingEntries = IAMUserWalletDao.getUpSyncPendingWalletPendingEntries()
        val upSyncPendingEntryUids = upSyncPendingEntries.map { it.entryUid }
        val db = IAMSDKDatabase.getInstance().writableDatabase!!
        // All writes share one transaction. The && chain stops at the first DAO call that returns
        // false, and then setTransactionSuccessful is skipped. endTransaction in finally then
        // rolls back every write, including when an exception is thrown.
        db.beginTransaction()
        val isDBUpdateSuccess = try {
            var isSuccess: Boolean
            IAMUserWalletDao.run {
                isSuccess = insertOrUpdateWallet(userWallet, db)
                        && markUpSyncDoneOnWalletPendingEntries(upSyncPendingEntryUids, db)
                // Empty lists skip their write, leaving isSuccess as the wallet steps set it.
                if (purchaseToCleanupList.isNotEmpty()) {
                    isSuccess = isSuccess &&
                            IAMPurchaseDao.insertAllPurchases(purchaseToCleanupList, db)
                }

                if (purchaseHoldingUidCleanupList.isNotEmpty()) {
                    isSuccess = isSuccess &&
                            IAMPurchaseDao.markUpSyncDoneOnPurchaseHoldings(
                                purchaseHoldingUidCleanupList,
                                db
                            )
                }
            }

            if (isSuccess) {
                db.setTransactionSuccessful()
            }
            isSuccess
        } finally {
            db.endTransaction()
        }

        // On failure the flag stays set and no failure event is sent, so the next
        // checkAndRunCleanupIfRequired repeats the whole repair from fresh database reads.
        if (isDBUpdateSuccess) {
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_CleanUp_NegWallet_Success",
                "IAM_CleanUp",
                "IAM_CleanUp",
                "IAM_CleanUp_NegWallet_Success"

            )
            // On success the local-wallet preference is stored and both balances are logged
            // remotely: availableGems before, totalNetGems after. userId()!! must be non-null.
            // Only then is the flag cleared and the chain continued.
            val appContext = SelriVioIAMSDK.getInstance()!!.appContext
            IAMPrefDao.saveBooleanValue(
                appContext, "prefer_local_wallet_over_remote_wallet",
                true
            )
            IAMFirebaseRemoteDB.logNegativeWalletCleanupResult(
                SelriVioIAMSDK.getInstance()!!.userId()!!,
                availableGems,
                totalNetGems
            )
            IAMPrefDao.saveBooleanValue(appContext, "is_negative_wallet_cleanup_required", false)
            checkAndRunCleanupIfRequired(true)
        }
    }

    /**
     * Takes a purchase list and product map from the caller and repeats the net total and the undo
     * and hint steps of the negative wallet cleanup, without cancelling gem packs. isMigration
     * forces the wallet write even when the live balance is not negative.
     */
    internal fun doWalletCleanupAfterPurchaseCleanup(
        purchaseList: List<IAMPurchase>,
        productMap: Map<String, IAMProduct>,
        isMigration:Boolean
    ) {
        IAMGoogleAnalytics.sendCustomEvent(
            "IAM_CleanUp_Wallet_Started",
            "IAM_CleanUp",
            "IAM_CleanUp",
            "IAM_CleanUp_Wallet_Started"
        )

        // With an empty list there is nothing to total, so the else branch just clears the flag
        // and continues the chain.
        if (purchaseList.isNotEmpty()) {
            // Base timestamp for rewritten purchases, bumped by 10 after the undo rewrite.
            var currentCleanupTime =
                SelriVioIAMSDK.getInstance()!!.clientCallback.savedServerTime()
            val purchaseHoldingList = IAMPurchaseDao.getUpSyncPendingPurchaseHoldingList()
            var totalNetGems = 0L
            purchaseList.forEach { purchase ->
                val totalTokenQuantity =
                    purchaseHoldingList.filter { it.purchaseToken == purchase.purchaseToken }
                        .sumOf { it.quantity }
                val purchaseQuantity = when {
                    (purchase.productId == "app_migration") -> {
                        purchase.quantity
                    }

                    (productMap[purchase.productId]?.currency == IAMCurrency.GEMS) -> {
                        val product = productMap[purchase.productId]!!
                        val spentQuantity =
                            if (product.productType == IAMProductType.HINT || product.productType == IAMProductType.UNDO) {
                                purchase.quantity + totalTokenQuantity
                            } else {
                                product.price
                            }
                        totalNetGems -= spentQuantity
                        return@forEach
                    }

                    else -> {
                        purchase.quantity
                    }
                }

                totalNetGems += (purchaseQuantity + totalTokenQuantity)
            }

            val purchaseHoldingUidCleanupList = arrayListOf<String>()
            val purchaseToCleanupList = arrayListOf<IAMPurchase>()
            // Same undo refund-and-keep arithmetic as in doNegativeWalletCleanup: refund all, then
            // keep as many as leave at least 10 gems when the total exceeds 10.
            if (totalNetGems < 0L) {
                //foremost attempt is to reduce hint and undo count,
                //because they are least priority purchases compared to other purchases
                val productMapSubList = productMap.values
                val undoProduct =
                    productMapSubList.firstOrNull { it.productType == IAMProductType.UNDO }
                if (undoProduct != null) {
                    val undoPurchase =
                        purchaseList.find { it.productId == undoProduct.productId }
                    if (undoPurchase != null) {
                        val undoPurchaseHoldingList =
                            purchaseHoldingList.filter { it.purchaseToken == undoPurchase.purchaseToken }
                        val undoTotalCount = undoPurchase.tCount + undoPurchaseHoldingList.size
                        if (undoTotalCount > 0) {
                            totalNetGems += (undoTotalCount * undoProduct.price)
                            val extraUndoCount = if (totalNetGems > 10L) {
                                ((totalNetGems - 10) / undoProduct.price).toInt()
                            } else {
                                0
                            }
                            totalNetGems -= (extraUndoCount * undoProduct.price)
                            undoPurchase.quantity = (extraUndoCount * undoProduct.price)
                            undoPurchase.tCount = extraUndoCount
                            undoPurchase.lastModificationTime = currentCleanupTime
                            undoPurchase.upSyncPending = true
                            undoPurchase.sdkVersion = 17
                            undoPurchase.appVersion =
                                SelriVioIAMSDK.getInstance()!!.clientCallback.appVersion()
                            purchaseToCleanupList.add(undoPurchase)
                            purchaseHoldingUidCleanupList.addAll(undoPurchaseHoldingList.map { it.holdingUid })
                            currentCleanupTime += 10
                        }
                    }
                }
            }

            // Hint step runs only while the total is still negative after the undo step.
            if (totalNetGems < 0L) {
                //foremost attempt is to reduce hint and undo count,
                //because they are least priority purchases compared to other purchases
                val productMapSubList = productMap.values
                val hintProduct =
                    productMapSubList.firstOrNull { it.productType == IAMProductType.HINT }
                if (hintProduct != null) {
                    val hintPurchase =
                        purchaseList.find { it.productId == hintProduct.productId }
                    if (hintPurchase != null) {
                        val hintPurchaseHoldingList =
                            purchaseHoldingList.filter { it.purchaseToken == hintPurchase.purchaseToken }
                        val hintTotalCount = hintPurchase.tCount + hintPurchaseHoldingList.size
                        if (hintTotalCount > 0) {
                            totalNetGems += (hintTotalCount * hintProduct.price)
                            val extraHintCount = if (totalNetGems > 10L) {
                                ((totalNetGems - 10) / hintProduct.price).toInt()
                            } else {
                                0
                            }
                            totalNetGems -= (extraHintCount * hintProduct.price)
                            hintPurchase.quantity = (extraHintCount * hintProduct.price)
                            hintPurchase.tCount = extraHintCount
                            hintPurchase.lastModificationTime = currentCleanupTime
                            hintPurchase.upSyncPending = true
                            hintPurchase.sdkVersion = 17
                            hintPurchase.appVersion =
                                SelriVioIAMSDK.getInstance()!!.clientCallback.appVersion()
                            purchaseToCleanupList.add(hintPurchase)
                            purchaseHoldingUidCleanupList.addAll(hintPurchaseHoldingList.map { it.holdingUid })
                        }
                    }
                }
            }

            // Starts true, so that when no write is needed the flag is still cleared below.
            var isWalletCleanupSuccess = true
            val availableGems = SelriVioIAMSDK.getInstance()!!.getAvailableGems()
            // The wallet and the changed purchases are written only when the live balance is
            // negative or isMigration is set. Otherwise the purchase objects are changed in memory
            // above but nothing is persisted.
            if ((availableGems < 0) || (isMigration)) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_CleanUp_Wallet_Required",
                    "IAM_CleanUp",
                    "IAM_CleanUp",
                    "IAM_CleanUp_Wallet_Required"
                )

                // An active wallet is required here too, and its gem entry is replaced by
                // totalNetGems.
                val userWallet = IAMUserWalletDao.getActiveUserWallet()!!
                userWallet.productQuantities[IAMProductType.GEMS.id().toString()] = totalNetGems
                userWallet.upSyncPending = true
                userWallet.sdkVersion = 17
                userWallet.appVersion = SelriVioIAMSDK.getInstance()!!.clientCallback.appVersion()
                val upSyncPendingEntries = IAMUserWalletDao.getUpSyncPendingWalletPendingEntries()
                val upSyncPendingEntryUids = upSyncPendingEntries.map { it.entryUid }
                val db = IAMSDKDatabase.getInstance().writableDatabase!!
                db.beginTransaction()
                // Same all-or-nothing transaction as in doNegativeWalletCleanup: any false result
                // or exception rolls back the wallet, purchase and holding writes together.
                isWalletCleanupSuccess = try {
                    var isSuccess: Boolean
                    IAMUserWalletDao.run {
                        isSuccess = insertOrUpdateWallet(userWallet, db)
                                && markUpSyncDoneOnWalletPendingEntries(upSyncPendingEntryUids, db)
                        if (purchaseToCleanupList.isNotEmpty()) {
                            isSuccess = isSuccess &&
                                    IAMPurchaseDao.insertAllPurchases(purchaseToCleanupList, db)
                        }
                        if (purchaseHoldingUidCleanupList.isNotEmpty()) {
                            isSuccess = isSuccess &&
                                    IAMPurchaseDao.markUpSyncDoneOnPurchaseHoldings(
                                        purchaseHoldingUidCleanupList,
                                        db
                                    )
                        }
                    }

                    if (isSuccess) {
                        db.setTransactionSuccessful()
                    }
                    isSuccess
                } finally {
                    db.endTransaction()
                }

                if (isWalletCleanupSuccess) {
                    // Only a successful write stores the local-wallet preference and logs the
                    // before and after balances remotely.
                    val appContext = SelriVioIAMSDK.getInstance()!!.appContext
                    IAMPrefDao.saveBooleanValue(
                        appContext, "prefer_local_wallet_over_remote_wallet",
                        true
                    )

                    IAMFirebaseRemoteDB.logCleanupResult(
                        SelriVioIAMSDK.getInstance()!!.userId()!!,
                        availableGems,
                        totalNetGems
                    )
                }
            }

            // Success, including the no-write case, clears the flag and moves the chain on.
            // Failure keeps the flag set and logs an exception, so a later
            // checkAndRunCleanupIfRequired starts this cleanup again.
            if (isWalletCleanupSuccess) {
                val appContext = SelriVioIAMSDK.getInstance()!!.appContext
                IAMPrefDao.saveBooleanValue(
                    appContext, "is_purchase_inconsistency_data_cleanup_required",
                    false
                )
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_CleanUp_Wallet_Success",
                    "IAM_CleanUp",
                    "IAM_CleanUp",
                    "IAM_CleanUp_Wallet_Success"
                )

                checkAndRunCleanupIfRequired(true)
            } else {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_CleanUp_Wallet_Failed",
                    "IAM_CleanUp",
                    "IAM_CleanUp",
                    "IAM_CleanUp_Wallet_Failed"
                )
                IAMLoggingHelper
                    .logException(IAMDataCleanupService::class.java.simpleName, Exception("Wallet cleanup failed"))
            }
        } else {
            val appContext = SelriVioIAMSDK.getInstance()!!.appContext
            IAMPrefDao.saveBooleanValue(appContext, "is_purchase_inconsistency_data_cleanup_required", false)
            checkAndRunCleanupIfRequired(true)
        }
    }
}
