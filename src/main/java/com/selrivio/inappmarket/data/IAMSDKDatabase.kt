/*
 * Creates and versions the SQLite store for products and transactions as a lazily built
 * process-wide helper, and on upgrade copies purchases read by the purchase DAO into the
 * transaction table. onCreate builds the iam_product and iam_transaction tables directly.
 * onUpgrade applies steps keyed on the old version, then turns each stored purchase into a
 * transaction, using the product table to pick its type, quantity and token. The DAOs are handed
 * the SQLiteDatabase given to the helper callback, so the migration's reads and writes happen
 * inside SQLiteOpenHelper's upgrade transaction. Because the migration catches its own exceptions,
 * a failure there is logged and the upgrade still completes.
 */
package com.selrivio.inappmarket.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMTransaction
import com.selrivio.inappmarket.data.entity.IAMTransactionType
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.data.local.IAMTransactionDao
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMLoggingHelper

/**
 * Database reference for storing Products and Purchases.
 */
internal class IAMSDKDatabase(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DB_VERSION) {

    companion object {
        const val DATABASE_NAME = "iam_sdkdb"
        private var mInstance: IAMSDKDatabase? = null
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs; the branches
         * there test for old versions 1 and up to 3.
         */
        private const val DB_VERSION = 4

        /**
         * Double-checked lazy creation: the unlocked read skips locking once the helper exists,
         * and the second check inside synchronized stops two threads from each building one. The
         * SDK instance must already exist, because getInstance()!! throws if it returns null.
         */
        val instance: IAMSDKDatabase
            get() = mInstance ?: synchronized(this) {
                mInstance ?: IAMSDKDatabase(SelriVioIAMSDK.getInstance()!!.appContext).also { mInstance = it }
            }
    }

    /**
     * Runs only when no database file exists, so a fresh install gets the full current schema here
     * and never passes through onUpgrade.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Table to hold metadata details for all the IAMProduct
        val CREATE_IAM_PRODUCT_TABLE =
            "CREATE TABLE iam_product(" +
                    "product_auto_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "product_id VARCHAR, " +
                    "title TEXT NULL, " +
                    "description TEXT NULL, " +
                    "image_key TEXT NULL, " +
                    "image_url TEXT NULL, " +
                    "image_drawable INTEGER, " +
                    "quantity INTEGER, " +
                    "extra_quantity INTEGER, " +
                    "formatted_price VARCHAR NULL, " +
                    "price BIGINT, " +
                    "currency INTEGER, " +
                    "is_one_time_product INTEGER, " +
                    "product_type INTEGER, " +
                    "reward_type INTEGER, " +
                    "product_status INTEGER, " +
                    "sorting_order INTEGER, " +
                    "last_modification_time BIGINT, " +
                    "minimum_sdk_version INTEGER," +
                    "is_validated INTEGER, " +
                    "UNIQUE (product_id) ON CONFLICT REPLACE);"
        // ON CONFLICT REPLACE on product_id makes inserting a product whose id is already stored
        // overwrite the earlier row instead of failing.
        db.execSQL(CREATE_IAM_PRODUCT_TABLE)

        // Table to hold all the purchase received from playstore on the product
        val CREATE_IAM_TRANSACTION_TABLE =
            "CREATE TABLE iam_transaction(" +
                    "transaction_auto_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "order_id TEXT, " +
                    "product_id TEXT, " +
                    "token TEXT, " +
                    "is_recurring INTEGER, " +
                    "type INTEGER, " +
                    "quantity INTEGER, " +
                    "state INTEGER, " +
                    "transaction_time BIGINT, " +
                    "last_modification_time BIGINT, " +
                    "recurring_item_id INTEGER, " +
                    "is_upsync_pending INTEGER, " +
                    "sdk_version INTEGER, " +
                    "app_version INTEGER, " +
                    "UNIQUE (token) ON CONFLICT REPLACE);"
        // Tokens are unique, so two transactions with the same token collapse into the last one
        // written; the migration below stores orderId as the token for recurring and app_migration
        // rows, so those are deduplicated by order id.
        db.execSQL(CREATE_IAM_TRANSACTION_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only a version-1 database gets reward_type added here, and existing rows take the
        // DEFAULT of 0; such a database then also passes through the next branch.
        if (oldVersion == 1) {
            db.execSQL(
                "ALTER TABLE iam_product ADD COLUMN reward_type INTEGER DEFAULT 0"
            )
        }

        // Versions up to 3 get the transaction table created with the same definition as onCreate;
        // it has to exist before the migration inserts into it.
        if (oldVersion <= 3) {
            val CREATE_IAM_TRANSACTION_TABLE =
                "CREATE TABLE iam_transaction(" +
                        "transaction_auto_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "order_id TEXT, " +
                        "product_id TEXT, " +
                        "token TEXT, " +
                        "is_recurring INTEGER, " +
                        "type INTEGER, " +
                        "quantity INTEGER, " +
                        "state INTEGER, " +
                        "transaction_time BIGINT, " +
                        "last_modification_time BIGINT, " +
                        "recurring_item_id INTEGER, " +
                        "is_upsync_pending INTEGER, " +
                        "sdk_version INTEGER, " +
                        "app_version INTEGER, " +
                        "UNIQUE (token) ON CONFLICT REPLACE);"
            db.execSQL(CREATE_IAM_TRANSACTION_TABLE)
            migrateOldPurchasesToTransactions(db)
        }
    }

    /**
     * Skips purchases whose product is missing unless the id is app_migration, and builds one
     * transaction for each remaining purchase, inserted in one batch. Analytics events mark the
     * start, the purchase count and completion. Any exception, including the !! checks below, is
     * logged and ends the migration, so the completion event is not sent.
     */
    private fun migrateOldPurchasesToTransactions(database: SQLiteDatabase) {
        try {
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_OldPurchaseMigration",
                "IAM_OldPurchaseMigration_Started",
                "IAM_OldPurchaseMigration",
                "IAM_OldPurchaseMigration"
            )
            val transactionList = IAMPurchaseDao.getAllPurchases(database)
            if (!transactionList.isNullOrEmpty()) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_OldPurchaseMigration",
                    "IAM_OldPurchaseMigration_Count_${transactionList.size}",
                    "IAM_OldPurchaseMigration",
                    "IAM_OldPurchaseMigration"
                )
                val transactions: MutableList<IAMTransaction> = mutableListOf()
                val productList = IAMProductDao.getAllProducts(database)
                // Lookup by productId; the unique constraint on product_id keeps each key to a
                // single product.
                val productMap = productList.associateBy { it.productId }
                for (purchase in transactionList) {
                    val product = productMap[purchase.productId]
                    // Quantity and type come from the product, so a purchase whose product is gone
                    // is dropped; app_migration rows carry their own quantity and need no product.
                    if (product == null && purchase.productId != "app_migration") {
                        continue
                    }
                    // Gem-priced products become REDEEM. Everything else becomes PURCHASE,
                    // including app_migration, whose null product gives a null currency that is
                    // not GEMS.
                    val transactionType =
                        if (product?.currency == IAMCurrency.GEMS) {
                            IAMTransactionType.REDEEM
                        } else {
                            IAMTransactionType.PURCHASE
                        }
                    val isRecurring = product != null && product.productType.isRecurringHoldingProduct(product.currency)
                    val recurringItemId: Int
                    val token: String
                    val quantity: Long
                    // app_migration keeps the purchase's own quantity and uses orderId as the
                    // token; a null orderId throws and ends the whole migration.
                    if (purchase.productId == "app_migration") {
                        quantity = purchase.quantity
                        token = purchase.orderId!!
                        recurringItemId = 0
                    } else if (isRecurring) {
                        val productQuantity = if (transactionType == IAMTransactionType.PURCHASE) {
                            product!!.quantity + product.extraQuantity
                        } else {
                            product!!.price
                        }
                        token = purchase.orderId!!
                        quantity = purchase.quantity
                        recurringItemId = (quantity / productQuantity).toInt()
                    } else {
                        quantity = if (transactionType == IAMTransactionType.PURCHASE) {
                            product!!.quantity + product.extraQuantity
                        } else {
                            product!!.price
                        }
                        recurringItemId = 0
                        token = purchase.purchaseToken
                    }
                    val transaction = IAMTransaction(
                        purchase.orderId,
                        purchase.productId,
                        token,
                        quantity,
                        isRecurring,
                        recurringItemId,
                        transactionType,
                        purchase.purchaseState,
                        purchase.purchaseTime,
                        purchase.lastModificationTime,
                        purchase.sdkVersion,
                        purchase.appVersion
                    )
                    // Every migrated transaction is flagged as pending upsync, whatever the old
                    // purchase row held.
                    transaction.upSyncPending = true
                    transactions.add(transaction)
                }
                // The insert is skipped when filtering left nothing.
                if (transactions.isNotEmpty()) {
                    IAMTransactionDao.insertAllTransactions(transactions, database)
                }
            }
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_OldPurchaseMigration",
                "IAM_OldPurchaseMigration_Complete",
                "IAM_OldPurchaseMigration",
                "IAM_OldPurchaseMigration"
            )
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMSDKDatabase::class.java.simpleName, e)
        }
    }

    /**
     * Both accessors only delegate to SQLiteOpenHelper, which opens or creates the file and runs
     * onCreate or onUpgrade on first use.
     */
    override fun getWritableDatabase(): SQLiteDatabase {
        return super.getWritableDatabase()
    }

    override fun getReadableDatabase(): SQLiteDatabase {
        return super.getReadableDatabase()
    }
}
