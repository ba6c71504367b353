/*
 * Stores in-app market products in one SQLite table and reads them back as IAMProduct objects.
 * CREATE_TABLE_PRODUCT defines the table and insertAll writes rows in one transaction. Each query
 * method runs raw SQL on the shared readable database, walks the cursor and turns each row into an
 * IAMProduct through buildProduct. Enum fields are stored as their id() integers and booleans as 1
 * or 0, so the encodings in insertAll and buildProduct must stay in step. Every reader catches and
 * logs its own exceptions and closes its cursor, then returns what it has collected: a list,
 * possibly empty, null or 0.
 */
package com.selrivio.inappmarket.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils

import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductStatus
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.utils.IAMLoggingHelper

internal object IAMProductDao {
    /**
     * Not private, so other code can refer to the table name; of the column names, only
     * REWARD_TYPE is also non-private.
     */
    const val TABLE_IAM_PRODUCT = "iam_product"
    /**
     * SQLite fills this row key itself. buildProduct never reads it and insertAll never sets it,
     * so products are matched by product_id instead.
     */
    private const val PRODUCT_AUTO_ID = "product_auto_id"
    private const val PRODUCT_ID = "product_id"
    private const val TITLE = "title"
    private const val DESCRIPTION = "description"
    private const val IMAGE_KEY = "image_key"
    private const val IMAGE_URL = "image_url"
    private const val IMAGE_DRAWABLE = "image_drawable"
    private const val QUANTITY = "quantity"
    private const val EXTRA_QUANTITY = "extra_quantity"
    private const val PRICE = "price"
    private const val FORMATTED_PRICE = "formatted_price"
    private const val CURRENCY = "currency"
    private const val LAST_MODIFICATION_TIME = "last_modification_time"
    private const val PRODUCT_TYPE = "product_type"
    private const val IS_ONE_TIME_PRODUCT = "is_one_time_product"
    const val REWARD_TYPE = "reward_type"
    private const val PRODUCT_STATUS = "product_status"
    private const val SORTING_ORDER = "sorting_order"
    private const val MINIMUM_SDK_VERSION = "minimum_sdk_version"
    private const val IS_VALIDATED = "is_validated"

    /**
     * UNIQUE(product_id) ON CONFLICT REPLACE means a new row with an existing product_id deletes
     * the old row and takes its place under a new product_auto_id, so each product_id is stored at
     * most once. The INTEGER columns hold enum ids and 1/0 flags as read back in buildProduct, and
     * the columns marked NULL may hold NULL, which getString returns as null.
     */
    internal const val CREATE_TABLE_PRODUCT = "CREATE TABLE $TABLE_IAM_PRODUCT(" +
            "$PRODUCT_AUTO_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            "$PRODUCT_ID VARCHAR, " +
            "$TITLE TEXT NULL, " +
            "$DESCRIPTION TEXT NULL, " +
            "$IMAGE_KEY TEXT NULL, " +
            "$IMAGE_URL TEXT NULL, " +
            "$IMAGE_DRAWABLE INTEGER, " +
            "$QUANTITY INTEGER, " +
            "$EXTRA_QUANTITY INTEGER, " +
            "$FORMATTED_PRICE VARCHAR NULL, " +
            "$PRICE BIGINT, " +
            "$CURRENCY INTEGER, " +
            "$IS_ONE_TIME_PRODUCT INTEGER, " +
            "$PRODUCT_TYPE INTEGER, " +
            "$REWARD_TYPE INTEGER, " +
            "$PRODUCT_STATUS INTEGER, " +
            "$SORTING_ORDER INTEGER, " +
            "$LAST_MODIFICATION_TIME BIGINT, " +
            "$MINIMUM_SDK_VERSION INTEGER," +
            "$IS_VALIDATED INTEGER, " +
            "UNIQUE ($PRODUCT_ID) ON CONFLICT REPLACE" +
            ");"

    /**
     * Reads the row at the cursor's current position into an IAMProduct. Each column is looked up
     * by name, so the column order that SELECT * returns does not matter, and every column except
     * product_auto_id is read.
     */
    private fun buildProduct(cursor: Cursor): IAMProduct {
        val productId =
            cursor.getString(cursor.getColumnIndex(PRODUCT_ID))
        val title =
            cursor.getString(cursor.getColumnIndex(TITLE))
        val description =
            cursor.getString(cursor.getColumnIndex(DESCRIPTION))
        val imageKey =
            cursor.getString(cursor.getColumnIndex(IMAGE_KEY))
        val imageUrl =
            cursor.getString(cursor.getColumnIndex(IMAGE_URL))
        val imageDrawable =
            cursor.getInt(cursor.getColumnIndex(IMAGE_DRAWABLE))
        val quantity =
            cursor.getLong(cursor.getColumnIndex(QUANTITY))
        val extraQuantity =
            cursor.getLong(cursor.getColumnIndex(EXTRA_QUANTITY))
        val formattedPrice =
            cursor.getString(cursor.getColumnIndex(FORMATTED_PRICE))
        val price =
            cursor.getLong(cursor.getColumnIndex(PRICE))
        // currency, product_type, reward_type and product_status hold the ids that insertAll
        // wrote. If valueOf returns null for an id, the !! throws, and the calling query's catch
        // logs the error and keeps the rows built before that one.
        val currency =
            IAMCurrency.valueOf(
                cursor.getInt(cursor.getColumnIndex(CURRENCY))
            )!!
        val lastModificationTime =
            cursor.getLong(cursor.getColumnIndex(LAST_MODIFICATION_TIME))
        val productType =
            IAMProductType.valueOf(
                cursor.getInt(cursor.getColumnIndex(PRODUCT_TYPE))
            )!!
        val rewardType =
            IAMRewardType.valueOf(
                cursor.getInt(cursor.getColumnIndex(REWARD_TYPE))
            )!!
        val status =
            IAMProductStatus.valueOf(
                cursor.getInt(cursor.getColumnIndex(PRODUCT_STATUS))
            )!!
        // Only a stored 1 reads as true. insertAll writes 1 or 0, and any other stored value reads
        // as false.
        val isOneTimeProduct =
            cursor.getInt(cursor.getColumnIndex(IS_ONE_TIME_PRODUCT)) == 1

        val minimumSdkVersion =
            cursor.getInt(cursor.getColumnIndex(MINIMUM_SDK_VERSION))

        val isValidated =
            cursor.getInt(cursor.getColumnIndex(IS_VALIDATED)) == 1

        val sortingOrder =
            cursor.getInt(cursor.getColumnIndex(SORTING_ORDER))

        return IAMProduct(
            productId,
            title,
            description,
            imageKey,
            imageUrl,
            imageDrawable,
            quantity,
            extraQuantity,
            formattedPrice,
            price,
            currency,
            lastModificationTime,
            productType,
            rewardType,
            status,
            isOneTimeProduct,
            minimumSdkVersion,
            isValidated,
            sortingOrder
        )
    }

    /**
     * Returns every row with no filter or ordering. A caller that already holds an open
     * SQLiteDatabase can pass it in; otherwise the shared readableDatabase is used. If an
     * exception occurs mid-scan, the list keeps the rows read so far.
     */
    fun getAllProducts(database: SQLiteDatabase? = null): List<IAMProduct> {
        val products = arrayListOf<IAMProduct>()
        val selectQuery = "SELECT * FROM $TABLE_IAM_PRODUCT"
        val db : SQLiteDatabase = database ?: IAMSDKDatabase.instance.readableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        cursor?.let {
            try {
                // moveToFirst returns false on an empty cursor, so an empty result yields an empty
                // list and buildProduct is never called.
                if (it.count > 0 && it.moveToFirst()) {
                    do {
                        val product = buildProduct(it)
                        products.add(product)
                    } while (it.moveToNext())
                }
            } catch (exp: Exception) {
                IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, exp)
            } finally {
                // Runs in finally so the cursor is released on both the normal and the exception
                // path; the database itself stays open.
                it.close()
            }
        }
        return products
    }

    /**
     * Looks up products whose product_id is in productIds, with no status, validation or ordering
     * condition. The ids are written into the SQL text, so ["a", "b'c"] becomes IN ('a','b''c').
     * Ids that are not in the table are simply absent from the result.
     */
    fun getProductListByIds(productIds: List<String>): List<IAMProduct> {
        val products = arrayListOf<IAMProduct>()
        // single quotes are doubled so an id cannot end the SQL string literal
        val selectQuery =
            "SELECT * FROM $TABLE_IAM_PRODUCT WHERE $PRODUCT_ID IN ('${
                TextUtils.join(
                    "','",
                    productIds.map { it.replace("'", "''") }
                )
            }')"
        val db: SQLiteDatabase = IAMSDKDatabase.instance.readableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        cursor?.let {
            try {
                if (it.count > 0 && it.moveToFirst()) {
                    do {
                        val product = buildProduct(it)
                        products.add(product)
                    } while (it.moveToNext())
                }
            } catch (exp: Exception) {
                IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, exp)
            } finally {
                it.close()
            }
        }
        return products
    }

    /**
     * Binds productId as a ? argument instead of placing it in the SQL text. Because product_id is
     * unique, at most one row can match; null is returned when none matches or when reading fails.
     */
    fun getProductById(productId: String): IAMProduct? {
        var product: IAMProduct? = null
        val selectQuery =
            "SELECT * FROM $TABLE_IAM_PRODUCT WHERE $PRODUCT_ID = ?"
        val db: SQLiteDatabase = IAMSDKDatabase.instance.readableDatabase
        val cursor = db.rawQuery(selectQuery, arrayOf(productId))
        cursor?.let {
            try {
                if (it.count > 0 && it.moveToFirst()) {
                    product = buildProduct(it)
                }
            } catch (exp: Exception) {
                IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, exp)
            } finally {
                it.close()
            }
        }
        return product
    }

    /**
     * Does the same id lookup as getProductListByIds, but keeps only rows whose
     * minimum_sdk_version is at most 1 and sorts them by sorting_order, then quantity. For
     * example, rows (order 2, qty 10), (order 1, qty 500) and (order 1, qty 100) come back as qty
     * 100, 500, 10.
     */
    fun getAllProducts(productIds: List<String>): List<IAMProduct> {
        val products = arrayListOf<IAMProduct>()
        // single quotes are doubled so an id cannot end the SQL string literal
        val selectQuery =
            "SELECT * FROM $TABLE_IAM_PRODUCT WHERE $MINIMUM_SDK_VERSION <= 1  AND $PRODUCT_ID IN ('${
                TextUtils.join(
                    "','",
                    productIds.map { it.replace("'", "''") }
                )
            }') ORDER BY $SORTING_ORDER ASC, $QUANTITY ASC"
        val db = IAMSDKDatabase.instance.readableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        cursor?.let {
            try {
                if (it.count > 0 && it.moveToFirst()) {
                    do {
                        val product = buildProduct(it)
                        products.add(product)
                    } while (it.moveToNext())
                }
            } catch (exp: Exception) {
                IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, exp)
            } finally {
                it.close()
            }
        }
        return products
    }

    /**
     * Returns products that are ACTIVE, validated, of the given type and with minimum_sdk_version
     * at most 1, sorted by sorting_order and then quantity. The status and type ids are placed in
     * the SQL as integers taken from id().
     */
    fun getValidatedActiveProducts(productType: IAMProductType): List<IAMProduct> {
        val products = arrayListOf<IAMProduct>()
        val selectQuery =
            "SELECT * FROM $TABLE_IAM_PRODUCT " +
                    "WHERE $PRODUCT_STATUS = ${IAMProductStatus.ACTIVE.id()} " +
                    "AND $IS_VALIDATED = 1 " +
                    "AND $MINIMUM_SDK_VERSION <= 1 " +
                    " AND $PRODUCT_TYPE = ${productType.id()} " +
                    " ORDER BY $SORTING_ORDER ASC, $QUANTITY ASC"
        val db : SQLiteDatabase = IAMSDKDatabase.instance.readableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        cursor?.let {
            try {
                if (it.count > 0 && it.moveToFirst()) {
                    do {
                        val product = buildProduct(it)
                        products.add(product)
                    } while (it.moveToNext())
                }
            } catch (exp: Exception) {
                IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, exp)
            } finally {
                it.close()
            }
        }
        return products
    }

    /**
     * Applies the same conditions and order as getValidatedActiveProducts. The WHERE clauses
     * appear in a different sequence, which does not change which rows match.
     */
    fun getValidatedProductsByProductType(productType: IAMProductType): List<IAMProduct> {
        val products = arrayListOf<IAMProduct>()
        val selectQuery =
            "SELECT * FROM $TABLE_IAM_PRODUCT " +
                    "WHERE $PRODUCT_STATUS = ${IAMProductStatus.ACTIVE.id()} " +
                    "AND $IS_VALIDATED = 1 " +
                    "AND $PRODUCT_TYPE = ${productType.id()} " +
                    "AND $MINIMUM_SDK_VERSION <= 1 " +
                    "ORDER BY $SORTING_ORDER ASC, $QUANTITY ASC"
        val db : SQLiteDatabase = IAMSDKDatabase.instance.readableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        cursor?.let {
            try {
                if (it.count > 0 && it.moveToFirst()) {
                    do {
                        val product = buildProduct(it)
                        products.add(product)
                    } while (it.moveToNext())
                }
            } catch (exp: Exception) {
                IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, exp)
            } finally {
                it.close()
            }
        }
        return products
    }

    /**
     * Narrows the getValidatedProductsByProductType filter to one currency by comparing the stored
     * currency id with currency.id().
     */
    fun getValidatedProductsByProductTypeAndCurrency(productType: IAMProductType, currency: IAMCurrency): List<IAMProduct> {
        val products = arrayListOf<IAMProduct>()
        val selectQuery =
            "SELECT * FROM $TABLE_IAM_PRODUCT " +
                    "WHERE $PRODUCT_STATUS = ${IAMProductStatus.ACTIVE.id()} " +
                    "AND $IS_VALIDATED = 1 " +
                    "AND $PRODUCT_TYPE = ${productType.id()} " +
                    "AND $CURRENCY = ${currency.id()} " +
                    "AND $MINIMUM_SDK_VERSION <= 1 " +
                    "ORDER BY $SORTING_ORDER ASC, $QUANTITY ASC"
        val db : SQLiteDatabase = IAMSDKDatabase.instance.readableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        cursor?.let {
            try {
                if (it.count > 0 && it.moveToFirst()) {
                    do {
                        val product = buildProduct(it)
                        products.add(product)
                    } while (it.moveToNext())
                }
            } catch (exp: Exception) {
                IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, exp)
            } finally {
                it.close()
            }
        }
        return products
    }

    /**
     * Adds a reward_type match to the type-and-currency filter and returns every matching row,
     * ordered by sorting_order and then quantity.
     */
    fun getValidatedRewardProductByProductTypeAndCurrency(productType: IAMProductType, currency: IAMCurrency, rewardType: IAMRewardType): List<IAMProduct> {
        val products = arrayListOf<IAMProduct>()
        val selectQuery =
            "SELECT * FROM $TABLE_IAM_PRODUCT " +
                    "WHERE $PRODUCT_STATUS = ${IAMProductStatus.ACTIVE.id()} " +
                    "AND $IS_VALIDATED = 1 " +
                    "AND $PRODUCT_TYPE = ${productType.id()} " +
                    "AND $CURRENCY = ${currency.id()} " +
                    "AND $REWARD_TYPE = ${rewardType.id()} " +
                    "AND $MINIMUM_SDK_VERSION <= 1 " +
                    "ORDER BY $SORTING_ORDER ASC, $QUANTITY ASC"
        val db: SQLiteDatabase = IAMSDKDatabase.instance.readableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        cursor?.let {
            try {
                if (it.count > 0 && it.moveToFirst()) {
                    do {
                        val product = buildProduct(it)
                        products.add(product)
                    } while (it.moveToNext())
                }
            } catch (exp: Exception) {
                IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, exp)
            } finally {
                it.close()
            }
        }
        return products
    }

    /**
     * Reads only the product_id column of ACTIVE rows in the given currency. It does not check
     * is_validated or minimum_sdk_version and does not sort the result.
     */
    fun getActiveProductIdsByCurrency(currency: IAMCurrency): List<String> {
        val productIdList = arrayListOf<String>()
        val selectQuery =
            "SELECT $PRODUCT_ID FROM $TABLE_IAM_PRODUCT " +
                    "WHERE $PRODUCT_STATUS = ${IAMProductStatus.ACTIVE.id()} " +
                    "AND $CURRENCY = ${currency.id()}"
        val db = IAMSDKDatabase.instance.readableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        cursor?.let {
            try {
                if (it.count > 0 && it.moveToFirst()) {
                    do {
                        val productId =
                            it.getString(it.getColumnIndex(PRODUCT_ID))
                        productIdList.add(productId)
                    } while (it.moveToNext())
                }
            } catch (exp: Exception) {
                IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, exp)
            } finally {
                it.close()
            }
        }
        return productIdList
    }

    /**
     * Writes every product in one transaction and replaces any stored row with the same
     * product_id. If any step throws, setTransactionSuccessful is skipped, so endTransaction rolls
     * back the whole batch; the exception is only logged and the method returns normally.
     */
    fun insertAll(productList: List<IAMProduct>) {
        val db : SQLiteDatabase = IAMSDKDatabase.instance.writableDatabase
        db.beginTransaction()
        try {
            for (product in productList) {
                val values = ContentValues()
                values.put(PRODUCT_ID, product.productId)
                values.put(TITLE, product.title)
                values.put(DESCRIPTION, product.description)
                values.put(IMAGE_KEY, product.imageKey)
                values.put(IMAGE_URL, product.imageUrl)
                values.put(IMAGE_DRAWABLE, product.imageDrawable)
                values.put(QUANTITY, product.quantity)
                values.put(EXTRA_QUANTITY, product.extraQuantity)
                values.put(FORMATTED_PRICE, product.formattedPrice)
                values.put(PRICE, product.price)
                // Enums are stored as their id() integers, which buildProduct converts back with
                // valueOf.
                values.put(CURRENCY, product.currency.id())
                values.put(LAST_MODIFICATION_TIME, product.lastModificationTime)
                values.put(PRODUCT_TYPE, product.productType.id())
                values.put(REWARD_TYPE, product.rewardType.id())
                values.put(PRODUCT_STATUS, product.status.id())
                values.put(SORTING_ORDER, product.sortingOrder)
                values.put(IS_VALIDATED, if(product.isValidated) 1 else 0)
                values.put(
                    IS_ONE_TIME_PRODUCT,
                    if (product.isOneTimeProduct) 1 else 0
                )
                values.put(MINIMUM_SDK_VERSION, product.minimumSdkVersion)
                // Both this CONFLICT_REPLACE and the table's ON CONFLICT REPLACE handle a
                // duplicate product_id by replacing the old row.
                db.insertWithOnConflict(
                    TABLE_IAM_PRODUCT,
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            // Reached only when the loop finishes without an exception, which marks the batch for
            // commit.
            db.setTransactionSuccessful()
        } catch (exception: Exception) {
            IAMLoggingHelper.logException(
                IAMProductDao::class.java.simpleName,
                exception
            )
        } finally {
            // Commits when setTransactionSuccessful has run and rolls back otherwise. It runs on
            // every path, so the transaction is never left open.
            db.endTransaction()
        }
    }

    /**
     * Returns the largest last_modification_time in the table. LIMIT 0,1 takes one row from offset
     * 0 of the descending order, so stored times 100, 300 and 200 give 300. Returns 0 when the
     * table is empty or the read fails.
     */
    fun lastModificationTime(): Long {
        val selectQuery =
            "SELECT $LAST_MODIFICATION_TIME FROM $TABLE_IAM_PRODUCT ORDER BY $LAST_MODIFICATION_TIME DESC LIMIT 0,1"
        val db: SQLiteDatabase = IAMSDKDatabase.instance.readableDatabase
        var lastModificationTime: Long = 0
        val cursor = db.rawQuery(selectQuery, null)
        cursor?.let {
            try {
                if (it.count > 0 && it.moveToFirst()) {
                    lastModificationTime =
                        it.getLong(it.getColumnIndex(LAST_MODIFICATION_TIME))
                }
            } catch (exception: Exception) {
                IAMLoggingHelper.logException(
                    IAMProductDao::class.java.simpleName,
                    exception
                )
            } finally {
                it.close()
            }
        }
        return lastModificationTime
    }
}
