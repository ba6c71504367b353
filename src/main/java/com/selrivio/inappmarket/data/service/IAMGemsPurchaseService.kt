/*
 * Routes one in-app product purchase request to one of three flows, chosen by the product's
 * currency: real-money billing through the Google service, a rewarded ad, or a reward transaction
 * recorded locally. The request and its client callback sit in two shared fields; every flow ends
 * in onPurchaseRequestFailed or onPurchaseRequestFinished. Those two handlers log an analytics
 * event for the product kind, clear both fields and post a data refresh. Billing and ad callbacks
 * carry the request id, so results for a request that is no longer current do not touch the
 * current one. Reward claims become transactions whose order id is derived from product id and
 * quantity, with a pref flag or date marking the claim before syncing, and a separate one-time
 * grant records migrated gems.
 */
package com.selrivio.inappmarket.data.service

import android.app.Activity
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMGemsPurchaseRequest
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.data.entity.IAMTransaction
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestCallback
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestError
import com.selrivio.inappmarket.data.entity.IAMTransactionState
import com.selrivio.inappmarket.data.entity.IAMTransactionType
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMTransactionDao
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMDateUtils
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Holds at most one request at a time; initiatePurchase overwrites both fields without checking
 * whether a previous request is still in process.
 */
object IAMGemsPurchaseService {
    /**
     * Product id of the migration grant; addGemsOnAppMigration looks it up so that only one such
     * transaction is written.
     */
    const val APP_MIGRATION_PRODUCT_ID = "app_migration"
    /**
     * Set by initiatePurchase and nulled synchronously by both outcome handlers, so a later
     * callback carrying the same id no longer matches.
     */
    internal var currentPurchaseRequest: IAMGemsPurchaseRequest? = null
    /**
     * Cleared by the outcome handlers only inside a main-thread coroutine, after the client has
     * been notified.
     */
    internal var currentPurchaseRequestCallback: IAMTransactionRequestCallback? = null
    /**
     * Resolved when the object is first used, so SelriVioIAMSDK.instance must already exist or the
     * !! throws.
     */
    private val iamGoogleService = SelriVioIAMSDK.instance!!.iamGoogleService()

    //region RealMoney Product Purchase
    private fun initiateRealMoneyProductPurchaseRequest(requestId: String) {
        // Passes only the product id; every billing outcome is routed back to the shared handlers,
        // keyed by the requestId captured here.
        iamGoogleService.processProductPurchaseRequest(
            currentPurchaseRequest!!.product.productId,
            object : IAMGoogleService.ProductPurchaseRequestCallback {

                override fun purchaseRequestFailed(error: IAMTransactionRequestError) {
                    onPurchaseRequestFailed(requestId, error)
                }

                override fun purchaseRequestFinished() {
                    onPurchaseRequestFinished(requestId)
                }

                override fun requestingActivity(): Activity? {
                    // Reads the callback with !!, so this throws if the request has already been
                    // finished or failed and the callback cleared.
                    return currentPurchaseRequestCallback!!.requestingActivity()
                }

                // Lets the billing service ask whether this request is still current, still in
                // process and still accepted by the client.
                override fun isPurchaseRequestActive(): Boolean =
                    isActiveRequest(requestId)
            }
        )
    }
    //endregion

    //region Recurring single transaction Purchase
    internal fun initiateSingleTransactionRecurringPurchaseRequest(requestId: String) {
        // Daily and login rewards can be claimed only once, so this is checked before anything is
        // recorded: daily rewards through isDailyRewardClaimed, login rewards through the pref
        // flag.
        if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS
            && (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_REWARD
                    || currentPurchaseRequest!!.product.rewardType == IAMRewardType.LOGIN_REWARD)
        ) {
            val pass = if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_REWARD) {
                !IAMHelperService.isDailyRewardClaimed()
            } else {
                !IAMPrefDao.getBooleanValue(SelriVioIAMSDK.instance!!.appContext, "login_reward_claimed")
            }
            // An existing claim fails with PRODUCT_ALREADY_PURCHASED, and no transaction is
            // written.
            if (!pass) {
                onPurchaseRequestFailed(
                    requestId,
                    IAMTransactionRequestError.PRODUCT_ALREADY_PURCHASED
                )
                return
            }
        }
        // Example: quantity 50 and extraQuantity 10 give 60 units for this claim.
        val quantity =
            currentPurchaseRequest!!.product.quantity + currentPurchaseRequest!!.product.extraQuantity

        // The order id depends only on product id and quantity, so repeated claims of the same
        // product and quantity map to the same id.
        val transactionId =
            IAMHelperService.recurringTransactionOrderId(
                currentPurchaseRequest!!.product.productId,
                quantity
            )

        // An active transaction with that id is reused: its holding id goes up by one and the
        // quantity is added, so an existing 60 becomes 120 with holding id 2. Otherwise a new
        // transaction starts at holding id 1, already ACKNOWLEDGED because no billing step is
        // involved.
        val transaction: IAMTransaction =
            IAMTransactionDao.getActiveTransactionByOrderId(transactionId)?.apply {
                recurringHoldingId += 1
                this.quantity += quantity
            } ?: IAMTransaction(
                orderId = transactionId,
                productId = currentPurchaseRequest!!.product.productId,
                token = transactionId,
                quantity = quantity,
                isRecurringHolding = true,
                recurringHoldingId = 1,
                transactionType = IAMTransactionType.PURCHASE,
                transactionState = IAMTransactionState.ACKNOWLEDGED,
                transactionTime = SelriVioIAMSDK.instance!!.clientCallback.savedServerTime(),
                lastModificationTime = 0L,
                sdkVersion = 18,
                appVersion = SelriVioIAMSDK.instance!!.clientCallback.appVersion()
            )

        // Marks the transaction for upload; syncIAMTransactions below sends it.
        transaction.upSyncPending = true

        // Claim markers are written only after a successful insert, so a failed insert leaves the
        // reward claimable. The daily and 2X rewards share daily_reward_claim_date; the login
        // reward sets its boolean flag.
        if (IAMTransactionDao.insertTransaction(transaction, null)) {
            if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS
                && (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_REWARD
                        || currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_WATCH_AD_2X_REWARD)
            ) {
                IAMPrefDao.saveLongVal(
                    SelriVioIAMSDK.instance!!.appContext,
                    "daily_reward_claim_date",
                    IAMDateUtils.currentDate().timeInMillis
                )
            } else if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS
                && currentPurchaseRequest!!.product.rewardType == IAMRewardType.LOGIN_REWARD
            ) {
                IAMPrefDao.saveBooleanValue(
                    SelriVioIAMSDK.instance!!.appContext,
                    "login_reward_claimed",
                    true
                )
            }
            // Completion is reported before the sync starts, so the client does not wait on the
            // network.
            onPurchaseRequestFinished(requestId)
            SelriVioIAMSDK.instance!!.syncIAMTransactions(false)
        } else {
            // A failed insert is reported as UNKNOWN_ERROR.
            onPurchaseRequestFailed(
                requestId,
                IAMTransactionRequestError.UNKNOWN_ERROR
            )
        }
    }

    //endregion

    //region Watch Ad
    private fun initiateWatchAdRequest(requestId: String) {
        // Leaves loading and showing the ad to the client; every ad event is tied back to this
        // requestId.
        currentPurchaseRequestCallback!!.showRewardAd(object : IAMRewardAdRequestCallback {

            override fun onRewardedAdLoaded(isLoaded: Boolean): Boolean {
                // Returns whether the request is still active, which tells the caller whether to
                // go on; the loaded event is logged in either case.
                return isActiveRequest(requestId).also {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_WatchAd_Loaded",
                        "IAM_WatchAd",
                        "IAM_WatchAd_Loaded",
                        "IAM_WatchAd_Loaded_${currentPurchaseRequest?.source}"
                    )
                }
            }

            override fun onUserEarnedReward() {
                // Grants the reward only if this request is still current, and records it through
                // the same path used for direct reward claims.
                if (requestId == currentPurchaseRequest?.requestId) {
                    initiateSingleTransactionRecurringPurchaseRequest(requestId)
                    // Uses a safe call because the call above finishes or fails the request, which
                    // normally sets currentPurchaseRequest to null already.
                    currentPurchaseRequest?.inProcess = false
                }
            }

            override fun onRewardedAdFailedToLoad() {
                onPurchaseRequestFailed(requestId, IAMTransactionRequestError.REWARD_AD_FAILED_TO_LOAD)
            }

            override fun onRewardedAdFailedToShow() {
                onPurchaseRequestFailed(requestId, IAMTransactionRequestError.REWARD_AD_FAILED_TO_SHOW)
            }

            override fun onRewardAdClosed() {
                // When the reward has already been recorded, the request is cleared and the id no
                // longer matches, so only the data refresh runs.
                onPurchaseRequestFinished(requestId)
            }

            override fun rewardVideoLoading() {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_WatchAd_Loading",
                    "IAM_WatchAd",
                    "IAM_WatchAd_Loading",
                    "IAM_WatchAd_Loading_${currentPurchaseRequest!!.source}"
                )
            }

            override fun rewardVideoLoadRequested() {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_WatchAd_Requested",
                    "IAM_WatchAd",
                    "IAM_WatchAd_Requested",
                    "IAM_WatchAd_Requested_${currentPurchaseRequest!!.source}"
                )
            }
        })
    }
    //endregion

    internal fun isActiveRequest(requestId: String): Boolean {
        // All three conditions must hold; a null request or a null callback makes the result
        // false.
        return requestId == currentPurchaseRequest?.requestId && currentPurchaseRequest?.inProcess == true &&
                currentPurchaseRequestCallback?.isActiveRequest() == true
    }

    internal fun onPurchaseRequestFailed(
        requestId: String,
        error: IAMTransactionRequestError
    ) {
        // Only the current request gets analytics and a client callback; a non-matching id goes
        // straight to the data refresh at the end.
        if (requestId == currentPurchaseRequest?.requestId) {
            // Currency is checked before product type. A non-rewards product that is neither
            // REMOVE_ADS_PRODUCT nor GEMS logs no failure event.
            if (currentPurchaseRequest!!.product.currency == IAMCurrency.WATCH_AD) {
                IAMGoogleAnalytics.sendCustomEvent(
                    eventName = "IAM_WatchAdFailed",
                    eventCategory = "IAM_WatchAd",
                    eventAction = "IAM_WatchAd_${error.errorLabel()}",
                    eventLabel = "IAM_WatchAd_${error.errorLabel()}_${currentPurchaseRequest!!.source}"
                )
            } else if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS) {
                if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        eventName = "IAM_DailyRewardsPurchaseFailed",
                        eventCategory = "IAM_DailyRewards",
                        eventAction = "IAM_DailyRewards_${error.errorLabel()}",
                        eventLabel = "IAM_DailyRewards_${error.errorLabel()}_${currentPurchaseRequest!!.source}"
                    )
                } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_WATCH_AD_2X_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        eventName = "IAM_DailyRewardsPurchaseFailed",
                        eventCategory = "IAM_DailyRewards",
                        eventAction = "IAM_DailyRewards_${error.errorLabel()}",
                        eventLabel = "IAM_DailyRewards_2X_${error.errorLabel()}_${currentPurchaseRequest!!.source}"
                    )
                } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.LOGIN_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        eventName = "IAM_LoginRewardsPurchaseFailed",
                        eventCategory = "IAM_LoginRewards",
                        eventAction = "IAM_LoginRewards_${error.errorLabel()}",
                        eventLabel = "IAM_LoginRewards_${error.errorLabel()}_${currentPurchaseRequest!!.source}"
                    )
                }
            } else if (currentPurchaseRequest!!.product.productType== IAMProductType.REMOVE_ADS_PRODUCT) {
                IAMGoogleAnalytics.sendCustomEvent(
                    eventName = "IAM_RemoveAds_PurchaseFailed",
                    eventCategory = "IAM_RemoveAds",
                    eventAction = "IAM_RemoveAds_Purchase_${error.errorLabel()}",
                    eventLabel = "IAM_RemoveAds_Purchase_${error.errorLabel()}_${currentPurchaseRequest!!.source}"
                )
            } else if (currentPurchaseRequest!!.product.productType== IAMProductType.GEMS) {
                IAMGoogleAnalytics.sendCustomEvent(
                    eventName = "IAM_Gems_PurchaseFailed",
                    eventCategory = "IAM_Gems",
                    eventAction = "IAM_Gems_Purchase_${error.errorLabel()}_${currentPurchaseRequest!!.product.productId}",
                    eventLabel = "IAM_Gems_Purchase_${error.errorLabel()}_${currentPurchaseRequest!!.source}"
                )
            }
            // The request is cleared at once, while the callback is notified and cleared later on
            // the main-thread scope.
            currentPurchaseRequest = null
            SelriVioIAMSDK.instance!!.mainThreadScope.launch {
                // Reports the failure to the current callback and then clears it.
                currentPurchaseRequestCallback?.onPurchaseRequestFailed(error)
                currentPurchaseRequestCallback = null
            }
        }
        // A refresh is posted on every call, whether or not the id matched.
        SelriVioIAMSDK.instance!!.mainThreadScope.launch {
            SelriVioIAMSDK.getInstance()!!.postIAMDataRefresh(DataRefreshType.POST_PRODUCT_PURCHASE)
        }

    }

    internal fun onPurchaseRequestFinished(requestId: String) {
        if (requestId == currentPurchaseRequest?.requestId) {
            // Unlike the failure handler, the final else logs a Gems event for any remaining
            // product type.
            if (currentPurchaseRequest!!.product.currency == IAMCurrency.WATCH_AD) {
                IAMGoogleAnalytics.sendCustomEvent(
                    eventName = "IAM_WatchAd_Collected",
                    eventCategory = "IAM_WatchAd",
                    eventAction = "IAM_WatchAd_Collected",
                    eventLabel = "IAM_WatchAd_Collected_${currentPurchaseRequest!!.source}"
                )

                /**
                 * Ad closed event
                 */
                IAMGoogleAnalytics.sendCustomEvent(
                    eventName = "IAM_WatchAd_Closed",
                    eventCategory = "IAM_WatchAd",
                    eventAction = "IAM_WatchAd_Closed",
                    eventLabel = "IAM_WatchAd_Closed_${currentPurchaseRequest!!.source}"
                )
            } else if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS) {
                if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        eventName = "IAM_DailyRewards_Collected",
                        eventCategory = "IAM_DailyRewards",
                        eventAction = "IAM_DailyRewards_Collected",
                        eventLabel = "IAM_DailyRewards_Collected_${currentPurchaseRequest!!.source}"
                    )
                } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_WATCH_AD_2X_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        eventName = "IAM_DailyRewards_Collected_2X",
                        eventCategory = "IAM_DailyRewards",
                        eventAction = "IAM_DailyRewards_Collected_2X",
                        eventLabel = "IAM_DailyRewards_Collected_2X_${currentPurchaseRequest!!.source}"
                    )
                } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.LOGIN_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        eventName = "IAM_LoginRewards_Collected",
                        eventCategory = "IAM_LoginRewards",
                        eventAction = "IAM_LoginRewards_Collected",
                        eventLabel = "IAM_LoginRewards_Collected_${currentPurchaseRequest!!.source}"
                    )
                }
            } else if (currentPurchaseRequest!!.product.productType== IAMProductType.REMOVE_ADS_PRODUCT) {
                IAMGoogleAnalytics.sendCustomEvent(
                    eventName = "IAM_RemoveAds_Purchase_finished",
                    eventCategory = "IAM_RemoveAds",
                    eventAction = "IAM_RemoveAds_Purchase_finished",
                    eventLabel = "IAM_RemoveAds_Purchase_finished_${currentPurchaseRequest!!.source}"
                )
            } else {
                IAMGoogleAnalytics.sendCustomEvent(
                    eventName = "IAM_Gems_Purchase_finished",
                    eventCategory = "IAM_Gems",
                    eventAction = "IAM_Gems_Purchase_finished_${currentPurchaseRequest!!.product.productId}",
                    eventLabel = "IAM_Gems_Purchase_finished_${currentPurchaseRequest!!.source}"
                )
            }
            currentPurchaseRequest = null
            // The client hears of completion on the main-thread scope, after the request field has
            // already been nulled.
            SelriVioIAMSDK.instance!!.mainThreadScope.launch {
                // Reports completion to the current callback and then clears it.
                currentPurchaseRequestCallback?.onPurchaseRequestFinished()
                currentPurchaseRequestCallback = null
            }
        }
        SelriVioIAMSDK.instance!!.mainThreadScope.launch {
            SelriVioIAMSDK.getInstance()!!.postIAMDataRefresh(DataRefreshType.POST_PRODUCT_PURCHASE)
        }
    }

    /**
     * Both fields are set before dispatch because each flow finds them again through requestId
     * matching.
     */
    internal fun initiatePurchase(
        purchaseRequest: IAMGemsPurchaseRequest,
        currentPurchaseRequestCallback: IAMTransactionRequestCallback?
    ) {
        currentPurchaseRequest = purchaseRequest
        this.currentPurchaseRequestCallback = currentPurchaseRequestCallback
        if (purchaseRequest.product.currency == IAMCurrency.REWARDS) {
            // The 2X reward is offered only while the daily reward is still unclaimed; after the
            // ad, the recording path saves daily_reward_claim_date, which closes both rewards for
            // the day.
            if (purchaseRequest.product.rewardType == IAMRewardType.DAILY_WATCH_AD_2X_REWARD) {
                if (IAMHelperService.isDailyRewardClaimed()) {
                    onPurchaseRequestFailed(
                        purchaseRequest.requestId,
                        IAMTransactionRequestError.PRODUCT_ALREADY_PURCHASED
                    )
                    return
                } else {
                    initiateWatchAdRequest(purchaseRequest.requestId)
                }
            } else {
                // Other reward types, including daily and login, are recorded directly without an
                // ad.
                initiateSingleTransactionRecurringPurchaseRequest(purchaseRequest.requestId)
            }
        } else if (purchaseRequest.product.currency == IAMCurrency.WATCH_AD) {
            initiateWatchAdRequest(purchaseRequest.requestId)
        } else if (purchaseRequest.product.currency == IAMCurrency.REAL_MONEY) {
            initiateRealMoneyProductPurchaseRequest(purchaseRequest.requestId)
        } else {
            // Any other currency fails with UNSUPPORTED_CURRENCY; the handler then clears the
            // request just stored.
            onPurchaseRequestFailed(
                purchaseRequest.requestId,
                IAMTransactionRequestError.UNSUPPORTED_CURRENCY
            )
        }
    }

    /**
     * Always returns true. A failed insert only leaves the done flag unset, so a later call tries
     * again; the analytics event is sent on every call, before any check.
     */
    internal fun addGemsOnAppMigration(gems: Long): Boolean {
        IAMGoogleAnalytics.sendCustomEvent(
            eventName = "IAM_GemsOnMigration_Done",
            eventCategory = "IAM_GemsOnMigration",
            eventAction = "IAM_Gems",
            eventLabel = "IAM_GemsOnMigration_Done_$gems"
        )
        // Zero or negative gems mark the migration done without writing a transaction.
        if (gems <= 0) {
            IAMPrefDao.saveBooleanValue(
                SelriVioIAMSDK.instance!!.appContext,
                "old_currency_migration_done",
                true
            )
            return true
        }
        val isMigrationDone = IAMPrefDao.getBooleanValue(
            SelriVioIAMSDK.instance!!.appContext,
            "old_currency_migration_done"
        )
        if (!isMigrationDone) {
            var transactionDone = false
            // If a migration transaction already exists, only the flag is set, so the gems are
            // never granted twice.
            if (IAMTransactionDao.getOneTimeTransactionByProductId(APP_MIGRATION_PRODUCT_ID) == null) {
                // The random UUID suffix gives each migration a unique order id, unlike the
                // derived ids of recurring claims.
                val transactionId = "p_migration_" + UUID.randomUUID()
                val transaction = IAMTransaction(
                    orderId = transactionId,
                    productId = APP_MIGRATION_PRODUCT_ID,
                    token = transactionId,
                    quantity = gems,
                    isRecurringHolding = false,
                    recurringHoldingId = 0,
                    transactionType = IAMTransactionType.PURCHASE,
                    transactionState = IAMTransactionState.ACKNOWLEDGED,
                    transactionTime = SelriVioIAMSDK.instance!!.clientCallback.savedServerTime(),
                    lastModificationTime = 0L,
                    sdkVersion = 18,
                    appVersion = SelriVioIAMSDK.instance!!.clientCallback.appVersion()
                )
                transaction.upSyncPending = true
                val isInserted = IAMTransactionDao.insertTransaction(transaction, null)
                if (isInserted) {
                    transactionDone = true
                }
            } else {
                transactionDone = true
            }
            if (transactionDone) {
                IAMPrefDao.saveBooleanValue(
                    SelriVioIAMSDK.instance!!.appContext,
                    "old_currency_migration_done",
                    true
                )
            }
        }
        return true
    }
}
