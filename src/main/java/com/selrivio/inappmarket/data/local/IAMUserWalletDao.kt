/*
 * Stores user wallets and their pending quantity entries in two SQLite tables, each reached
 * through the shared IAMSDKDatabase instance. Wallet rows hold product quantities as a JSON map
 * keyed by string, and pending entries are numbered by an entry id that insertWalletPendingEntry
 * keeps rising. Each row carries an upsync flag: writers set it, isUserWalletUpSyncRequired and
 * getUpSyncPendingWalletPendingEntries read it, and the mark methods clear or force it. Methods
 * that take an optional SQLiteDatabase use it when given, so a caller can run several writes
 * inside one transaction, as insertAll does.
 */
package com.selrivio.inappmarket.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMUserWallet
import com.selrivio.inappmarket.data.entity.IAMUserWalletPendingEntry
import com.selrivio.inappmarket.data.entity.IAMUserWalletStatus
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.HashMap

/**
 *  Provides an interface to manage IAMUserWallet table data.
 */
object IAMUserWalletDao {

    const val TABLE_USER_WALLET = "user_wallet"
    const val TABLE_USER_WALLET_PENDING_ENTRY = "user_wallet_pending_entry"

    /**
     * The wallet table and the pending-entry table use the same column name for their
     * autoincrement keys, and the same one for their upsync flags.
     */
    private const val USER_WALLET_WALLET_AUTO_ID = "purchase_auto_id"
    private const val USER_WALLET_WALLET_ID = "wallet_id"
    private const val USER_WALLET_USER_ID = "user_id"
    private const val USER_WALLET_PRODUCT_QUANTITIES = "product_quantities"
    private const val USER_WALLET_WALLET_STATUS = "status"
    private const val USER_WALLET_IS_UPSYNC_PENDING = "is_upsync_pending"
    private const val WALLET_PENDING_ENTRY_AUTO_ID = "purchase_auto_id"
    /**
     * The entry uid is stored under the column named by this string, which also carries the
     * pending table's UNIQUE constraint.
     */
    private const val WALLET_PENDING_ENTRY_UID = "wallet_id"
    private const val WALLET_PENDING_ENTRY_QUANTITY = "product_quantity"
    private const val WALLET_PENDING_ENTRY_PRODUCT_TYPE = "product_type"
    private const val WALLET_PENDING_ENTRY_IS_UPSYNC_PENDING = "is_upsync_pending"

    const val WALLET_PENDING_ENTRY_ID = "entry_id"
    const val WALLET_PENDING_ENTRY_USER_ID = "user_id"
    const val USER_WALLET_CREATION_TIME = "creation_time"
    const val USER_WALLET_LAST_MODIFICATION_TIME = "last_modification_time"
    const val USER_WALLET_LAST_APPLIED_ENTRY_ID = "last_applied_entry_id"
    const val USER_WALLET_SDK_VERSION = "sdk_version"
    const val USER_WALLET_APP_VERSION = "app_version"

    const val CREATE_TABLE_USER_WALLET =
        "CREATE TABLE $TABLE_USER_WALLET(" +
                "$USER_WALLET_WALLET_AUTO_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "$USER_WALLET_WALLET_ID TEXT, " +
                "$USER_WALLET_USER_ID TEXT NULL, " +
                "$USER_WALLET_PRODUCT_QUANTITIES TEXT NULL, " +
                "$USER_WALLET_WALLET_STATUS INTEGER, " +
                "$USER_WALLET_IS_UPSYNC_PENDING INTEGER, " +
                "$USER_WALLET_CREATION_TIME BIGINT, " +
                "$USER_WALLET_LAST_MODIFICATION_TIME BIGINT, " +
                "$USER_WALLET_LAST_APPLIED_ENTRY_ID INTEGER, " +
                "$USER_WALLET_SDK_VERSION INTEGER, " +
                "$USER_WALLET_APP_VERSION INTEGER, " +
                "UNIQUE ($USER_WALLET_WALLET_ID) ON CONFLICT REPLACE" +
                ");"

    const val CREATE_TABLE_USER_WALLET_PENDING_ENTRY =
        "CREATE TABLE $TABLE_USER_WALLET_PENDING_ENTRY(" +
                "$WALLET_PENDING_ENTRY_AUTO_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "$WALLET_PENDING_ENTRY_ID INTEGER," +
                "$WALLET_PENDING_ENTRY_UID TEXT, " +
                "$WALLET_PENDING_ENTRY_USER_ID TEXT, " +
                "$WALLET_PENDING_ENTRY_QUANTITY INTEGER, " +
                "$WALLET_PENDING_ENTRY_PRODUCT_TYPE INTEGER, " +
                "$WALLET_PENDING_ENTRY_IS_UPSYNC_PENDING INTEGER, " +
                "UNIQUE ($WALLET_PENDING_ENTRY_UID) ON CONFLICT REPLACE" +
                ");"

    /**
     * Returns true if any wallet pending entry is waiting for upSync.
     */
    private fun isUserWalletPendingEntryUpSyncRequired(): Boolean {

        // Counts pending entries of every user, with no user filter, that are still flagged for
        // upsync.
        val query = "SELECT $WALLET_PENDING_ENTRY_UID " +
                "FROM $TABLE_USER_WALLET_PENDING_ENTRY " +
                "WHERE $WALLET_PENDING_ENTRY_IS_UPSYNC_PENDING = 1"
        // Stays 0 when the cursor is null, so a missing cursor reads as nothing pending.
        var count = 0
        val cursor = IAMSDKDatabase.getInstance().readableDatabase.rawQuery(query, null)
        cursor?.let {
            try {
                count = it.count
            } catch (exception: Exception) {
                IAMLoggingHelper.logException(IAMUserWalletDao::class.java.simpleName, exception)
                return false
            } finally {
                cursor.close()
            }
        }
        return count > 0
    }

    /**
     * Returns null if no wallet exists otherwise IAMUserWallet.
     */
    fun getActiveUserWallet(): IAMUserWallet? {
        val query =
            "SELECT * FROM $TABLE_USER_WALLET WHERE $USER_WALLET_WALLET_STATUS = ${IAMUserWalletStatus.ACTIVE.id()}"
        // Only the first matching row is built, so if several wallets are active the one returned
        // is whichever the query yields first.
        val cursor = IAMSDKDatabase.getInstance().readableDatabase.rawQuery(query, null) ?: return null
        try {
            // A stored status id or product quantities string that cannot be parsed throws inside
            // buildUserWallet; the catch below logs it and the caller receives null as if no
            // wallet existed.
            return if (cursor.count > 0 && cursor.moveToFirst()) {
                buildUserWallet(cursor)
            } else {
                null
            }
        } catch (exception: Exception) {
            IAMLoggingHelper.logException(IAMUserWalletDao::class.java.simpleName, exception)
            return null
        } finally {
            cursor.close()
        }
    }

    /**
     * Returns the number of active wallets.
     */
    fun getActiveUserWalletCount(): Int {
        val query = "SELECT " +
                "$USER_WALLET_WALLET_ID " +
                "FROM $TABLE_USER_WALLET " +
                "WHERE $USER_WALLET_WALLET_STATUS = ${IAMUserWalletStatus.ACTIVE.id()}"

        val cursor = IAMSDKDatabase.getInstance().readableDatabase.rawQuery(query, null) ?: return 0
        return try {
            cursor.count
        } catch (exception: Exception) {
            IAMLoggingHelper.logException(IAMUserWalletDao::class.java.simpleName, exception)
            0
        } finally {
            cursor.close()
        }
    }

    /**
     * Returns pending UpSync wallet pending entry.
     */
    fun getUpSyncPendingWalletPendingEntries(): List<IAMUserWalletPendingEntry> {
        val query = ("SELECT * " +
                "FROM $TABLE_USER_WALLET_PENDING_ENTRY " +
                "WHERE $USER_WALLET_IS_UPSYNC_PENDING = 1")
        val cursor = IAMSDKDatabase.getInstance().readableDatabase.rawQuery(query, null)
        val entries = mutableListOf<IAMUserWalletPendingEntry>()
        cursor?.let {
            try {
                // If buildWalletPendingEntry throws on a row, for example on an unknown product
                // type id, the loop stops, the error is logged, and the entries built before that
                // row are still returned.
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        entries.add(buildWalletPendingEntry(cursor))
                    } while (cursor.moveToNext())
                }
            } catch (exception: Exception) {
                IAMLoggingHelper.logException(
                    IAMUserWalletDao::class.java.simpleName,
                    exception
                )
            } finally {
                cursor.close()
            }
        }
        return entries
    }

    /**
     * Inserts all user wallet in the database.
     */
    fun insertAll(iamUserWalletList: List<IAMUserWallet>) {

        val db = IAMSDKDatabase.getInstance().writableDatabase
        // All wallets are written in one transaction; an exception on any item skips
        // setTransactionSuccessful, so endTransaction rolls back every insert in the list.
        db.beginTransaction()
        try {
            iamUserWalletList.forEach {
                // Passing the transaction's database makes each insert join the open transaction
                // instead of opening its own.
                insertOrUpdateWallet(it, db)
            }
            db.setTransactionSuccessful()
        } catch (exception: Exception) {
            IAMLoggingHelper.logException(IAMUserWalletDao::class.java.simpleName, exception)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Inserts or replaces a user wallet in the database.
     */
    fun insertOrUpdateWallet(userWallet: IAMUserWallet, database: SQLiteDatabase? = null): Boolean {
        // Falls back to the shared writable database when no transaction handle is given.
        val db = database ?: IAMSDKDatabase.getInstance().writableDatabase
        val userWalletDb = ContentValues()
        userWalletDb.put(USER_WALLET_WALLET_ID, userWallet.walletId)
        userWalletDb.put(USER_WALLET_USER_ID, userWallet.userId)
        userWalletDb.put(USER_WALLET_CREATION_TIME, userWallet.creationTime)
        userWalletDb.put(USER_WALLET_LAST_MODIFICATION_TIME, userWallet.lastModificationTime)
        userWalletDb.put(USER_WALLET_LAST_APPLIED_ENTRY_ID, userWallet.lastAppliedEntryId)
        // The quantity map is stored as JSON text and read back by buildUserWallet as a HashMap of
        // String to Long.
        userWalletDb.put(USER_WALLET_PRODUCT_QUANTITIES, Gson().toJson(userWallet.productQuantities))
        userWalletDb.put(USER_WALLET_WALLET_STATUS, userWallet.walletStatus.id())
        userWalletDb.put(USER_WALLET_IS_UPSYNC_PENDING, if (userWallet.upSyncPending) 1 else 0)
        userWalletDb.put(USER_WALLET_SDK_VERSION, userWallet.sdkVersion)
        userWalletDb.put(USER_WALLET_APP_VERSION, userWallet.appVersion)
        db.insertWithOnConflict(
            TABLE_USER_WALLET,
            null,
            userWalletDb,
            SQLiteDatabase.CONFLICT_REPLACE
        )
        return true
    }

    /**
     * Inserts or replaces a pending wallet entry into the database.
     */
    @Synchronized
    fun insertWalletPendingEntry(
        userWallet: IAMUserWalletPendingEntry,
        database: SQLiteDatabase? = null
    ): Boolean {
        val db = database ?: IAMSDKDatabase.getInstance().writableDatabase
        val pendingEntry = ContentValues()
        // Read before the insert under the method's lock, so two threads calling this method one
        // after another each see the other's number.
        val maxEntryId = maxEntryId()
        // Entry ids only grow: with a stored maximum of 7, an incoming id of 5 is saved as 8 while
        // an incoming id of 10 stays 10; on an empty table the maximum is 0, so id 0 becomes 1.
        if (userWallet.entryId <= maxEntryId) {
            pendingEntry.put(WALLET_PENDING_ENTRY_ID, maxEntryId + 1)
        } else {
            pendingEntry.put(WALLET_PENDING_ENTRY_ID, userWallet.entryId)
        }
        pendingEntry.put(WALLET_PENDING_ENTRY_UID, userWallet.entryUid)
        pendingEntry.put(WALLET_PENDING_ENTRY_USER_ID, userWallet.userId)
        pendingEntry.put(WALLET_PENDING_ENTRY_QUANTITY, userWallet.quantity)
        pendingEntry.put(WALLET_PENDING_ENTRY_PRODUCT_TYPE, userWallet.productType.id())
        pendingEntry.put(WALLET_PENDING_ENTRY_IS_UPSYNC_PENDING, if (userWallet.upSyncPending) 1 else 0)
        db.insertWithOnConflict(
            TABLE_USER_WALLET_PENDING_ENTRY,
            null,
            pendingEntry,
            SQLiteDatabase.CONFLICT_REPLACE
        )
        return true
    }

    /**
     * Returns true if upSync pending.
     */
    fun isUserWalletUpSyncRequired(): Boolean {
        var count = 0
        val query = "SELECT $USER_WALLET_WALLET_ID " +
                "FROM $TABLE_USER_WALLET " +
                "WHERE $USER_WALLET_IS_UPSYNC_PENDING = 1 AND $USER_WALLET_WALLET_STATUS = ${IAMUserWalletStatus.ACTIVE.id()}"
        val cursor = IAMSDKDatabase.getInstance().readableDatabase.rawQuery(query, null)
        cursor?.let {
            try {
                count = it.count
            } catch (exception: Exception) {
                IAMLoggingHelper.logException(IAMUserWalletDao::class.java.simpleName, exception)
            } finally {
                cursor.close()
            }
        }

        // The pending-entry table is queried only when no active wallet row is flagged.
        return if (count > 0) {
            true
        } else {
            isUserWalletPendingEntryUpSyncRequired()
        }
    }

    /**
     * Marks upSync required on wallet
     */
    fun markForceUpSyncRequiredOnWallet() {
        try {
            val db = IAMSDKDatabase.getInstance().writableDatabase
            // Flags every active wallet for upsync whatever its current flag, which makes
            // isUserWalletUpSyncRequired return true until the flag is cleared.
            db.execSQL("UPDATE $TABLE_USER_WALLET SET $USER_WALLET_IS_UPSYNC_PENDING = 1 WHERE $USER_WALLET_WALLET_STATUS = ${IAMUserWalletStatus.ACTIVE.id()}")
        } catch (exception: Exception) {
            IAMLoggingHelper.logException(IAMUserWalletDao::class.java.simpleName, exception)
        }
    }

    /**
     * Marks up sync done on old pending wallet pending entries.
     */
    fun markUpSyncDoneOnOlderWalletPendingEntries(entryId: Int, userId: String): Boolean {
        try {
            val db = IAMSDKDatabase.getInstance().writableDatabase
            db.execSQL(
                "UPDATE $TABLE_USER_WALLET_PENDING_ENTRY SET $WALLET_PENDING_ENTRY_IS_UPSYNC_PENDING = 0 " +
                        "WHERE $WALLET_PENDING_ENTRY_ID <= $entryId AND $WALLET_PENDING_ENTRY_USER_ID = ?",
                arrayOf<Any>(userId)
            )
            return true
        } catch (exception: Exception) {
            IAMLoggingHelper.logException(IAMUserWalletDao::class.java.simpleName, exception)
            return false
        }
    }

    /**
     * Marks up sync completed on wallet pending entries.
     */
    fun markUpSyncDoneOnWalletPendingEntries(
        entries: List<String>,
        db: SQLiteDatabase
    ): Boolean {

        try {
            db.execSQL(
                "UPDATE $TABLE_USER_WALLET_PENDING_ENTRY SET $WALLET_PENDING_ENTRY_IS_UPSYNC_PENDING = 0 " +
                        "WHERE $WALLET_PENDING_ENTRY_UID  IN  (${entries.joinToString(",") { "?" }})",
                entries.toTypedArray()
            )
            return true
        } catch (exception: Exception) {
            IAMLoggingHelper.logException(IAMUserWalletDao::class.java.simpleName, exception)
            return false
        }
    }

    /**
     * Returns max entry id available in table.
     */
    fun maxEntryId(): Int {
        // Picks the single highest entry id in the table; LIMIT 0,1 means skip none and take one.
        val query = "SELECT $WALLET_PENDING_ENTRY_ID " +
                "FROM $TABLE_USER_WALLET_PENDING_ENTRY " +
                "ORDER BY $WALLET_PENDING_ENTRY_ID DESC " +
                "LIMIT 0,1"
        val cursor = IAMSDKDatabase.getInstance().readableDatabase.rawQuery(query, null) ?: return 0
        return try {
            if (cursor.count > 0 && cursor.moveToFirst()) {
                cursor.getInt(cursor.getColumnIndex(WALLET_PENDING_ENTRY_ID))
            } else {
                // An empty table yields 0, so the first renumbered entry in
                // insertWalletPendingEntry gets 1.
                0
            }
        } catch (exception: Exception) {
            IAMLoggingHelper.logException(IAMUserWalletDao::class.java.simpleName, exception)
            0
        } finally {
            cursor.close()
        }
    }

    /**
     * Builds wallet pending entry and returns
     */
    private fun buildWalletPendingEntry(cursor: Cursor): IAMUserWalletPendingEntry {
        return IAMUserWalletPendingEntry(
            cursor.getInt(cursor.getColumnIndex(WALLET_PENDING_ENTRY_ID)),
            cursor.getString(cursor.getColumnIndex(WALLET_PENDING_ENTRY_UID)),
            cursor.getString(cursor.getColumnIndex(WALLET_PENDING_ENTRY_USER_ID)),
            cursor.getLong(cursor.getColumnIndex(WALLET_PENDING_ENTRY_QUANTITY)),
            IAMProductType.valueOf(cursor.getInt(cursor.getColumnIndex(WALLET_PENDING_ENTRY_PRODUCT_TYPE)))!!,
            cursor.getInt(cursor.getColumnIndex(WALLET_PENDING_ENTRY_IS_UPSYNC_PENDING)) == 1
        )
    }

    /**
     * Builds wallet and returns
     */
    private fun buildUserWallet(cursor: Cursor): IAMUserWallet {
        // The type token keeps the generic map type at runtime, so Gson builds a HashMap of String
        // to Long rather than its default number types.
        val storageType = object : TypeToken<HashMap<String, Long>>() {}.type
        return IAMUserWallet(
            cursor.getString(cursor.getColumnIndex(USER_WALLET_WALLET_ID)),
            cursor.getString(cursor.getColumnIndex(USER_WALLET_USER_ID)),
            Gson().fromJson(
                cursor.getString(cursor.getColumnIndex(USER_WALLET_PRODUCT_QUANTITIES)),
                storageType
            ),
            IAMUserWalletStatus.valueOf(
                cursor.getInt(
                    cursor.getColumnIndex(
                        USER_WALLET_WALLET_STATUS
                    )
                )
            )!!,
            cursor.getInt(cursor.getColumnIndex(USER_WALLET_IS_UPSYNC_PENDING)) == 1,
            cursor.getInt(cursor.getColumnIndex(USER_WALLET_LAST_APPLIED_ENTRY_ID)),
            cursor.getLong(cursor.getColumnIndex(USER_WALLET_CREATION_TIME)),
            cursor.getLong(cursor.getColumnIndex(USER_WALLET_LAST_MODIFICATION_TIME)),
            cursor.getInt(cursor.getColumnIndex(USER_WALLET_SDK_VERSION)),
            cursor.getInt(cursor.getColumnIndex(USER_WALLET_APP_VERSION))
        )
    }
}
