/*
 * Turns a gems redeem request into a locally stored redeem transaction and reports the outcome.
 * initiateRedeem stores the request and its callback in this object's shared fields, then picks
 * one of two paths. The first is a one-time purchase that refuses products already bought. The
 * second is a recurring holding purchase that grows one running transaction keyed by an order id.
 * Both paths check the gem balance first and end in onRedeemRequestFinished or
 * onRedeemRequestFailed, which send an analytics event, clear the current request and post the
 * callback and a data refresh to the main thread scope. Only one request is tracked at a time, and
 * a new initiateRedeem call replaces the previous request and callback.
 */
package com.selrivio.inappmarket.data.service

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMGemsRedeemRequest
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMTransaction
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestCallback
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestError
import com.selrivio.inappmarket.data.entity.IAMTransactionState
import com.selrivio.inappmarket.data.entity.IAMTransactionType
import com.selrivio.inappmarket.data.local.IAMTransactionDao
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import kotlinx.coroutines.launch
import java.util.UUID

/*
Redeems gems for products, records the redeem transactions and reports
the result to the callback of the current request on the main thread.
*/
internal object IAMGemsRedeemService {
    /**
     * The request being handled, set by initiateRedeem and read with !! by the private paths, so
     * they must run only after it is set; the finish and fail handlers null it once they report.
     */
    private var currentRedeemRequest: IAMGemsRedeemRequest? = null
    /**
     * Callback for the current request, cleared inside the main-thread coroutine right after it is
     * invoked, so it gets at most one result call.
     */
    private var currentRedeemRequestCallback: IAMTransactionRequestCallback? = null

    internal fun initiateRedeem(
        redeemRequest: IAMGemsRedeemRequest, currentRedeemRequestCallback: IAMTransactionRequestCallback?
    ) {
        // Storing the request before branching is required, because every later step reads it from
        // this field rather than from the parameter.
        currentRedeemRequest = redeemRequest
        this.currentRedeemRequestCallback = currentRedeemRequestCallback
        
        // A recurring holding product goes to the recurring path only when priced in gems, and
        // only non-recurring gems products reach the one-time path; every other case fails with
        // UNSUPPORTED_CURRENCY.
        if (redeemRequest.product.productType.isRecurringHoldingProduct(redeemRequest.product.currency)) {
            if (redeemRequest.product.currency == IAMCurrency.GEMS) {
                initiateSingleTransactionRecurringRedeemRequest(redeemRequest.requestId)
            } else {
                // Only gems can pay for recurring holding products
                onRedeemRequestFailed(
                    redeemRequest.requestId, IAMTransactionRequestError.UNSUPPORTED_CURRENCY
                )
            }
        } else if (redeemRequest.product.currency == IAMCurrency.GEMS) {
            initiateGemsCurrencyProductPurchaseRequest(redeemRequest.requestId)
        } else {
            onRedeemRequestFailed(
                redeemRequest.requestId, IAMTransactionRequestError.UNSUPPORTED_CURRENCY
            )
        }
    }

    /**
     * Fails with PRODUCT_ALREADY_PURCHASED if the DAO already holds a one-time transaction for
     * this product id; otherwise it records the price as a new REDEEM transaction when the balance
     * covers it.
     */
    private fun initiateGemsCurrencyProductPurchaseRequest(requestId: String) {
        // Check if product already purchased
        if (IAMTransactionDao.getOneTimeTransactionByProductId(currentRedeemRequest!!.product.productId) != null) {
            onRedeemRequestFailed(requestId, IAMTransactionRequestError.PRODUCT_ALREADY_PURCHASED)
            return
        }

        // Check if sufficient gems available
        val availableGems = IAMHelperService.getAvailableGems()
        // An equal balance is enough: with 30 gems available and a price of 30, the redeem goes
        // ahead.
        if (availableGems >= currentRedeemRequest!!.product.price) {
            // Create redeem transaction
            val transactionId =
                "p_${currentRedeemRequest!!.product.productType.id()}_${UUID.randomUUID()}"
            // Token and order id share one value built from the product type id and a random UUID,
            // so each one-time redeem gets a fresh id; quantity holds the gem price.
            val redeemTransaction = IAMTransaction(
                token = transactionId,
                productId = currentRedeemRequest!!.product.productId,
                orderId = transactionId,
                quantity = currentRedeemRequest!!.product.price,
                isRecurringHolding = false,
                recurringHoldingId = 0,
                transactionType = IAMTransactionType.REDEEM,
                transactionState = IAMTransactionState.ACKNOWLEDGED,
                transactionTime = SelriVioIAMSDK.getInstance()!!.clientCallback
                    .savedServerTime(),
                lastModificationTime = 0L,
                sdkVersion = 18,
                appVersion = SelriVioIAMSDK.getInstance()!!.clientCallback.appVersion()
            ).apply {
                // Marks the row for upload, and the syncIAMTransactions call below then asks for
                // pending rows to be pushed.
                upSyncPending = true
            }

            IAMTransactionDao.insertTransaction(redeemTransaction, null)
            // Success is reported ahead of the sync call.
            onRedeemRequestFinished(requestId)
            SelriVioIAMSDK.getInstance()!!.syncIAMTransactions(false)
        } else {
            onRedeemRequestFailed(requestId, IAMTransactionRequestError.INSUFFICIENT_BALANCE)
        }
    }

    /**
     * Every redeem of a product at a given price shares one order id from
     * recurringTransactionOrderId, so a repeated buy finds and updates the same active
     * transaction.
     */
    private fun initiateSingleTransactionRecurringRedeemRequest(requestId: String) {
        val transactionId = IAMHelperService.recurringTransactionOrderId(
            currentRedeemRequest!!.product.productId, currentRedeemRequest!!.product.price
        )

        // Check if sufficient gems available
        val availableGems = IAMHelperService.getAvailableGems()
        if (availableGems >= currentRedeemRequest!!.product.price) {
            // Find existing recurring transaction
            var existingTransaction =
                IAMTransactionDao.getActiveTransactionByOrderId(transactionId)

            // The first redeem creates the transaction with recurringHoldingId 1 and a quantity
            // equal to the price.
            if (existingTransaction == null) {
                // Create new recurring transaction
                existingTransaction = IAMTransaction(
                    token = transactionId,
                    productId = currentRedeemRequest!!.product.productId,
                    orderId = transactionId,
                    quantity = currentRedeemRequest!!.product.price,
                    isRecurringHolding = true,
                    recurringHoldingId = 1,
                    transactionType = IAMTransactionType.REDEEM,
                    transactionState = IAMTransactionState.ACKNOWLEDGED,
                    transactionTime = SelriVioIAMSDK.getInstance()!!.clientCallback
                        .savedServerTime(),
                    lastModificationTime = 0L,
                    sdkVersion = 18,
                    appVersion = SelriVioIAMSDK.getInstance()!!.clientCallback.appVersion()
                )
            } else {
                // Update existing recurring transaction
                existingTransaction.recurringHoldingId += 1
                // Later redeems add one to the count and the price to the quantity: with id 2,
                // quantity 60 and price 30, the row becomes id 3 with quantity 90.
                existingTransaction.quantity += currentRedeemRequest!!.product.price
            }

            // Set on both new and updated rows so that the change is uploaded.
            existingTransaction.upSyncPending = true

            // The insert's boolean result decides between finishing and UNKNOWN_ERROR, and no sync
            // is started on this path.
            if (IAMTransactionDao.insertTransaction(existingTransaction, null)) {
                onRedeemRequestFinished(requestId)
            } else {
                onRedeemRequestFailed(requestId, IAMTransactionRequestError.UNKNOWN_ERROR)
            }
        } else {
            // A short balance on this path is reported as WALLET_UPDATE_ERROR.
            onRedeemRequestFailed(requestId, IAMTransactionRequestError.WALLET_UPDATE_ERROR)
        }
    }

    /**
     * Reports only if requestId still matches the current request; a stale id skips analytics and
     * the callback but still posts the data refresh.
     */
    private fun onRedeemRequestFailed(requestId: String, error: IAMTransactionRequestError) {
        if (requestId == currentRedeemRequest?.requestId) {
            // The first match wins: HINT and UNDO products get their own event names, any other
            // gems product gets the inventory event, and other currencies send no event. The error
            // label is built into each name.
            when {
                currentRedeemRequest!!.product.productType == IAMProductType.HINT -> {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_Hint_Purchase_${error.errorLabel()}",
                        "IAM_Hint",
                        "IAM_Hint_Purchase_${error.errorLabel()}",
                        "IAM_Hint_Purchase_${error.errorLabel()}_${currentRedeemRequest!!.source}"
                    )
                }

                currentRedeemRequest!!.product.productType == IAMProductType.UNDO -> {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_Undo_Purchase_${error.errorLabel()}",
                        "IAM_Undo",
                        "IAM_Undo_Purchase_${error.errorLabel()}",
                        "IAM_Undo_Purchase_${error.errorLabel()}_${currentRedeemRequest!!.source}"
                    )
                }

                currentRedeemRequest!!.product.currency == IAMCurrency.GEMS -> {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_InventoryProduct_PurchaseFailed",
                        "IAM_InventoryProduct",
                        "IAM_InventoryProduct_Purchase_${error.errorLabel()}_${currentRedeemRequest!!.product.productId}",
                        "IAM_InventoryProduct_Purchase_${error.errorLabel()}_${currentRedeemRequest!!.source}"
                    )
                }
            }

            // Cleared before the coroutine runs, so a later call with the same id no longer
            // matches.
            currentRedeemRequest = null

            // The callback field is read when the coroutine runs on the main thread scope, not at
            // launch.
            SelriVioIAMSDK.getInstance()!!.mainThreadScope.launch {
                currentRedeemRequestCallback?.onRedeemRequestFailed(error)
                currentRedeemRequestCallback = null
            }
        }
        // Runs for matching and stale ids alike, so a refresh is posted after every outcome.
        SelriVioIAMSDK.getInstance()!!.mainThreadScope.launch {
            SelriVioIAMSDK.getInstance()!!
                .postIAMDataRefresh(DataRefreshType.POST_PRODUCT_PURCHASE)
        }

    }

    /**
     * The success counterpart of the fail handler, with the same id check, analytics, clearing and
     * main-thread callback.
     */
    private fun onRedeemRequestFinished(requestId: String) {
        if (requestId == currentRedeemRequest?.requestId) {
            // This when has an else branch, so a product that is neither HINT, UNDO nor priced in
            // gems still sends the gems purchase event.
            when {
                currentRedeemRequest!!.product.productType == IAMProductType.HINT -> {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_Hint_Purchase",
                        "IAM_Hint",
                        "IAM_Hint_Purchase",
                        "IAM_Hint_Purchase_${currentRedeemRequest!!.source}"
                    )
                }

                currentRedeemRequest!!.product.productType == IAMProductType.UNDO -> {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_Undo_Purchase",
                        "IAM_Undo",
                        "IAM_Undo_Purchase",
                        "IAM_Undo_Purchase_${currentRedeemRequest!!.source}"
                    )
                }

                currentRedeemRequest!!.product.currency == IAMCurrency.GEMS -> {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_InventoryProduct_Purchase_finished",
                        "IAM_InventoryProduct",
                        "IAM_InventoryProduct_Purchase_finished_${currentRedeemRequest!!.product.productId}",
                        "IAM_InventoryProduct_Purchase_finished_${currentRedeemRequest!!.source}"
                    )
                }

                else -> {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_Gems_Purchase_finished",
                        "IAM_Gems",
                        "IAM_Gems_Purchase_finished_${currentRedeemRequest!!.product.productId}",
                        "IAM_Gems_Purchase_finished_${currentRedeemRequest!!.source}"
                    )
                }
            }
            currentRedeemRequest = null

            SelriVioIAMSDK.getInstance()!!.mainThreadScope.launch {
                currentRedeemRequestCallback?.onRedeemRequestFinished()
                currentRedeemRequestCallback = null
            }
        }
        // The refresh type is POST_PRODUCT_PURCHASE for both outcomes.
        SelriVioIAMSDK.getInstance()!!.mainThreadScope.launch {
            SelriVioIAMSDK.getInstance()!!
                .postIAMDataRefresh(DataRefreshType.POST_PRODUCT_PURCHASE)
        }

    }
}
