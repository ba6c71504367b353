/*
 * Reads and writes typed key-value pairs in a single private SharedPreferences file that every
 * method opens, so all keys share one namespace. Writes go through apply(), which updates the
 * in-memory values at once and writes to disk in the background, so a read right after a save sees
 * the new value. Absent keys read as null, 0, 0L or false unless a default is passed.
 */
package com.selrivio.inappmarket.data.local

import android.content.Context

object IAMPrefDao {

    /**
     * Every method opens this same file name, so changing it leaves all stored values unreachable.
     */
    private const val TABLE = "IAM_SDK_DATA"
    const val PREF_PURCHASE_DOWN_SYNC_START_TIME = "purchase_down_sync_start_time"
    const val PREF_LOGIN_REWARD_CLAIMED = "login_reward_claimed"
    const val PREF_DAILY_REWARD_CLAIM_DATE = "daily_reward_claim_date"
    /**
     * The stored key includes its suffix, so editing this string makes an earlier saved flag read
     * as unset.
     */
    const val PREF_IS_DEFAULT_IAM_PRODUCTS_INSERTED = "is_default_iam_products_inserted_v2"
    const val PREF_IAM_PRODUCT_LAST_DOWN_SYNC_TIME = "iam_product_last_down_sync_time"
    const val PREF_OLD_CURRENCY_MIGRATION_DONE = "old_currency_migration_done"

    fun saveStringVal(context: Context, key: String, value: String?) {
        val editor = context
            .getSharedPreferences(TABLE, Context.MODE_PRIVATE)
            .edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getStringVal(context: Context, key: String): String? {
        val sharedPreferences = context.getSharedPreferences(TABLE, Context.MODE_PRIVATE)
        return sharedPreferences.getString(key, null)
    }

    fun saveLongVal(context: Context, key: String, value: Long) {
        val editor = context
            .getSharedPreferences(TABLE, Context.MODE_PRIVATE)
            .edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun saveIntVal(context: Context, key: String, value: Int) {
        val editor = context
            .getSharedPreferences(TABLE, Context.MODE_PRIVATE)
            .edit()
        editor.putInt(key, value)
        editor.apply()
    }

    /**
     * An absent key reads as 0L, so callers cannot tell an unset time from a stored zero; a key
     * saved as another type throws ClassCastException.
     */
    fun getLongValue(context: Context, key: String): Long =
        context.getSharedPreferences(TABLE, Context.MODE_PRIVATE).getLong(key, 0L)

    fun getIntValue(context: Context, key: String): Int =
        context.getSharedPreferences(TABLE, Context.MODE_PRIVATE).getInt(key, 0)

    // Save boolean variable
    fun saveBooleanValue(context: Context, key: String, value: Boolean) {
        val editor = context
            .getSharedPreferences(TABLE, Context.MODE_PRIVATE)
            .edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    // Get boolean variable
    fun getBooleanValue(context: Context, key: String): Boolean {
        return context.getSharedPreferences(TABLE, Context.MODE_PRIVATE).getBoolean(key, false)
    }

    /**
     * Lets the caller choose what an absent key reads as, instead of the fixed false above.
     */
    fun getBooleanValue(context: Context, key: String, defaultValue: Boolean): Boolean {
        return context.getSharedPreferences(TABLE, Context.MODE_PRIVATE).getBoolean(key, defaultValue)
    }

}
