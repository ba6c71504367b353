/*
 * Stores purchase transactions in a local SQLite table and reads them back as IAMTransaction
 * objects, getting a fresh readable or writable database from IAMSDKDatabase.instance on each
 * call. Read methods pick rows by state, product id, order id, token or the up-sync flag, and each
 * one that returns transactions turns every row into an object through buildTransaction. Writes go
 * through insertTransaction, which replaces any row that has the same token, so the token acts as
 * a row's identity. insertAllTransactions either joins a database transaction that the caller has
 * already begun or opens and closes its own. Two helpers feed syncing: one tells whether any row
 * is flagged for up-sync, and one returns the newest modification time to use as a down-sync
 * point.
 */
package com.selrivio.inappmarket.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMTransaction
import com.selrivio.inappmarket.data.entity.IAMTransactionState
import com.selrivio.inappmarket.data.entity.IAMTransactionType
import com.selrivio.inappmarket.utils.IAMLoggingHelper

/**
 * A stateless singleton: it holds only table and column names, so its methods can be called from
 * anywhere in any order once the database exists.
 */
object IAMTransactionDao {


    /**
     * Table name used by the create statement and by every query here, so a rename has to keep
     * both in step.
     */
    private const val TABLE_IAM_TRANSACTION = "iam_transaction"

    /**
     * Auto-increment primary key. insertTransaction never writes it and buildTransaction never
     * reads it, so SQLite assigns it and it stays inside the table.
     */
    private const val IAM_TRANSACTION_AUTO_ID = "transaction_auto_id"

    private const val IAM_TRANSACTION_ORDER_ID = "order_id"
    private const val IAM_TRANSACTION_PRODUCT_ID = "product_id"
    /**
     * The create statement puts UNIQUE ON CONFLICT REPLACE on this column, so a second row with
     * the same token replaces the first instead of failing.
     */
    private const val IAM_TRANSACTION_TOKEN = "token"
    private const val IAM_TRANSACTION_QUANTITY = "quantity"
    private const val IAM_TRANSACTION_IS_RECURRING = "is_recurring"

    /**
     * Holds the integer from IAMTransactionState.id(); every state filter in the queries below
     * compares against these ids.
     */
    private const val IAM_TRANSACTION_STATE = "state"
    private const val IAM_TRANSACTION_TYPE = "type"

    private const val IAM_TRANSACTION_RECURRING_ITEM_ID = "recurring_item_id"

    /**
     * Both time columns are BIGINT and are written and read as Long values.
     */
    private const val IAM_TRANSACTION_TIME = "transaction_time"
    /**
     * The down-sync helper orders by this column to find the newest change.
     */
    private const val IAM_TRANSACTION_LAST_MODIFICATION_TIME = "last_modification_time"

    private const val IAM_TRANSACTION_SDK_VERSION = "sdk_version"
    private const val IAM_TRANSACTION_APP_VERSION = "app_version"

    /**
     * A 1/0 flag. Rows flagged 1 are returned by getUpSyncPendingTransactionList and make
     * isTransactionUpSyncRequired return true.
     */
    private const val IAM_TRANSACTION_IS_UPSYNC_PENDING = "is_upsync_pending"


    /**
     *  ___________________________
     * |_____Transaction Model______|
     *
     *  Transaction AutoId
     *  Order Id
     *  Product Id
     *  Quantity
     *  Token
     *  ----------
     *  Is Recurring
     *  ----------
     *  State
     *  ----------
     *  Transaction Type
     *  ----------
     *  Recurring Item Id
     *  ----------
     *  Transaction Time
     *  Last Modification Time
     *  ----------
     *  Is UpSync Pending
     *  ----------
     *  SDK Version
     *  App Version
     *  ----------
     * */
    const val CREATE_TABLE_IAM_TRANSACTION = "CREATE TABLE $TABLE_IAM_TRANSACTION($IAM_TRANSACTION_AUTO_ID INTEGER PRIMARY KEY AUTOINCREMENT,$IAM_TRANSACTION_ORDER_ID TEXT, $IAM_TRANSACTION_PRODUCT_ID TEXT, $IAM_TRANSACTION_TOKEN TEXT, $IAM_TRANSACTION_IS_RECURRING INTEGER, $IAM_TRANSACTION_TYPE INTEGER, $IAM_TRANSACTION_QUANTITY INTEGER, $IAM_TRANSACTION_STATE INTEGER, $IAM_TRANSACTION_TIME BIGINT, $IAM_TRANSACTION_LAST_MODIFICATION_TIME BIGINT, $IAM_TRANSACTION_RECURRING_ITEM_ID INTEGER, $IAM_TRANSACTION_IS_UPSYNC_PENDING INTEGER, $IAM_TRANSACTION_SDK_VERSION INTEGER, $IAM_TRANSACTION_APP_VERSION INTEGER, UNIQUE ($IAM_TRANSACTION_TOKEN) ON CONFLICT REPLACE);"

    /*************************************************************
     *                        QUERIES                            *
     ************************************************************/
    fun getAcknowledgePendingTransactions(): List<IAMTransaction> = mutableListOf<IAMTransaction>().apply {
        // The state id is concatenated into the SQL text rather than bound as an argument, so no
        // selection args are passed.
        val cursor = IAMSDKDatabase.instance.readableDatabase.rawQuery(
            "SELECT * FROM $TABLE_IAM_TRANSACTION WHERE $IAM_TRANSACTION_STATE =  " + IAMTransactionState.ACKNOWLEDGE_IN_PROCESS.id(),
            null
        )
        // Errors while reading rows are caught and logged, so the caller gets the rows added
        // before the failure rather than an exception.
        try {
            cursor?.use {
                // An empty result skips the loop and returns an empty list.
                if (it.count > 0) {
                    if (it.moveToFirst()) {
                        do {
                            // buildTransaction reads the cursor's current row, so it must be
                            // called only while the cursor is positioned on a row.
                            add(buildTransaction(it))
                        } while (it.moveToNext())
                    }
                }
            }


        } catch (ex: Exception) {
            IAMLoggingHelper.logException(IAMTransactionDao::class.java.simpleName, ex)
        }
    }

    /**
     * Same pattern as the acknowledge query, but it matches the CONSUME_IN_PROCESS state id.
     */
    fun getConsumePendingTransactions(): List<IAMTransaction> = mutableListOf<IAMTransaction>().apply {
        val cursor = IAMSDKDatabase.instance.readableDatabase.rawQuery(
            "SELECT * FROM $TABLE_IAM_TRANSACTION WHERE $IAM_TRANSACTION_STATE =  " + IAMTransactionState.CONSUME_IN_PROCESS.id(),
            null
        )
        try {
            cursor?.use {
                if (it.count > 0) {
                    if (it.moveToFirst()) {
                        do {
                            add(buildTransaction(it))
                        } while (it.moveToNext())
                    }
                }
            }


        } catch (ex: Exception) {
            IAMLoggingHelper.logException(IAMTransactionDao::class.java.simpleName, ex)
        }
    }

    /**
     * One "?" placeholder is made per product id and the ids are bound as arguments. For example,
     * ["a","b"] gives "IN (?,?)" with a and b bound. The purchased states are inlined, each
     * wrapped in single quotes.
     */
    fun getTransactionListByProductIds(productIds: List<String>): List<IAMTransaction> =
        mutableListOf<IAMTransaction>().apply {
            // trimMargin strips the leading whitespace and "|" from the continued lines, which
            // joins the statement back into clean SQL.
            val cursor = IAMSDKDatabase.instance.readableDatabase.rawQuery(
                """SELECT * FROM $TABLE_IAM_TRANSACTION  
                    | WHERE $IAM_TRANSACTION_PRODUCT_ID IN  (${productIds.joinToString(",") { "?" }}) 
                    | AND $IAM_TRANSACTION_STATE IN ('${TextUtils.join("','", IAMTransactionState.purchasedStates())}')
                """.trimMargin(),
                productIds.toTypedArray()
            )
            try {
                cursor?.use {
                    if (it.count > 0) {
                        if (it.moveToFirst()) {
                            do {
                                add(buildTransaction(it))
                            } while (it.moveToNext())
                        }
                    }
                }


            } catch (ex: Exception) {
                IAMLoggingHelper.logException(IAMTransactionDao::class.java.simpleName, ex)
            }
        }

    /**
     * Returns the first row for this order id that is in a purchased state. It returns null when
     * there is no match or when reading fails, and the failure is logged.
     */
    fun getActiveTransactionByOrderId(orderId: String): IAMTransaction? {
        val cursor = IAMSDKDatabase.instance.readableDatabase.rawQuery(
            """SELECT * FROM $TABLE_IAM_TRANSACTION
                 |WHERE $IAM_TRANSACTION_ORDER_ID = ? 
                 | AND $IAM_TRANSACTION_STATE IN (${TextUtils.join(",", IAMTransactionState.purchasedStates())})
            """.trimMargin(),
            arrayOf(orderId)
        )
        // use closes the cursor even on the early return inside the block.
        cursor?.use {
            try {
                if (it.count > 0 && it.moveToFirst()) {
                    return buildTransaction(it)
                }
            } catch (ex: java.lang.Exception) {
                IAMLoggingHelper.logException(IAMTransactionDao::class.java.simpleName, ex)
            }
        }
        return null
    }

    /**
     * The caller supplies the state ids, which are joined with commas and inlined. Only the first
     * matching row is returned.
     */
    fun getActiveTransactionByProductId(
        productId: String,
        transactionStates: List<Int>
    ): IAMTransaction? {
        val cursor = IAMSDKDatabase.instance.readableDatabase.rawQuery(
            """SELECT * FROM $TABLE_IAM_TRANSACTION 
                | WHERE $IAM_TRANSACTION_PRODUCT_ID = ? 
                | AND $IAM_TRANSACTION_STATE IN (${TextUtils.join(",", transactionStates)})""".trimMargin(),
            arrayOf(productId)
        )
        cursor?.use {
            try {
                if (it.count > 0 && it.moveToFirst()) {
                    return buildTransaction(it)
                }
            } catch (ex: java.lang.Exception) {
                IAMLoggingHelper.logException(IAMTransactionDao::class.java.simpleName, ex)
            }
        }
        return null
    }


    /**
     * Lists every row whose state is in IAMTransactionState.purchasedStates(), whatever its
     * product.
     */
    fun getAllActiveTransactions(): List<IAMTransaction> =
        mutableListOf<IAMTransaction>().apply {
            val cursor = IAMSDKDatabase.instance.readableDatabase.rawQuery(
                "SELECT * FROM $TABLE_IAM_TRANSACTION  WHERE $IAM_TRANSACTION_STATE  IN ('${TextUtils.join(
                    "','",
                    IAMTransactionState.purchasedStates()
                )}')",
                null
            )
            try {
                cursor?.use {
                    if (it.count > 0) {
                        if (it.moveToFirst()) {
                            do {
                                add(buildTransaction(it))
                            } while (it.moveToNext())
                        }
                    }
                }

            } catch (ex: Exception) {
                IAMLoggingHelper.logException(IAMTransaction::class.java.simpleName, ex)
            }
        }

    /**
     * Each token is bound through its own placeholder. Because tokens are unique in the table,
     * each distinct token matches at most one row.
     */
    fun getTransactionListByTransactionToken(transactionToken: List<String>): List<IAMTransaction> =
        mutableListOf<IAMTransaction>().apply {
            val cursor = IAMSDKDatabase.instance.readableDatabase.rawQuery(
                "SELECT * FROM $TABLE_IAM_TRANSACTION WHERE $IAM_TRANSACTION_TOKEN IN  (${transactionToken.joinToString(",") { "?" }})",
                transactionToken.toTypedArray()
            )
            try {
                cursor?.use {
                    if (it.count > 0) {
                        if (it.moveToFirst()) {
                            do {
                                add(buildTransaction(it))
                            } while (it.moveToNext())
                        }
                    }
                }

            } catch (ex: Exception) {
                IAMLoggingHelper.logException(IAMTransactionDao::class.java.simpleName, ex)
            }
        }

    /**
     * Matches one exact state, with its id inlined into the SQL.
     */
    fun getTransactionListOfState(transactionState: IAMTransactionState): List<IAMTransaction> =
        mutableListOf<IAMTransaction>().apply {
            val cursor = IAMSDKDatabase.instance.readableDatabase.rawQuery(
                "SELECT * FROM $TABLE_IAM_TRANSACTION WHERE $IAM_TRANSACTION_STATE = ${transactionState.id()}",
                null
            )
            try {
                cursor?.use {
                    if (it.count > 0) {
                        if (it.moveToFirst()) {
                            do {
                                add(buildTransaction(it))
                            } while (it.moveToNext())
                        }
                    }
                }

            } catch (ex: Exception) {
                IAMLoggingHelper.logException(IAMTransaction::class.java.simpleName, ex)
            }
        }

    /**
     * Returns the first row for the product that is in a purchased state, or null.
     */
    fun getOneTimeTransactionByProductId(productId: String): IAMTransaction? {
        val cursor = IAMSDKDatabase.instance.readableDatabase.rawQuery(
            "SELECT * FROM $TABLE_IAM_TRANSACTION WHERE $IAM_TRANSACTION_PRODUCT_ID = ? AND $IAM_TRANSACTION_STATE IN ('${TextUtils.join(
                "','",
                IAMTransactionState.purchasedStates()
            )}')",
            arrayOf(productId)
        )
        cursor?.use {
            try {
                if (it.count > 0 && it.moveToFirst()) {
                    return buildTransaction(it)
                }
            } catch (ex: java.lang.Exception) {
                IAMLoggingHelper.logException(IAMTransactionDao::class.java.simpleName, ex)
            }
        }
        return null
    }

    /**
     * Returns every row still flagged for up-sync, whatever its state.
     */
    fun getUpSyncPendingTransactionList(): List<IAMTransaction> =
        mutableListOf<IAMTransaction>().apply {
            val cursor = IAMSDKDatabase.instance.readableDatabase.rawQuery(
                "SELECT * FROM $TABLE_IAM_TRANSACTION WHERE $IAM_TRANSACTION_IS_UPSYNC_PENDING = 1",
                null
            )
            try {
                cursor?.use {
                    if (it.count > 0) {
                        if (it.moveToFirst()) {
                            do {
                                add(buildTransaction(it))
                            } while (it.moveToNext())
                        }
                    }
                }

            } catch (ex: Exception) {
                IAMLoggingHelper.logException(IAMTransactionDao::class.java.simpleName, ex)
            }
        }

    /*************************************************************
     *                        INSERTS                            *
     ************************************************************/

    fun insertAllTransactions(
        transactionList: List<IAMTransaction>,
        database: SQLiteDatabase? = null
    ): Boolean {
        // When the caller passes a database, the caller owns begin, setTransactionSuccessful and
        // end. This method then only inserts rows.
        val outsideTransaction = database != null
        // Without a database, this method begins its own transaction on the writable database and
        // must end it in finally.
        val db = database ?: IAMSDKDatabase.instance.writableDatabase.apply {
            beginTransaction()
        }
        try {
            transactionList.forEach {
                // The early return skips setTransactionSuccessful. In own-transaction mode,
                // endTransaction in finally then rolls back every row inserted so far. In joined
                // mode, those rows stay in the caller's transaction.
                if (!insertTransaction(it, db)) return false
            }
            if (outsideTransaction.not()) {
                db.setTransactionSuccessful()
            }
            // An empty list returns true after committing an empty transaction.
            return true
        } catch (ex: Exception) {
            IAMLoggingHelper.logException(IAMTransactionDao::class.java.simpleName, ex)
            return false
        } finally {
            // endTransaction runs only for a transaction begun here, so a caller's open
            // transaction is never closed by this method.
            if (outsideTransaction.not()) {
                db.endTransaction()
            }
        }
    }


    /**
     * When called without a database, each insert runs on its own, outside any explicit
     * transaction.
     */
    fun insertTransaction(
        transaction: IAMTransaction,
        database: SQLiteDatabase? = null
    ): Boolean {
        val db = database ?: IAMSDKDatabase.instance.writableDatabase
        try {

            // The auto id is left out so that SQLite assigns a new one.
            ContentValues().apply {
                put(IAM_TRANSACTION_ORDER_ID, transaction.orderId)
                put(IAM_TRANSACTION_PRODUCT_ID, transaction.productId)
                put(IAM_TRANSACTION_TOKEN, transaction.token)
                put(IAM_TRANSACTION_QUANTITY, transaction.quantity)
                // Booleans are stored as 1/0, matching the "== 1" checks in buildTransaction.
                put(IAM_TRANSACTION_IS_RECURRING, if (transaction.isRecurringHolding) 1 else 0)
                put(IAM_TRANSACTION_STATE, transaction.transactionState().id())
                put(IAM_TRANSACTION_TYPE, transaction.transactionType().id())
                put(IAM_TRANSACTION_RECURRING_ITEM_ID, transaction.recurringHoldingId)
                put(IAM_TRANSACTION_TIME, transaction.transactionTime)
                put(IAM_TRANSACTION_LAST_MODIFICATION_TIME, transaction.lastModificationTime)
                put(IAM_TRANSACTION_SDK_VERSION, transaction.sdkVersion)
                put(IAM_TRANSACTION_APP_VERSION, transaction.appVersion)
                put(IAM_TRANSACTION_IS_UPSYNC_PENDING, if (transaction.upSyncPending) 1 else 0)
                // CONFLICT_REPLACE deletes an existing row with the same token and inserts this
                // one, so the row gets a new auto id. The row id that is returned is not checked,
                // so the method reports true whenever no exception is thrown.
                db.insertWithOnConflict(
                    TABLE_IAM_TRANSACTION,
                    null,
                    this,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            return true
        } catch (ex: Exception) {
            IAMLoggingHelper.logException(IAMTransactionDao::class.java.simpleName, ex)
        }
        return false
    }

    /*************************************************************
     *                         HELPERS                           *
     ************************************************************/
    fun isTransactionUpSyncRequired(): Boolean {
        // Only the token column is selected, because only the row count matters.
        val cursor = IAMSDKDatabase.instance.readableDatabase.rawQuery(
            "SELECT $IAM_TRANSACTION_TOKEN FROM $TABLE_IAM_TRANSACTION WHERE $IAM_TRANSACTION_IS_UPSYNC_PENDING = 1",
            null
        )
        cursor?.use {
            try {
                // Any flagged row makes the result true, and zero rows or a read error give false.
                if (it.count > 0) {
                    return true
                }
            } catch (ex: Exception) {
                IAMLoggingHelper.logException(IAMTransactionDao::class.java.simpleName, ex)
            }
        }
        return false
    }


    fun lastModificationTimeForDownSync(): Long {
        // "LIMIT 0,1" keeps one row at offset 0 after the descending sort. For example, rows with
        // times 100 and 250 return 250.
        val cursor = IAMSDKDatabase.instance.readableDatabase.rawQuery(
            "SELECT $IAM_TRANSACTION_LAST_MODIFICATION_TIME FROM $TABLE_IAM_TRANSACTION ORDER BY $IAM_TRANSACTION_LAST_MODIFICATION_TIME DESC LIMIT 0,1",
            null
        )
        cursor?.use {
            try {
                if (it.count > 0 && it.moveToFirst()) {
                    return it.getLong(it.getColumnIndex(IAM_TRANSACTION_LAST_MODIFICATION_TIME))
                }
            } catch (ex: Exception) {
                IAMLoggingHelper.logException(IAMTransactionDao::class.java.simpleName, ex)
            }
        }
        // -1 means the table is empty or the read failed, so callers must treat it as "no sync
        // point".
        return -1
    }

    /*************************************************************
     *                         PRIVATE                           *
     ************************************************************/

    private fun buildTransaction(
        cursor: Cursor
    ): IAMTransaction {

        // Columns are looked up by name, so the column order produced by "SELECT *" does not
        // matter.
        val orderId =
            cursor.getString(cursor.getColumnIndex(IAM_TRANSACTION_ORDER_ID))
        val productId =
            cursor.getString(cursor.getColumnIndex(IAM_TRANSACTION_PRODUCT_ID))
        val token = cursor.getString(cursor.getColumnIndex(IAM_TRANSACTION_TOKEN))
        val quantity = cursor.getLong(cursor.getColumnIndex(IAM_TRANSACTION_QUANTITY))

        val isRecurring = cursor.getInt(cursor.getColumnIndex(IAM_TRANSACTION_IS_RECURRING)) == 1
        // valueOf returns a nullable value. An unknown stored id makes "!!" throw, and the calling
        // query catches and logs the exception.
        val type =
            IAMTransactionType.valueOf(cursor.getInt(cursor.getColumnIndex(IAM_TRANSACTION_TYPE)))!!
        val recurringItemId =
            cursor.getInt(cursor.getColumnIndex(IAM_TRANSACTION_RECURRING_ITEM_ID))
        // The same rule applies to the state: an unrecognised id throws here instead of producing
        // a transaction.
        val state =
            IAMTransactionState.valueOf(cursor.getInt(cursor.getColumnIndex(IAM_TRANSACTION_STATE)))!!
        val transactionTime =
            cursor.getLong(cursor.getColumnIndex(IAM_TRANSACTION_TIME))
        val lastModificationTime =
            cursor.getLong(cursor.getColumnIndex(IAM_TRANSACTION_LAST_MODIFICATION_TIME))
        val sdkVersion = cursor.getInt(cursor.getColumnIndex(IAM_TRANSACTION_SDK_VERSION))
        val appVersion = cursor.getInt(cursor.getColumnIndex(IAM_TRANSACTION_APP_VERSION))
        val upSyncPending =
            cursor.getInt(cursor.getColumnIndex(IAM_TRANSACTION_IS_UPSYNC_PENDING)) == 1

        // productId and token are forced non-null with "!!", so a row stored with NULL in either
        // column throws instead of being returned.
        return IAMTransaction(
            orderId = orderId,
            productId = productId!!,
            token = token!!,
            quantity = quantity,

            isRecurringHolding = isRecurring,
            recurringHoldingId = recurringItemId,
            transactionType = type,

            transactionState = state,
            transactionTime = transactionTime,
            lastModificationTime = lastModificationTime,

            sdkVersion = sdkVersion,
            appVersion = appVersion,
        ).apply {
            // The up-sync flag is assigned on the built object after construction, inside apply.
            this.upSyncPending = upSyncPending
        }
    }

}
