/*
 * Wraps the SelriVioIAMSDK singleton for gem balance, undo pricing, default product seeding, store
 * and popup views, and avatar mapping, and keeps a monetization score in UserDataPrefs. Most
 * methods dereference the SDK instance with !!, so it must exist before they run; only
 * getAvatarData and getActiveOrPurchasedProducts tolerate its absence. maybeShowRemoveAdsPopup
 * combines purchase state, stored timestamps, win counts and remote config thresholds before
 * asking the SDK to show the popup, and it records each successful showing. createClientCallback
 * supplies the SDK with the game's avatar inventory, crash reporting, server time and theme.
 */
package app.ads.manager

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMInventoryItem
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMServerTimeCallback
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.callback.ServerTimeCallback
import com.selrivio.sdk.entity.AvatarData
import com.dalnovia.selrivio.SelriVioApplication
import com.dalnovia.selrivio.common.firebase.RemoteConfigHelper
import com.dalnovia.selrivio.model.product.Avatar
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.Calendar
import app.res.DimenIds
import app.util.AppUtils
import app.util.CrashReporter
import app.util.DateUtils
import app.util.SharedPrefsHelper
import app.storage.UserDataPrefs
import app.storage.LevelScoreDao
import app.game.GameUtil
import com.google.gson.Gson

object Settings {

    fun consumeGems() {
        SelriVioIAMSDK.getInstance()!!.consumeGems(IAMProductType.UNDO)
    }


    /**
     * Skipped when the SDK's stored flag is set, which this method only reads and never writes. A
     * read failure, including OutOfMemoryError, is reported to CrashReporter, and the insert call
     * still runs with the fallback value.
     */
    fun insertDefaultProducts(context: Context) {
        if (isDefaultProductsInserted(context)) return

        var iamProductListJson: String
        try {
            val inputStream = context.assets.open("default_iam_products.txt")
            val reader = BufferedReader(
                InputStreamReader(
                    inputStream,
                    Charset.forName("UTF-8")
                )
            )
            iamProductListJson = reader.use { Gson().fromJson(it, String::class.java) }
        } catch (ex: Exception) {
            CrashReporter.recordException(Settings::class.java.simpleName, ex)
            iamProductListJson = ""
        } catch (ex: OutOfMemoryError) {
            CrashReporter.recordException(Settings::class.java.simpleName, Exception(ex.message))
            iamProductListJson = ""
        }

        SelriVioIAMSDK.getInstance()!!.insertDefaultIamProductList(context, iamProductListJson)
    }

    fun isDefaultProductsInserted(context: Context): Boolean {
        return IAMPrefDao.getBooleanValue(context, "is_default_iam_products_inserted_v2")
    }


    fun registerDataRefreshCallback(tag: String, iamDataRefreshCallback: IAMDataRefreshCallback) {
        SelriVioIAMSDK.getInstance()!!.registerIAMDataRefreshCallback(tag, iamDataRefreshCallback)
    }


    fun unregisterDataRefreshCallback(tag: String) {
        SelriVioIAMSDK.getInstance()!!.unregisterIAMDataRefreshCallback(tag)
    }

    private fun getAvailableGems(): Long {
        return SelriVioIAMSDK.getInstance()!!.getAvailableGems()
    }


    fun getAvailableGemsFormatted(): String {
        return SelriVioIAMSDK.getInstance()!!.getAvailableGemsFormattedValue()
    }

    fun isLowOnGems(): Boolean {
        // True only when the balance is strictly below the remote threshold. With a threshold of
        // 10, a balance of 9 gems is low and 10 is not.
        return getAvailableGems() < RemoteConfigHelper.getLowGemsThreshold()
    }

    fun isLowOnGemsCheck(): Boolean {
        return isLowOnGems()
    }

    fun syncTransactions(triggerFullSync: Boolean) {
        SelriVioIAMSDK.getInstance()!!.syncIAMTransactions(triggerFullSync)
    }

    /**
     * With no undo product the label is made INVISIBLE, which keeps its layout space, rather than
     * GONE.
     */
    fun bindUndoPrice(context: Context, tvUndo: TextView) {
        val undoProduct = SelriVioIAMSDK.getInstance()!!.undoProduct()
        undoProduct?.run {
            tvUndo.text = price.toString()
            tvUndo.visibility = View.VISIBLE
        } ?: run { tvUndo.visibility = View.INVISIBLE }
    }

    fun canAffordUndo(): Boolean {
        val undoProduct = SelriVioIAMSDK.getInstance()!!.undoProduct()
        // A missing undo product counts as price 0, so the check then passes whenever the balance
        // is zero or more. With a price of 5 and a balance of 4 gems, it fails.
        return (undoProduct?.price ?: 0L) <= getAvailableGems()
    }



    fun showRemoveAdsPopupView(
        activity: Activity,
        rootView: ViewGroup,
        storeViewCallback: IAMStoreViewCallback,
        popupViewType: Int,
        popupSource: String
    ): Boolean {
        return SelriVioIAMSDK.getInstance()!!.showRemoveAdsPopupView(
            activity,
            rootView,
            storeViewCallback,
            popupViewType,
            popupSource
        )
    }


    fun isRemoveAdsPurchased(): Boolean {
        return SelriVioIAMSDK.getInstance()!!.isRemoveAdsPurchased()
    }


    fun checkAndShowInventoryProductPopupView(productId: String, activity: Activity, rootView: ViewGroup, iamStoreViewCallback: IAMStoreViewCallback, source: String): Boolean {
        return SelriVioIAMSDK.getInstance()!!.checkAndShowInventoryProductPopupView(productId, activity, rootView, iamStoreViewCallback, source)
    }

    fun showWatchAdPopup(activity: Activity, rootView: ViewGroup, iamStoreViewCallback: IAMStoreViewCallback, source: String): Boolean {
        return SelriVioIAMSDK.getInstance()!!.showWatchAdPopupView(activity, rootView, iamStoreViewCallback, source)
    }

    // Shows the remove ads popup only when all of these hold:
    // 1. Ads should not be purchased.
    // 2. 15 mins should have been elapsed since first app open
    // 3. The popup was never shown, or more than 2 days have passed since it was last shown.
    // 4. Either user should have completed the configured number of games, reached the configured
    //    online score or played on 2 different days
    fun maybeShowRemoveAdsPopup(
        activity: Activity,
        rootView: ViewGroup,
        iamStoreViewCallback: IAMStoreViewCallback,
        source: String
    ): Boolean {

        if (isRemoveAdsPurchased())
            return false

        val currentTime = Calendar.getInstance().timeInMillis
        // 15 * 60 * 1000 is 900,000 ms. The popup stays blocked up to and including that instant,
        // so strictly more time must have passed since first open.
        if (currentTime <= SharedPrefsHelper.getFirstAppOpenTime(activity) + 15 * 60 * 1000)
            return false

        val lastPopupShownTime = UserDataPrefs.getLong2(activity, "PREF_REMOVE_ADS_POPUP_SHOW_TIME")
        // A stored time of 0 means never shown. Otherwise daysBetween must exceed 2, so a result
        // of 3 qualifies and 2 does not. A negative stored value passes neither test.
        if ((lastPopupShownTime == 0L) || (lastPopupShownTime > 0 && DateUtils.daysBetween(DateUtils.calendarFromMillis(lastPopupShownTime), Calendar.getInstance()) > 2)) {
            val userGameCompletionData = GameUtil.getLeaderBoardData(activity)
            // A missing leaderboard record counts as a score of 0. gamesCompleted sums wins across
            // easy, medium and hard.
            val coinsScored = userGameCompletionData?.score ?: 0L
            val gamesCompleted = LevelScoreDao.countEasyWins() + LevelScoreDao.countMediumWins() + LevelScoreDao.countHardWins()
            val daysPlayed = UserDataPrefs.getInt2(activity, "PREF_USER_PLAY_DAYS_COUNT")

            // Thresholds are read under the rate_popup_ remote keys, and any one of the three
            // conditions is enough.
            if (gamesCompleted >= RemoteConfigHelper.getNumber("rate_popup_levels") ||
                coinsScored >= RemoteConfigHelper.getNumber("rate_popup_online_points") ||
                daysPlayed >= 2
            ) {
                // The show time and display count are written only when the SDK reports that the
                // popup was shown, so a refused show does not restart the waiting period. The
                // count starts from 0 when unset.
                if (SelriVioIAMSDK.getInstance()!!.showRemoveAdsPopupView(activity, rootView, iamStoreViewCallback, 2, source)) {
                    UserDataPrefs.putLong(activity, "PREF_REMOVE_ADS_POPUP_SHOW_TIME", Calendar.getInstance().timeInMillis)
                    UserDataPrefs.putInt(activity, "PREF_REMOVE_ADS_POPUP_DISPLAY_COUNT", UserDataPrefs.getIntWithDefault(activity, "PREF_REMOVE_ADS_POPUP_DISPLAY_COUNT", 0) + 1)
                    return true
                }
            }
        }

        return false
    }

    fun getAvatarData(avatarId: String): AvatarData? {
        // Safe calls make a missing SDK instance or an unknown product id yield null. toAvatarData
        // can still throw for a product with no matching Avatar.
        return SelriVioIAMSDK.getInstance()?.getClientSupportedUserProductByProductId(avatarId)?.run { Settings.toAvatarData(this) }
    }

    fun getActiveOrPurchasedProducts(productType: IAMProductType): List<IAMUserProduct> {
        return SelriVioIAMSDK.getInstance()?.getClientSupportedActiveOrPurchasedProducts(productType) ?: emptyList()
    }

    fun toAvatarData(iamUserProduct: IAMUserProduct): AvatarData {
        val avatar = Avatar.avatarByProductId(iamUserProduct.productId)
        // avatar!! throws NullPointerException when Avatar.avatarByProductId finds no avatar for
        // the product id, so only avatar product ids may be passed.
        return AvatarData(iamUserProduct.productId, avatar!!.oldIconImg(), iamUserProduct.title, iamUserProduct.imageDrawable, iamUserProduct.formattedPrice, iamUserProduct.isPurchased)
    }

    fun createClientCallback(): IAMClientCallback {
        return object : IAMClientCallback {
            override fun appVersion(): Int {
                return 84
            }

            override fun inventoryItem(productId: String, productType: IAMProductType): IAMInventoryItem? {
                // Only AVATARS products map to game inventory. Every other product type gets null
                // here and an empty list below.
                return when (productType) {
                    IAMProductType.AVATARS -> Avatar.avatarByProductId(productId)
                    else -> null
                }
            }

            override fun supportedInventoryItemList(productType: IAMProductType): List<IAMInventoryItem> {
                return when (productType) {
                    IAMProductType.AVATARS -> Avatar.supportedInventoryItemList()
                    else -> emptyList()
                }
            }

            override fun logException(tag: String?, exception: Exception?) {
                // Reports are dropped when either the tag or the exception is null.
                if (tag != null && exception != null) CrashReporter.recordException(tag, exception)
            }

            override fun fetchServerTime(iamServerTimeCallback: IAMServerTimeCallback?) {
                // Bridges SelriVioSDK's server-time result to the IAM callback. A null IAM callback
                // makes both outcomes no-ops.
                SelriVioSDK.getInstance().serverTime(object : ServerTimeCallback {
                    override fun onSuccess(time: Long) {
                        iamServerTimeCallback?.onSuccess(time)
                    }

                    override fun onFailed() {
                        iamServerTimeCallback?.onFail()
                    }
                })
            }

            override fun savedServerTime(): Long {
                return SelriVioSDK.getInstance().serverTime()
            }

            override fun sdkTheme(): IAMSDKTheme {
                return IAMSDKTheme.Builder()
                        .btnStoreClose(DimenIds.ic_store_close)
                        .loaderIcon(DimenIds.ic_loader)
                        .fontTypeface(AppUtils.createBoldTypeface(SelriVioApplication.appContext))
                        .build()
            }
        }
    }

    /**
     * Read-modify-write against the stored score. With no stored score, a remote default of 50 and
     * an increment of 10, the stored value becomes 60. No bounds are applied, so repeated
     * subtraction can go below zero.
     */
    fun addMonetizationScore(context: Context) {
        val incrementScore = getMonetizationScore(context) + RemoteConfigHelper.getMonetizationScoreIncrement()
        UserDataPrefs.putInt(context, "pref_user_app_monetization_score", incrementScore)
    }

    fun subtractMonetizationScore(context: Context) {
        val decrementScore = getMonetizationScore(context) - RemoteConfigHelper.getMonetizationScoreDecrement()
        UserDataPrefs.putInt(context, "pref_user_app_monetization_score", decrementScore)
    }

    fun getMonetizationScore(context: Context): Int {
        // The remote default applies only while nothing is stored under the key. After the first
        // add or subtract, changes to the remote default no longer affect this user.
        return UserDataPrefs.getIntWithDefault(context, "pref_user_app_monetization_score", RemoteConfigHelper.getDefaultMonetizationScore())
    }

    // region Migration -> Coins to Gems
    fun addMigrationGems(coins: Long) {
        // Each migrated coin is worth one undo price in gems. 10 coins at an undo price of 5 add
        // 50 gems, and with no undo product the amount added is 0.
        val undoPrice = SelriVioIAMSDK.getInstance()!!.undoProduct()?.price ?: 0L
        val gems = coins * undoPrice
        SelriVioIAMSDK.getInstance()!!.addGemsOnAppMigration(gems)
    }
    // endregion
}
