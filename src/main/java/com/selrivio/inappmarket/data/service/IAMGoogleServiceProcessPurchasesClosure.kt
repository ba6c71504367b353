package com.selrivio.inappmarket.data.service

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMTransaction
import com.selrivio.inappmarket.data.entity.IAMTransactionState
import com.selrivio.inappmarket.data.entity.IAMTransactionType
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMTransactionDao
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.selrivio.inappmarket.utils.IAMSecurityUtils
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope

/**
 * Verifies billing purchases, merges them with the stored transactions and products,
 * stores the transactions that need syncing and triggers validation and a data refresh.
 */
internal class IAMGoogleServiceProcessPurchasesClosure(
    private val purchaseList: List<Purchase>,
    private val service: IAMGoogleService
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        SelriVioIAMSDK.instance!!.userId()
        val transactionList: MutableList<IAMTransaction> = ArrayList()
        val transactionMap = IAMTransactionDao.getTransactionListByTransactionToken(
            purchaseList.map { it.purchaseToken }
        ).associateBy { it.token }
        val productList = IAMProductDao.getProductListByIds(
            purchaseList.map { it.products[0] }
        ).associateBy { it.productId }
        for (purchase in purchaseList) {
            IAMLoggingHelper.log(
                "IAPService",
                "processPurchases: ${purchase.purchaseToken}"
            )
            if (IAMSecurityUtils.verifyPurchase(purchase.originalJson, purchase.signature)) {

                val existingTransactionObject = transactionMap[purchase.purchaseToken]

                val transactionState =
                    if (purchase.isAcknowledged) {
                        IAMTransactionState.ACKNOWLEDGED
                    } else {
                        when (purchase.purchaseState) {
                            Purchase.PurchaseState.PURCHASED -> IAMTransactionState.PURCHASED
                            Purchase.PurchaseState.PENDING -> IAMTransactionState.PENDING
                            else -> IAMTransactionState.UNSPECIFIED_STATE
                        }
                    }

                val transaction = IAMTransaction(
                    purchase.orderId,
                    purchase.products[0],
                    purchase.purchaseToken,
                    0L,
                    false,
                    0,
                    IAMTransactionType.PURCHASE,
                    transactionState,
                    purchase.purchaseTime,
                    0L,
                    18,
                    SelriVioIAMSDK.instance!!.clientCallback.appVersion()
                )

                val iamProduct = productList[transaction.productId]

                if (existingTransactionObject != null) {
                    transaction.quantity = existingTransactionObject.quantity
                    transaction.lastModificationTime = existingTransactionObject.lastModificationTime

                    if (transaction.orderId.isNullOrEmpty()) {
                        transaction.orderId = existingTransactionObject.orderId
                    }
                    transaction.upSyncPending =
                        existingTransactionObject.upSyncPending
                                || transaction.transactionState() != existingTransactionObject.transactionState()

                    if (transaction.transactionState() != existingTransactionObject.transactionState() && transaction.transactionState() == IAMTransactionState.PURCHASED) {
                        if (existingTransactionObject.transactionState()
                                .purchaseValidationInProcess()
                        ) {
                            transaction.transactionState(
                                existingTransactionObject.transactionState()
                            )
                        } else if (existingTransactionObject.transactionState() == IAMTransactionState.ACKNOWLEDGED) {
                            transaction.transactionState(IAMTransactionState.ACKNOWLEDGE_IN_PROCESS)
                        } else if (existingTransactionObject.transactionState() == IAMTransactionState.CONSUMED) {
                            transaction.transactionState(IAMTransactionState.CONSUME_IN_PROCESS)
                        }
                    }
                } else {
                    transaction.upSyncPending = true
                }

                iamProduct?.let { product ->
                    if (transaction.transactionState() == IAMTransactionState.PURCHASED) {
                        transaction.quantity =
                            product.quantity + product.extraQuantity
                        if (product.isOneTimeProduct) {
                            transaction.transactionState(IAMTransactionState.ACKNOWLEDGE_IN_PROCESS)
                        } else {
                            transaction.transactionState(IAMTransactionState.CONSUME_IN_PROCESS)
                        }
                    } else if (
                        transaction.upSyncPending &&
                        product.productType != IAMProductType.REMOVE_ADS_PRODUCT &&
                        transaction.quantity <= 0
                    ) {
                        transaction.quantity =
                            product.quantity + product.extraQuantity
                    }
                }

                if (transaction.upSyncPending) {
                    transactionList.add(transaction)
                }
            } else {
                IAMLoggingHelper.logException(
                    "IAPService",
                    "Invalid signature. Check to make sure your " + "public key is correct."
                )
            }
        }

        IAMTransactionDao.insertAllTransactions(transactionList, null)

        service.validatePurchases(
            IAMTransactionDao.acknowledgePendingTransactions,
            IAMTransactionDao.consumePendingTransactions
        )

        service.checkAndProcessPurchaseRequest()

        SelriVioIAMSDK.instance!!.postIAMDataRefresh(DataRefreshType.BILLING_PURCHASE_UPDATE)

        IAMGoogleAnalytics.setRemoveAdsProperty(
            SelriVioIAMSDK.instance!!.isRemoveAdsPurchased
        )
    }
}
