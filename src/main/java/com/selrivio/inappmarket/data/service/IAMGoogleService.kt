package com.selrivio.inappmarket.data.service

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.entity.IAMTransaction
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestError
import com.selrivio.inappmarket.data.entity.IAMTransactionState
import com.selrivio.inappmarket.data.entity.IAMTransactionType
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMTransactionDao
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.selrivio.inappmarket.utils.IAMSecurityUtils
import kotlinx.coroutines.launch

/**
 * The Google Play Billing side of the SDK: connects, validates the real-money products against
 * their Play product details, launches a purchase flow, turns the purchases Play reports into
 * transactions, and acknowledges (one-time) or consumes (consumable) them.
 */
internal class IAMGoogleService(appContext: Context) : PurchasesUpdatedListener {

    interface ProductPurchaseRequestCallback {
        fun purchaseRequestFailed(error: IAMTransactionRequestError)
        fun purchaseRequestFinished()
        fun requestingActivity(): Activity?
        fun isPurchaseRequestActive(): Boolean
    }

    interface ProductQueryRequestCallback {
        fun onProductQueryFinished()
    }

    private val billingClient: BillingClient = BillingClient.newBuilder(appContext)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    private val productDetailsMap = HashMap<String, ProductDetails>()
    private var purchaseRequestProductId: String? = null
    private var purchaseRequestCallback: ProductPurchaseRequestCallback? = null

    private fun connect(onConnected: (IAMTransactionRequestError?) -> Unit) {
        if (billingClient.isReady) {
            onConnected(null)
            return
        }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                onConnected(
                    if (billingResult.responseCode == BillingResponseCode.OK) null
                    else IAMTransactionRequestError.FAILED_TO_CONNECT_WITH_BILLING_CLIENT
                )
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun billingError(responseCode: Int) = when (responseCode) {
        BillingResponseCode.FEATURE_NOT_SUPPORTED -> IAMTransactionRequestError.GOOGLE_BILLING_FEATURE_NOT_SUPPORTED
        BillingResponseCode.SERVICE_DISCONNECTED -> IAMTransactionRequestError.GOOGLE_BILLING_SERVICE_DISCONNECTED
        BillingResponseCode.OK -> IAMTransactionRequestError.GOOGLE_BILLING_RESULT_OK
        BillingResponseCode.USER_CANCELED -> IAMTransactionRequestError.GOOGLE_BILLING_USER_CANCELED
        BillingResponseCode.SERVICE_UNAVAILABLE -> IAMTransactionRequestError.GOOGLE_BILLING_SERVICE_UNAVAILABLE
        BillingResponseCode.BILLING_UNAVAILABLE -> IAMTransactionRequestError.GOOGLE_BILLING_BILLING_UNAVAILABLE
        BillingResponseCode.ITEM_UNAVAILABLE -> IAMTransactionRequestError.GOOGLE_BILLING_ITEM_UNAVAILABLE
        BillingResponseCode.DEVELOPER_ERROR -> IAMTransactionRequestError.GOOGLE_BILLING_DEVELOPER_ERROR
        BillingResponseCode.ERROR -> IAMTransactionRequestError.GOOGLE_BILLING_COMMON_ERROR
        BillingResponseCode.ITEM_ALREADY_OWNED -> IAMTransactionRequestError.GOOGLE_BILLING_ITEM_ALREADY_OWNED
        BillingResponseCode.ITEM_NOT_OWNED -> IAMTransactionRequestError.GOOGLE_BILLING_ITEM_NOT_OWNED
        BillingResponseCode.NETWORK_ERROR -> IAMTransactionRequestError.GOOGLE_BILLING_NETWORK_ERROR
        else -> IAMTransactionRequestError.GOOGLE_BILLING_UNKNOWN_ERROR
    }

    // Asks Play for the details of the given products; the known ones are kept for the purchase flow
    private fun queryProductDetails(productIds: List<String>, onFinished: (BillingResult) -> Unit) {
        val params = QueryProductDetailsParams.newBuilder().setProductList(productIds.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        }).build()
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                productDetailsList.forEach { productDetailsMap[it.productId] = it }
            }
            onFinished(billingResult)
        }
    }

    /**
     * Refreshes the product list from the remote database, then validates the real-money products
     * with their Play product details and stores their local prices.
     */
    fun requestToQueryProductDetails(callback: ProductQueryRequestCallback?) {
        IAMHelperService.downSyncIAMProductList(object : IAMRequestCallback {
            override fun onSuccess() {
                validateRealMoneyProducts(callback)
            }

            override fun onFailure() {
                validateRealMoneyProducts(callback)
            }
        })
    }

    private fun validateRealMoneyProducts(callback: ProductQueryRequestCallback?) {
        val productIds = IAMHelperService.getActiveRealMoneyIAMProductIds()
        if (productIds.isEmpty()) {
            onProductQueryFinished(callback)
            return
        }
        connect { error ->
            if (error != null) {
                onProductQueryFinished(callback)
                return@connect
            }
            queryProductDetails(productIds) {
                SelriVioIAMSDK.instance!!.externalScope.launch {
                    val products = IAMProductDao.getProductListByIds(productIds).filter {
                        productDetailsMap.containsKey(it.productId)
                    }
                    products.forEach { product ->
                        productDetailsMap[product.productId]?.oneTimePurchaseOfferDetails?.let {
                            product.formattedPrice = it.formattedPrice
                        }
                        product.isValidated = true
                    }
                    IAMProductDao.insertAll(products)
                    onProductQueryFinished(callback)
                }
            }
        }
    }

    private fun onProductQueryFinished(callback: ProductQueryRequestCallback?) {
        callback ?: return
        SelriVioIAMSDK.instance!!.mainThreadScope.launch {
            callback.onProductQueryFinished()
        }
    }

    fun processProductPurchaseRequest(productId: String, callback: ProductPurchaseRequestCallback) {
        purchaseRequestProductId = productId
        purchaseRequestCallback = callback
        connect { error ->
            if (error != null) {
                failPurchaseRequest(error)
                return@connect
            }
            val productDetails = productDetailsMap[productId]
            if (productDetails != null) {
                launchBillingFlow(productDetails)
            } else {
                queryProductDetails(listOf(productId)) { billingResult ->
                    val details = productDetailsMap[productId]
                    when {
                        details != null -> launchBillingFlow(details)
                        billingResult.responseCode != BillingResponseCode.OK ->
                            failPurchaseRequest(billingError(billingResult.responseCode))
                        else -> failPurchaseRequest(IAMTransactionRequestError.PRODUCT_NOT_AVAILABLE)
                    }
                }
            }
        }
    }

    private fun launchBillingFlow(productDetails: ProductDetails) {
        val callback = purchaseRequestCallback ?: return
        val activity = callback.requestingActivity()
        if (activity == null || !callback.isPurchaseRequestActive()) {
            failPurchaseRequest(IAMTransactionRequestError.UNKNOWN_ERROR)
            return
        }
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )
        ).build()
        val billingResult = billingClient.launchBillingFlow(activity, params)
        if (billingResult.responseCode != BillingResponseCode.OK) {
            failPurchaseRequest(billingError(billingResult.responseCode))
        }
    }

    private fun failPurchaseRequest(error: IAMTransactionRequestError) {
        val callback = purchaseRequestCallback ?: return
        purchaseRequestCallback = null
        purchaseRequestProductId = null
        callback.purchaseRequestFailed(error)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases)
        } else {
            failPurchaseRequest(billingError(billingResult.responseCode))
        }
    }

    /**
     * Verifies the purchases, merges them with the stored transactions by token, stores those that
     * need syncing, then acknowledges or consumes them and posts a data refresh.
     */
    private fun processPurchases(purchaseList: List<Purchase>) {
        SelriVioIAMSDK.instance!!.externalScope.launch {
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

            validatePurchases(
                IAMTransactionDao.getAcknowledgePendingTransactions(),
                IAMTransactionDao.getConsumePendingTransactions()
            )

            checkAndProcessPurchaseRequest()

            SelriVioIAMSDK.instance!!.postIAMDataRefresh(DataRefreshType.BILLING_PURCHASE_UPDATE)

            IAMGoogleAnalytics.setRemoveAdsProperty(
                SelriVioIAMSDK.instance!!.isRemoveAdsPurchased()
            )
        }
    }

    // Acknowledges the one-time purchases and consumes the consumable ones, then stores their new state
    internal fun validatePurchases(
        acknowledgePending: List<IAMTransaction>,
        consumePending: List<IAMTransaction>
    ) {
        if (acknowledgePending.isEmpty() && consumePending.isEmpty()) return
        connect { error ->
            if (error != null) return@connect
            acknowledgePending.forEach { transaction ->
                billingClient.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(transaction.token).build()
                ) { billingResult ->
                    onPurchaseValidated(billingResult, transaction, IAMTransactionState.ACKNOWLEDGED)
                }
            }
            consumePending.forEach { transaction ->
                billingClient.consumeAsync(
                    ConsumeParams.newBuilder().setPurchaseToken(transaction.token).build()
                ) { billingResult, _ ->
                    onPurchaseValidated(billingResult, transaction, IAMTransactionState.CONSUMED)
                }
            }
        }
    }

    private fun onPurchaseValidated(
        billingResult: BillingResult,
        transaction: IAMTransaction,
        state: IAMTransactionState
    ) {
        if (billingResult.responseCode != BillingResponseCode.OK) return
        transaction.transactionState(state)
        transaction.upSyncPending = true
        IAMTransactionDao.insertTransaction(transaction, null)
        SelriVioIAMSDK.instance!!.syncIAMTransactions(false)
        SelriVioIAMSDK.instance!!.postIAMDataRefresh(DataRefreshType.BILLING_PURCHASE_UPDATE)
    }

    // Ends the current purchase request once its product has a purchased transaction
    internal fun checkAndProcessPurchaseRequest() {
        val productId = purchaseRequestProductId ?: return
        val callback = purchaseRequestCallback ?: return
        if (IAMTransactionDao.getActiveTransactionByProductId(
                productId, IAMTransactionState.purchasedStates()
            ) != null
        ) {
            purchaseRequestCallback = null
            purchaseRequestProductId = null
            callback.purchaseRequestFinished()
        }
    }
}
