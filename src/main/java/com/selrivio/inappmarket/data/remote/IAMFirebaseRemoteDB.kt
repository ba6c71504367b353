package com.selrivio.inappmarket.data.remote

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.entity.IAMTransactionSyncRequest
import com.selrivio.inappmarket.data.entity.IAMTransactionSyncResponse
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMTransactionDao
import com.selrivio.inappmarket.utils.IAMDateUtils
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.functions.FirebaseFunctions
import com.google.gson.Gson
import java.util.Calendar
import kotlin.math.abs
import kotlinx.coroutines.launch

internal object IAMFirebaseRemoteDB {
    private const val TABLE_IAM_PRODUCTS = "iam_products"
    private const val PURCHASE_SYNC_URL = "updateTransactions"

    /**
     * Checks if the last transaction sync operation has expired based on a predefined lock time.
     *
     * The function determines whether a sufficient amount of time has passed since the last synchronization
     * to allow new synchronization operations.
     *
     * @param lastSyncTimeInMillis The timestamp of the last sync operation in milliseconds.
     * @return `true` if the last sync operation is outside of the lock time period (120 seconds), allowing a new synchronization.
     *         `false` if the lock time period has not yet expired.
     */
    private fun isLastSyncLockingTimeExpired(lastSyncTimeInMillis: Long): Boolean {
        val differenceMilis =
            abs(IAMDateUtils.currentTimeInMillis() - lastSyncTimeInMillis)
        val differenceSeconds = differenceMilis / 1000
        return differenceSeconds > 120L
    }

    /**
     * Downloads the latest list of IAM products from Firebase Firestore and updates the local database.
     *
     * If the default products have not been inserted into the local database, the callback fails.
     * If the last down-sync happened within the last 12 hours, the callback succeeds without syncing.
     * Otherwise the products modified after the latest local modification time are fetched and stored.
     *
     * @param callBack The callback to handle the success or failure of the sync operation.
     */
    fun downSyncProductList(callBack: IAMRequestCallback) {
        // Default IAM products must have been inserted before syncing
        if (!IAMPrefDao.getBooleanValue(
                SelriVioIAMSDK.getInstance()!!.appContext,
                "is_default_iam_products_inserted_v2"
            )
        ) {
            callBack.onFailure()
            return
        }
        // Skip the sync if the last one happened within the last 12 hours
        if (IAMPrefDao.getLongValue(
                SelriVioIAMSDK.getInstance()!!.appContext, "iam_product_last_down_sync_time"
            ) > Calendar.getInstance().timeInMillis - 43200000L
        ) {
            callBack.onSuccess()
            return
        }

        val lastModificationTime = IAMProductDao.lastModificationTime()

        val db = FirebaseFirestore.getInstance()
            .collection(TABLE_IAM_PRODUCTS)
            .orderBy("lastModificationTime", Query.Direction.ASCENDING)
            .startAfter(lastModificationTime)

        db.get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                SelriVioIAMSDK.getInstance()!!.externalScope.launch {
                    with(task.result) {
                        if (!this.isEmpty) {
                            val productList = ArrayList<IAMProduct>()
                            for (doc in this.documents) {
                                val product = doc.toObject(IAMProduct::class.java)
                                if (product != null && product.productType !=
                                    IAMProductType.UNKNOWN_PRODUCT
                                ) {
                                    product.isValidated = !(product.currency == IAMCurrency.REAL_MONEY)
                                    productList.add(product)
                                }
                            }
                            IAMProductDao.insertAll(productList)
                        }
                    }
                    IAMPrefDao.saveLongVal(
                        SelriVioIAMSDK.getInstance()!!.appContext,
                        "iam_product_last_down_sync_time",
                        Calendar.getInstance().timeInMillis
                    )
                    callBack.onSuccess()
                }
            } else {
                callBack.onFailure()
            }
        }

    }

    /**
     * Synchronizes the user's transactions by performing both up-sync (sending pending local transactions) and
     * down-sync (fetching new transactions from the remote server).
     *
     * This function ensures that a synchronization is only performed if the lock time has expired since the
     * last synchronization. If the synchronization is successful, it updates the local transaction database
     * with any newly fetched transactions from the remote server. Failures are logged.
     *
     * @param userId The unique identifier of the user whose transactions are being synced.
     */
    @Synchronized
    internal fun syncUserTransactionList(userId: String) {
        if (!isLastSyncLockingTimeExpired(
                IAMPrefDao.getLongValue(
                    SelriVioIAMSDK.getInstance()!!.appContext,
                    "purchase_down_sync_start_time"
                )
            )
        ) {
            return
        }

        IAMPrefDao.saveLongVal(
            SelriVioIAMSDK.getInstance()!!.appContext,
            "purchase_down_sync_start_time",
            IAMDateUtils.currentTimeInMillis()
        )

        val upSyncTransactionList = IAMTransactionDao.getUpSyncPendingTransactionList()
        FirebaseFunctions.getInstance()
            .getHttpsCallable(PURCHASE_SYNC_URL)
            .call(
                Gson().toJson(
                    IAMTransactionSyncRequest(
                        userId,
                        upSyncTransactionList,
                        IAMTransactionDao.lastModificationTimeForDownSync()
                    )
                )
            ).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val result = task.result.data as String
                    val transactionSyncResponse =
                        Gson().fromJson(result, IAMTransactionSyncResponse::class.java)
                    if (transactionSyncResponse != null && transactionSyncResponse.isSuccess) {
                        IAMTransactionDao.insertAllTransactions(transactionSyncResponse.transactionList)
                        if (transactionSyncResponse.transactionList.isNotEmpty()) {
                            SelriVioIAMSDK.getInstance()!!.mainThreadScope.launch {
                                SelriVioIAMSDK.getInstance()!!
                                    .postIAMDataRefresh(DataRefreshType.TRANSACTION_SYNC)
                            }
                        }
                    } else {
                        IAMLoggingHelper.logException(
                            IAMFirebaseRemoteDB::class.java.simpleName, Exception(
                                transactionSyncResponse?.errorMessage
                                    ?: "Unknown error"
                            )
                        )
                    }
                } else {
                    IAMLoggingHelper.logException(
                        IAMFirebaseRemoteDB::class.java.simpleName, task.exception
                    )
                }
            }
    }


}
