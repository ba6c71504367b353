/*
 * Runs in-app purchase requests one at a time against a local SQLite store and a gems wallet.
 * initiatePurchase stores the request and callback in shared fields, then routes by product type
 * and currency. The routes are a one-time gems purchase, a repeatable gems debit or credit, a
 * reward ad, or a real-money purchase through the Google service. The local routes wrap wallet
 * changes and purchase inserts in one database transaction that commits only when every step
 * succeeds, then report through onPurchaseRequestFinished or onPurchaseRequestFailed. Those
 * handlers change state only when the given id matches the current request: they send an analytics
 * event, clear the request and post work to the main thread scope. addGemsOnAppMigration is a
 * separate entry that credits gems carried over from an older currency, guarded by preference
 * flags.
 */
package com.selrivio.inappmarket.data.service

import android.database.sqlite.SQLiteDatabase
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMOneTransactionRecurringPurchaseHolding
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequest
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestCallback
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestError
import com.selrivio.inappmarket.data.entity.IAMPurchaseState
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMDateUtils
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * Singleton holding at most one in-flight request; a new initiatePurchase overwrites whatever
 * request was stored before.
 */
internal object IAMProductPurchaseService {
    /**
     * Used both as the product id and as the holding's token for the migration purchase, so
     * repeated migration calls find and reuse the same purchase row.
     */
    const val APP_MIGRATION_PRODUCT_ID = "app_migration"

    /**
     * Every handler below reads this with !!, so initiatePurchase must set it before any of them
     * run. A matching finish or failure report sets it to null, and after that a second report for
     * the same id no longer matches.
     */
    internal var currentPurchaseRequest: IAMPurchaseRequest? = null
    /**
     * The finish and fail handlers do not reset this. It is nullable, yet initiateWatchAdRequest
     * dereferences it with !!, so ad-based products throw without a callback.
     */
    internal var currentPurchaseRequestCallback: IAMPurchaseRequestCallback? = null
    /**
     * Resolved once, when this object is first touched, so SelriVioIAMSDK.instance must exist by
     * then or the !! throws.
     */
    private val iamGoogleService = SelriVioIAMSDK.instance!!.iamGoogleService()

    private fun initiateGemsCurrencyProductPurchaseRequest(requestId: String) {
        // An owned product is rejected before any wallet change, so a one-time gems product cannot
        // be bought twice.
        val purchase: IAMPurchase? =
            IAMPurchaseDao.getOneTimePurchaseByProductId(currentPurchaseRequest!!.product.productId)
        if (purchase != null) {
            onPurchaseRequestFailed(requestId, IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED)
            return
        }
        val userWallet = SelriVioIAMSDK.instance!!.userWallet
        val db = IAMSDKDatabase.instance.writableDatabase!!
        var success: Boolean
        var updated = false
        // The gems debit and the purchase insert share one transaction. endTransaction without
        // setTransactionSuccessful rolls both back, so a failed insert also restores the wallet.
        db.beginTransaction()
        try {
            // A false result here skips the insert and is reported below as INSUFFICIENT_BALANCE.
            success = IAMHelperService.consumeProductQuantityFromWallet(
                userWallet,
                currentPurchaseRequest!!.product.price,
                IAMProductType.GEMS,
                db
            )
            if (success) {
                // Ids take the form p_<type id>_<random UUID>; the same value fills both the first
                // and third constructor fields here.
                val newTransactionId: String = "p_" +
                        currentPurchaseRequest!!.product.productType.id() +
                        "_" + UUID.randomUUID()
                val newPurchase: IAMPurchase = IAMPurchase(
                    newTransactionId,
                    currentPurchaseRequest!!.product.productId,
                    newTransactionId,
                    0,
                    0,
                    0,
                    IAMPurchaseState.ACKNOWLEDGED,
                    SelriVioIAMSDK.instance!!.clientCallback.savedServerTime(),
                    0,
                    17,
                    SelriVioIAMSDK.instance!!.clientCallback.appVersion()
                )
                // Flags the row as pending up-sync; the sync at the end of the method starts only
                // after the row is committed.
                newPurchase.upSyncPending = true
                updated = IAMPurchaseDao.insertAllPurchases(listOf(newPurchase), db)
            }
            if (success && updated) {
                db.setTransactionSuccessful()
            }
        } finally {
            db.endTransaction()
        }
        // The checks run in this order, so a failed debit reports INSUFFICIENT_BALANCE even though
        // updated is also false then.
        if (!success) {
            onPurchaseRequestFailed(requestId, IAMPurchaseRequestError.INSUFFICIENT_BALANCE)
            return
        }
        if (!updated) {
            onPurchaseRequestFailed(
                requestId,
                IAMPurchaseRequestError.UNKNOWN_ERROR
            )
            return
        }
        // Finish is reported before the sync starts, and the sync runs after every successful gems
        // purchase of this kind.
        onPurchaseRequestFinished(requestId)
        SelriVioIAMSDK.instance!!.syncUserWalletAndPurchases(false)
    }

    /**
     * Only forwards to the Google service. The closure is given requestId so a later outcome names
     * this request, and the finish and fail handlers ignore ids that no longer match the current
     * request.
     */
    private fun initiateRealMoneyProductPurchaseRequest(requestId: String) {
        iamGoogleService.processProductPurchaseRequest(
            currentPurchaseRequest!!.product.productId,
            IAMProductPurchaseServiceInitiateRealMoneyProductPurchaseRequestClosure(requestId)
        )
    }

    /**
     * Handles products that can be bought or claimed repeatedly, with each success adding a
     * holding row. Gems-priced products such as HINT and UNDO spend gems, while rewards credit
     * them.
     */
    internal fun initiateSingleTransactionRecurringPurchaseRequest(requestId: String) {
        // Only DAILY_REWARD and LOGIN_REWARD are guarded here, before any database work; other
        // reward types pass straight through.
        if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS) {
            if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_REWARD) {
                if (IAMHelperService.isDailyRewardClaimed()) {
                    onPurchaseRequestFailed(
                        requestId,
                        IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED
                    )
                    return
                }
            } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.LOGIN_REWARD) {
                if (IAMPrefDao.getBooleanValue(
                        SelriVioIAMSDK.instance!!.appContext,
                        "login_reward_claimed"
                    )
                ) {
                    onPurchaseRequestFailed(
                        requestId,
                        IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED
                    )
                    return
                }
            }
        }
        // An existing purchase row is reused, so repeated claims keep one purchase row and only
        // add holdings.
        var purchase = IAMPurchaseDao.getOneTimePurchaseByProductId(currentPurchaseRequest!!.product.productId)
        val userWallet = SelriVioIAMSDK.instance!!.userWallet
        // Gems-priced products spend their price, and any other currency credits quantity plus
        // extraQuantity. Example: quantity 50 and extraQuantity 10 add 60 gems, while a gems
        // product priced 20 removes 20.
        val quantity =
            if (currentPurchaseRequest!!.product.currency == IAMCurrency.GEMS) {
                currentPurchaseRequest!!.product.price
            } else {
                currentPurchaseRequest!!.product.quantity +
                        currentPurchaseRequest!!.product.extraQuantity
            }
        val db = IAMSDKDatabase.instance.writableDatabase!!
        var success: Boolean
        var updated = false
        db.beginTransaction()
        try {
            // Both branches touch GEMS only, and whichever runs, a false result is reported as
            // WALLET_UPDATE_ERROR.
            success =
                if (currentPurchaseRequest!!.product.currency == IAMCurrency.GEMS) {
                    IAMHelperService.consumeProductQuantityFromWallet(
                        userWallet, quantity,
                        IAMProductType.GEMS, db
                    )
                } else {
                    IAMHelperService.addProductQuantityToWallet(
                        quantity,
                        IAMProductType.GEMS, db
                    )
                }
            if (success) {
                // For a new row the product id fills the third field instead of the transaction
                // id, unlike the one-time gems path.
                if (purchase == null) {
                    val newTransactionId: String =
                        "p_" + currentPurchaseRequest!!.product.productType.id() +
                                "_" + UUID.randomUUID()
                    purchase = IAMPurchase(
                        newTransactionId,
                        currentPurchaseRequest!!.product.productId,
                        currentPurchaseRequest!!.product.productId,
                        0,
                        0,
                        0,
                        IAMPurchaseState.ACKNOWLEDGED,
                        SelriVioIAMSDK.instance!!.clientCallback.savedServerTime(),
                        0,
                        17,
                        SelriVioIAMSDK.instance!!.clientCallback.appVersion()
                    )
                }
                // One holding is written per successful claim, recording the quantity moved and
                // linked through the purchase's purchaseToken.
                val holding = IAMOneTransactionRecurringPurchaseHolding(
                    0,
                    UUID.randomUUID().toString(),
                    SelriVioIAMSDK.instance?.userId(),
                    purchase.purchaseToken,
                    quantity,
                    1,
                    true
                )
                purchase.upSyncPending = true
                // && short-circuits, so no holding is written if the purchase insert fails. The
                // transaction then rolls back together with the wallet change.
                updated =
                    (IAMPurchaseDao.insertPurchase(purchase, db)
                            && IAMPurchaseDao.insertOneTransactionRecurringPurchaseHolding(
                        holding,
                        db
                    ))
            }
            if (success && updated) {
                db.setTransactionSuccessful()
            }
        } finally {
            db.endTransaction()
        }
        if (!success) {
            onPurchaseRequestFailed(requestId, IAMPurchaseRequestError.WALLET_UPDATE_ERROR)
            return
        }
        if (!updated) {
            onPurchaseRequestFailed(
                requestId,
                IAMPurchaseRequestError.UNKNOWN_ERROR
            )
            return
        }
        // Claim markers are written only after the transaction has committed, so a failed claim
        // leaves the reward still claimable. DAILY_REWARD and DAILY_WATCH_AD_2X_REWARD both write
        // the same daily_reward_claim_date key.
        if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS) {
            if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_REWARD ||
                currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_WATCH_AD_2X_REWARD
            ) {
                IAMPrefDao.saveLongVal(
                    SelriVioIAMSDK.instance!!.appContext,
                    "daily_reward_claim_date",
                    IAMDateUtils.currentDate().timeInMillis
                )
            } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.LOGIN_REWARD) {
                IAMPrefDao.saveBooleanValue(
                    SelriVioIAMSDK.instance!!.appContext,
                    "login_reward_claimed",
                    true
                )
            }
        }
        // Evaluated before finishing, since finishing clears the current request
        val syncRequired =
            currentPurchaseRequest!!.product.productType != IAMProductType.UNDO && currentPurchaseRequest!!.product.productType != IAMProductType.HINT
        onPurchaseRequestFinished(requestId)
        // Hint and undo purchases skip the wallet sync; every other successful claim starts one
        // after the finish is reported.
        if (syncRequired) {
            SelriVioIAMSDK.instance!!.syncUserWalletAndPurchases(false)
        }
    }

    /**
     * Nothing is written here. The ad outcome comes back through the closure bound to requestId.
     */
    private fun initiateWatchAdRequest(requestId: String) {
        currentPurchaseRequestCallback!!.showRewardAd(IAMProductPurchaseServiceInitiateWatchAdRequestClosure(requestId))
    }

    /**
     * Returns true only while all three conditions hold: the id matches, the request is flagged
     * inProcess, and the callback reports itself active. A null request or callback gives false.
     */
    internal fun isActiveRequest(requestId: String): Boolean {
        return requestId == currentPurchaseRequest?.requestId && currentPurchaseRequest?.inProcess == true && currentPurchaseRequestCallback?.isActiveRequest() == true
    }

    /**
     * Branches are tested in order and the first match picks the event, so a HINT or UNDO paid in
     * gems is logged as Hint or Undo and not as InventoryProduct. A request that matches no branch
     * sends no event. For an id that does not match, nothing is logged and the stored request is
     * kept.
     */
    internal fun onPurchaseRequestFailed(
        requestId: String,
        purchaseError: IAMPurchaseRequestError
    ) {
        if (requestId == currentPurchaseRequest?.requestId) {
            if (currentPurchaseRequest!!.product.productType == IAMProductType.HINT) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_Hint_Purchase_${purchaseError.errorLabel()}",
                    "IAM_Hint",
                    "IAM_Hint_Purchase_${purchaseError.errorLabel()}",
                    "IAM_Hint_Purchase_${purchaseError.errorLabel()}_${currentPurchaseRequest!!.source}"
                )
            } else if (currentPurchaseRequest!!.product.productType == IAMProductType.UNDO) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_Undo_Purchase_${purchaseError.errorLabel()}",
                    "IAM_Undo",
                    "IAM_Undo_Purchase_${purchaseError.errorLabel()}",
                    "IAM_Undo_Purchase_${purchaseError.errorLabel()}_${currentPurchaseRequest!!.source}"
                )
            } else if (currentPurchaseRequest!!.product.currency == IAMCurrency.WATCH_AD) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_WatchAdFailed",
                    "IAM_WatchAd",
                    "IAM_WatchAd_${purchaseError.errorLabel()}",
                    "IAM_WatchAd_${purchaseError.errorLabel()}_${currentPurchaseRequest!!.source}"
                )
            } else if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS) {
                if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_DailyRewardsPurchaseFailed",
                        "IAM_DailyRewards",
                        "IAM_DailyRewards_${purchaseError.errorLabel()}",
                        "IAM_DailyRewards_${purchaseError.errorLabel()}_${currentPurchaseRequest!!.source}"
                    )
                } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_WATCH_AD_2X_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_DailyRewardsPurchaseFailed",
                        "IAM_DailyRewards",
                        "IAM_DailyRewards_${purchaseError.errorLabel()}",
                        "IAM_DailyRewards_2X_${purchaseError.errorLabel()}_${currentPurchaseRequest!!.source}"
                    )
                } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.LOGIN_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_LoginRewardsPurchaseFailed",
                        "IAM_LoginRewards",
                        "IAM_LoginRewards_${purchaseError.errorLabel()}",
                        "IAM_LoginRewards_${purchaseError.errorLabel()}_${currentPurchaseRequest!!.source}"
                    )
                }
            } else if (currentPurchaseRequest!!.product.productType == IAMProductType.REMOVE_ADS_PRODUCT) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_RemoveAds_PurchaseFailed",
                    "IAM_RemoveAds",
                    "IAM_RemoveAds_Purchase_${purchaseError.errorLabel()}",
                    "IAM_RemoveAds_Purchase_${purchaseError.errorLabel()}_${currentPurchaseRequest!!.source}"
                )
            } else if (currentPurchaseRequest!!.product.currency == IAMCurrency.GEMS) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_InventoryProduct_PurchaseFailed",
                    "IAM_InventoryProduct",
                    "IAM_InventoryProduct_Purchase_${purchaseError.errorLabel()}_${currentPurchaseRequest!!.product.productId}",
                    "IAM_InventoryProduct_Purchase_${purchaseError.errorLabel()}_${currentPurchaseRequest!!.source}"
                )
            } else if (currentPurchaseRequest!!.product.productType == IAMProductType.GEMS) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_Gems_PurchaseFailed",
                    "IAM_Gems",
                    "IAM_Gems_Purchase_${purchaseError.errorLabel()}_${currentPurchaseRequest!!.product.productId}",
                    "IAM_Gems_Purchase_${purchaseError.errorLabel()}_${currentPurchaseRequest!!.source}"
                )
            }
            // Cleared before the block is launched, so by the time it runs there is no current
            // request and a repeat report for this id does not match.
            currentPurchaseRequest = null
            SelriVioIAMSDK.instance!!.mainThreadScope.launch(
                block = IAMProductPurchaseServiceOnPurchaseRequestFailedClosure(purchaseError)
            )
        }
        // Launched whether or not the id matched, so this block runs on every failure report.
        SelriVioIAMSDK.instance!!.mainThreadScope.launch(
            block = IAMProductPurchaseServiceOnPurchaseRequestFailedClosure2()
        )
    }

    /**
     * Uses the same branch order as the failure handler, but the last branch is a plain else, so
     * any product not matched earlier is logged as a Gems purchase.
     */
    internal fun onPurchaseRequestFinished(requestId: String) {
        if (requestId == currentPurchaseRequest?.requestId) {
            if (currentPurchaseRequest!!.product.productType == IAMProductType.HINT) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_Hint_Purchase",
                    "IAM_Hint",
                    "IAM_Hint_Purchase",
                    "IAM_Hint_Purchase_${currentPurchaseRequest!!.source}"
                )
            } else if (currentPurchaseRequest!!.product.productType == IAMProductType.UNDO) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_Undo_Purchase",
                    "IAM_Undo",
                    "IAM_Undo_Purchase",
                    "IAM_Undo_Purchase_${currentPurchaseRequest!!.source}"
                )
            } else if (currentPurchaseRequest!!.product.currency == IAMCurrency.WATCH_AD) {
                // A watched ad logs two events, collected and closed, both tagged with the same
                // source.
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_WatchAd_Collected",
                    "IAM_WatchAd",
                    "IAM_WatchAd_Collected",
                    "IAM_WatchAd_Collected_${currentPurchaseRequest!!.source}"
                )
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_WatchAd_Closed",
                    "IAM_WatchAd",
                    "IAM_WatchAd_Closed",
                    "IAM_WatchAd_Closed_${currentPurchaseRequest!!.source}"
                )
            } else if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS) {
                if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_DailyRewards_Collected",
                        "IAM_DailyRewards",
                        "IAM_DailyRewards_Collected",
                        "IAM_DailyRewards_Collected_${currentPurchaseRequest!!.source}"
                    )
                } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_WATCH_AD_2X_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_DailyRewards_Collected_2X",
                        "IAM_DailyRewards",
                        "IAM_DailyRewards_Collected_2X",
                        "IAM_DailyRewards_Collected_2X_${currentPurchaseRequest!!.source}"
                    )
                } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.LOGIN_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_LoginRewards_Collected",
                        "IAM_LoginRewards",
                        "IAM_LoginRewards_Collected",
                        "IAM_LoginRewards_Collected_${currentPurchaseRequest!!.source}"
                    )
                }
            } else if (currentPurchaseRequest!!.product.productType == IAMProductType.REMOVE_ADS_PRODUCT) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_RemoveAds_Purchase_finished",
                    "IAM_RemoveAds",
                    "IAM_RemoveAds_Purchase_finished",
                    "IAM_RemoveAds_Purchase_finished_${currentPurchaseRequest!!.source}"
                )
            } else if (currentPurchaseRequest!!.product.currency == IAMCurrency.GEMS) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_InventoryProduct_Purchase_finished",
                    "IAM_InventoryProduct",
                    "IAM_InventoryProduct_Purchase_finished_${currentPurchaseRequest!!.product.productId}",
                    "IAM_InventoryProduct_Purchase_finished_${currentPurchaseRequest!!.source}"
                )
            } else {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_Gems_Purchase_finished",
                    "IAM_Gems",
                    "IAM_Gems_Purchase_finished_${currentPurchaseRequest!!.product.productId}",
                    "IAM_Gems_Purchase_finished_${currentPurchaseRequest!!.source}"
                )
            }
            // Cleared before the main-thread block launches, so a duplicate finish for the same id
            // falls through to the unconditional block only.
            currentPurchaseRequest = null
            SelriVioIAMSDK.instance!!.mainThreadScope.launch(
                block = IAMProductPurchaseServiceOnPurchaseRequestFinishedClosure()
            )
        }
        // Launched on every finish report, matching or not.
        SelriVioIAMSDK.instance!!.mainThreadScope.launch(
            block = IAMProductPurchaseServiceOnPurchaseRequestFinishedClosure2()
        )
    }

    internal fun addGemsOnAppMigration(amount: Long): Boolean {
        // Sent on every call before any check, including zero amounts and calls made after the
        // migration has already finished.
        IAMGoogleAnalytics.sendCustomEvent(
            "IAM_GemsOnMigration_Done",
            "IAM_GemsOnMigration",
            "IAM_Gems",
            "IAM_GemsOnMigration_Done_${amount}"
        )
        val appContext = SelriVioIAMSDK.instance!!.appContext
        // Example: an amount of 0 or less only sets old_currency_migration_done and returns true,
        // without touching the database.
        if (amount <= 0) {
            IAMPrefDao.saveBooleanValue(
                appContext,
                "old_currency_migration_done",
                true
            )
            return true
        }
        // Once this flag is set, later calls skip all writes and return true.
        var done = IAMPrefDao.getBooleanValue(
            appContext,
            "old_currency_migration_done"
        )
        if (!done) {
            val db: SQLiteDatabase = IAMSDKDatabase.instance.writableDatabase!!
            db.beginTransaction()
            try {
                var purchase: IAMPurchase?
                val purchaseId = "p_migration_" + UUID.randomUUID()
                purchase =
                    IAMPurchaseDao.getOneTimePurchaseByProductId(APP_MIGRATION_PRODUCT_ID)
                // A migration purchase left from an earlier call is reused; otherwise a new one is
                // built with a fresh p_migration_ id.
                if (purchase == null) {
                    purchase = IAMPurchase(
                        purchaseId,
                        APP_MIGRATION_PRODUCT_ID,
                        APP_MIGRATION_PRODUCT_ID,
                        0,
                        0,
                        0,
                        IAMPurchaseState.ACKNOWLEDGED,
                        SelriVioIAMSDK.instance!!.clientCallback.savedServerTime(),
                        0,
                        17,
                        SelriVioIAMSDK.instance!!.clientCallback.appVersion()
                    )
                }
                purchase.upSyncPending = true
                var updated = IAMPurchaseDao.insertPurchase(purchase, db)
                // The holding records the full amount whether or not the wallet is credited below.
                val oldCurrencyHolding = IAMOneTransactionRecurringPurchaseHolding(
                    0,
                    UUID.randomUUID().toString(),
                    SelriVioIAMSDK.instance?.userId(),
                    APP_MIGRATION_PRODUCT_ID,
                    amount,
                    1,
                    true
                )
                updated = (updated && IAMPurchaseDao.insertOneTransactionRecurringPurchaseHolding(
                    oldCurrencyHolding,
                    db
                ))

                if (!IAMPrefDao.getBooleanValue(
                        appContext,
                        "app_update_done"
                    )
                ) {
                    // App data has not been migrated yet, so credit the amount to the wallet.
                    updated = (updated && IAMHelperService.addProductQuantityToWallet(
                        amount, IAMProductType.GEMS, db
                    ))
                }
                // Both flags are written only when every step has succeeded, and they are saved
                // before endTransaction commits. After a failure the flags stay unset, the
                // transaction rolls back and the method returns false, so a later call tries
                // again. Example: amount 500 with app_update_done unset adds 500 gems; with it
                // already set, only the purchase and holding are written.
                if (updated) {
                    db.setTransactionSuccessful()
                    IAMPrefDao.saveBooleanValue(
                        SelriVioIAMSDK.instance!!.appContext,
                        "app_update_done",
                        true
                    )
                    IAMPrefDao.saveBooleanValue(
                        appContext,
                        "old_currency_migration_done",
                        true
                    )
                    done = true
                }
            } finally {
                db.endTransaction()
            }
        }
        return done
    }

    /**
     * The request and callback are stored first because every route reads them from the shared
     * fields. Product type is tested before currency, so HINT and UNDO accept only gems.
     */
    internal fun initiatePurchase(purchaseRequest: IAMPurchaseRequest, purchaseRequestCallback: IAMPurchaseRequestCallback?) {
        currentPurchaseRequest = purchaseRequest
        currentPurchaseRequestCallback = purchaseRequestCallback
        if (purchaseRequest.product.productType == IAMProductType.HINT ||
            purchaseRequest.product.productType == IAMProductType.UNDO
        ) {
            if (purchaseRequest.product.currency == IAMCurrency.GEMS) {
                initiateSingleTransactionRecurringPurchaseRequest(purchaseRequest.requestId)
            } else {
                onPurchaseRequestFailed(
                    purchaseRequest.requestId,
                    IAMPurchaseRequestError.UNSUPPORTED_CURRENCY
                )
            }
        } else if (purchaseRequest.product.currency == IAMCurrency.REWARDS) {
            // A DAILY_WATCH_AD_2X_REWARD fails before the ad is shown when isDailyRewardClaimed is
            // true; other reward types go straight to the recurring path, which applies its own
            // claim checks.
            if (purchaseRequest.product.rewardType == IAMRewardType.DAILY_WATCH_AD_2X_REWARD) {
                if (IAMHelperService.isDailyRewardClaimed()) {
                    onPurchaseRequestFailed(
                        purchaseRequest.requestId,
                        IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED
                    )
                } else {
                    initiateWatchAdRequest(purchaseRequest.requestId)
                }
            } else {
                initiateSingleTransactionRecurringPurchaseRequest(purchaseRequest.requestId)
            }
        } else if (purchaseRequest.product.currency == IAMCurrency.WATCH_AD) {
            initiateWatchAdRequest(purchaseRequest.requestId)
        } else if (purchaseRequest.product.currency == IAMCurrency.REAL_MONEY) {
            initiateRealMoneyProductPurchaseRequest(purchaseRequest.requestId)
        } else if (purchaseRequest.product.currency == IAMCurrency.GEMS) {
            initiateGemsCurrencyProductPurchaseRequest(purchaseRequest.requestId)
        } else {
            // Any currency outside REWARDS, WATCH_AD, REAL_MONEY and GEMS fails here and never
            // touches the wallet or database.
            onPurchaseRequestFailed(
                purchaseRequest.requestId,
                IAMPurchaseRequestError.UNSUPPORTED_CURRENCY
            )
        }
    }


}
