/*
 * Reads stored purchase records from an SQLite table into IAMPurchase objects. getAllPurchases
 * runs SELECT * on a database handle supplied by the caller and converts each row with
 * buildOneTimeProductPurchaseDetails, which looks columns up by name. Purchase state is stored as
 * an integer and turned back into an IAMTransactionState with valueOf.
 */
package com.selrivio.inappmarket.data.local

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMTransactionState
import com.selrivio.inappmarket.utils.IAMLoggingHelper

internal object IAMPurchaseDao {
    private const val TABLE_IAM_PURCHASE = "iam_product_purchase"
    private const val IAM_PURCHASE_ORDER_ID = "order_id"
    private const val IAM_PURCHASE_PRODUCT_ID = "product_id"
    private const val IAM_PURCHASE_PURCHASE_TOKEN = "purchase_token"
    private const val IAM_PURCHASE_QUANTITY = "quantity"
    private const val IAM_PURCHASE_TCOUNT = "tcount"
    private const val IAM_PURCHASE_LAST_APPLIED_HOLDING_ID = "last_applied_holding_id"
    private const val IAM_PURCHASE_PURCHASE_STATE = "purchase_state"
    private const val IAM_PURCHASE_PURCHASE_TIME = "purchase_time"
    private const val IAM_PURCHASE_LAST_MODIFICATION_TIME = "last_modification_time"
    private const val IAM_PURCHASE_SDK_VERSION = "sdk_version"
    private const val IAM_PURCHASE_APP_VERSION = "app_version"

    /**
     * Builds one IAMPurchase from the cursor's current row. If valueOf returns null for the stored
     * purchase_state, the !! throws, and getAllPurchases logs the error and stops reading.
     */
    private fun buildOneTimeProductPurchaseDetails(cursor: Cursor): IAMPurchase {
        val orderId = cursor.getString(cursor.getColumnIndex(IAM_PURCHASE_ORDER_ID))
        val productId = cursor.getString(cursor.getColumnIndex(IAM_PURCHASE_PRODUCT_ID))
        val purchaseToken = cursor.getString(cursor.getColumnIndex(IAM_PURCHASE_PURCHASE_TOKEN))
        val quantity = cursor.getLong(cursor.getColumnIndex(IAM_PURCHASE_QUANTITY))
        val tcount = cursor.getInt(cursor.getColumnIndex(IAM_PURCHASE_TCOUNT))
        val lastAppliedHoldingId =
            cursor.getInt(cursor.getColumnIndex(IAM_PURCHASE_LAST_APPLIED_HOLDING_ID))
        val purchaseState =
            IAMTransactionState.valueOf(cursor.getInt(cursor.getColumnIndex(IAM_PURCHASE_PURCHASE_STATE)))!!
        val purchaseTime = cursor.getLong(cursor.getColumnIndex(IAM_PURCHASE_PURCHASE_TIME))
        val lastModificationTime =
            cursor.getLong(cursor.getColumnIndex(IAM_PURCHASE_LAST_MODIFICATION_TIME))
        val sdkVersion = cursor.getInt(cursor.getColumnIndex(IAM_PURCHASE_SDK_VERSION))
        val appVersion = cursor.getInt(cursor.getColumnIndex(IAM_PURCHASE_APP_VERSION))

        return IAMPurchase(
            orderId,
            productId,
            purchaseToken,
            quantity,
            tcount,
            lastAppliedHoldingId,
            purchaseState,
            purchaseTime,
            lastModificationTime,
            sdkVersion,
            appVersion
        )
    }

    /**
     * Uses the caller's database and leaves it open, closing only the cursor in finally. Rows come
     * back unfiltered and unordered. An empty table gives an empty list, and if an exception
     * occurs the list keeps the purchases read so far.
     */
    fun getAllPurchases(db: SQLiteDatabase): List<IAMPurchase> {
        val purchaseList = mutableListOf<IAMPurchase>()
        val fetchAllQuery = "SELECT * FROM $TABLE_IAM_PURCHASE"
        val cursor = db.rawQuery(fetchAllQuery, null)
        cursor?.let {
            try {
                if (it.count > 0 && it.moveToFirst()) {
                    do {
                        val details = buildOneTimeProductPurchaseDetails(it)
                        purchaseList.add(details)
                    } while (it.moveToNext())
                }
            } catch (exp: Exception) {
                IAMLoggingHelper.logException(IAMPurchase::class.java.simpleName, exp)
            } finally {
                it.close()
            }
        }
        return purchaseList
    }
}
