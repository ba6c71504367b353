/*
 * Acts as the single entry point for the in-app market: the host app creates it once through
 * initSDK and later reaches it through getInstance or instance. Most methods pass straight through
 * to static helper and gems services or to the popup and store view classes. The instance holds
 * the current user id, which decides whether the user counts as permanent and whether transactions
 * are synced. It also keeps screen-keyed refresh callbacks, which postIAMDataRefresh notifies on
 * the main thread. Login updates the user id, may grant a login reward, and then runs a full sync.
 */
package com.selrivio.inappmarket

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMGemsPurchaseRequest
import com.selrivio.inappmarket.data.entity.IAMGemsRedeemRequest
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.data.service.IAMGemsPurchaseService
import com.selrivio.inappmarket.data.service.IAMGemsRedeemService
import com.selrivio.inappmarket.data.service.IAMGoogleService
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.ui.store.IAMDailyRewardPopupView
import com.selrivio.inappmarket.ui.store.IAMInventoryProductPopupView
import com.selrivio.inappmarket.ui.store.IAMRemoveAdsPopupView
import com.selrivio.inappmarket.ui.store.IAMStoreView
import com.selrivio.inappmarket.ui.store.IAMWatchAdPopupView
import com.selrivio.inappmarket.utils.IAMUIUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SelriVioIAMSDK(
    val appContext: Context,
    val client: IAMClient,
    val clientCallback: IAMClientCallback,
    private var userId: String?,
    val deviceId: String,
    private val publicKey: String
) {
    private val iamGoogleService = IAMGoogleService(appContext)
    /**
     * Keyed by screen name, so registering again under the same key replaces the earlier callback.
     * Entries are read only inside the main-thread coroutine of postIAMDataRefresh.
     */
    private val iamDataRefreshCallbacks = HashMap<String, IAMDataRefreshCallback>()
    /**
     * Because of the SupervisorJob, one failed launch does not cancel the scope or its other
     * children. Here it runs the analytics update after a sync, and other SDK code can launch on
     * it too.
     */
    internal val externalScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Also uses a SupervisorJob, but on the main dispatcher, for work that touches callbacks or
     * UI.
     */
    internal val mainThreadScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    companion object {

        // Holds the single instance, which is set once by initSDK and never cleared in this class.
        private var mInstance: SelriVioIAMSDK? = null

        fun initSDK(
            appContext: Context,
            client: IAMClient,
            clientCallback: IAMClientCallback,
            userId: String?,
            deviceId: String,
            publicKey: String
        ): SelriVioIAMSDK {
            // Uses double-checked creation, so only the first call's arguments are used. A later
            // initSDK with a different userId or client returns the existing instance unchanged.
            return mInstance ?: synchronized(this) {
                mInstance ?: SelriVioIAMSDK(
                    appContext,
                    client,
                    clientCallback,
                    userId,
                    deviceId,
                    publicKey
                ).also { mInstance = it }
            }
        }

        // Returns null until initSDK has run.
        fun getInstance(): SelriVioIAMSDK? {
            return mInstance
        }

        // Returns the same value as getInstance, and the JvmName lets Java callers write
        // instance().
        val instance: SelriVioIAMSDK?
            @JvmName("instance") get() = mInstance
    }

    fun addGemsOnAppMigration(mProductQuantity: Long): Boolean {
        return IAMGemsPurchaseService.addGemsOnAppMigration(mProductQuantity)
    }

    fun checkAndShowInventoryProductPopupView(
        productId: String,
        activity: Activity,
        rootView: ViewGroup,
        callback: IAMStoreViewCallback,
        source: String
    ): Boolean {
        return IAMInventoryProductPopupView.checkAndShowInventoryProductPopupView(
            productId,
            activity,
            rootView,
            callback,
            source
        )
    }

    /**
     * Only HINT and UNDO map to a product. Any other type, or a null product from the helper,
     * returns without a redeem.
     */
    fun consumeGems(productType: IAMProductType) {
        val product: IAMProduct? = when (productType) {
            IAMProductType.HINT -> hintProduct()
            IAMProductType.UNDO -> undoProduct()
            else -> null
        }
        product ?: return
        // Every redeem made here is tagged with source "game_play" and started without a callback.
        val request = IAMGemsRedeemRequest(product, "game_play")
        IAMGemsRedeemService.initiateRedeem(request, null)
    }

    fun getAvailableGems(): Long {
        return IAMHelperService.getAvailableGems()
    }

    /**
     * An empty id counts as not permanent, the same as null.
     */
    fun isPermanentUser(): Boolean {
        return !userId.isNullOrEmpty()
    }

    fun getSellProductList(): List<IAMProduct>? {
        return IAMHelperService.getClientSupportedInventorySellProductList()
    }

    fun getAvailableGemsFormattedValue(): String {
        return IAMUIUtils.getFormattedNumber(IAMHelperService.getAvailableGems())
    }

    fun getClientSupportedActiveOrPurchasedProducts(productType: IAMProductType): List<IAMUserProduct>? {
        return IAMHelperService.getClientSupportedActiveOrPurchasedInventoryProducts(productType)
    }

    fun getClientSupportedUserProductByProductId(productId: String): IAMUserProduct? {
        return IAMHelperService.getClientSupportedInventoryProductByProductId(productId)
    }

    fun hintProduct(): IAMProduct? {
        return IAMHelperService.hintProduct()
    }

    internal fun iamGoogleService(): IAMGoogleService {
        return iamGoogleService
    }

    /**
     * The defaults are inserted before the product-details query, and the query runs with a null
     * callback.
     */
    fun insertDefaultIamProductList(context: Context, encryptedJson: String) {
        IAMHelperService.insertDefaultIamProductList(context, encryptedJson)
        // With the defaults in place the remote product list can be fetched
        iamGoogleService.requestToQueryProductDetails(null)
    }

    fun isRemoveAdsPurchased(): Boolean {
        return IAMHelperService.isRemoveAdsPurchased()
    }

    /**
     * The method acts only when the id differs from the stored one, so logging in again with the
     * same id neither rewards nor syncs. For example, a change from null to "u1" with freshLogin
     * true stores "u1", starts a purchase of the login reward tagged "Login", and then calls
     * syncIAMTransactions(true).
     */
    fun onUserLoggedIn(freshLogin: Boolean, userId: String, loggedInUserId: Int) {
        if (userId != this.userId) {
            this.userId = userId
            if (freshLogin) {
                // If there is no login reward product, this returns early and also skips the sync
                // below, even though the id has already been updated.
                val product = userLoginRewardProduct() ?: return
                val purchaseRequest = IAMGemsPurchaseRequest(product, "Login")
                IAMGemsPurchaseService.initiatePurchase(purchaseRequest, null)
            }
            syncIAMTransactions(true)
        }
    }

    /**
     * When refreshType.reloadStoreView() is false, a callback under "IAM_store" is skipped while
     * one under "home" is notified. When it is true, every registered callback runs.
     */
    internal fun postIAMDataRefresh(refreshType: DataRefreshType) {
        mainThreadScope.launch {
            // Callbacks registered under an "IAM_" key are only notified when the store view must reload
            iamDataRefreshCallbacks.entries.forEach {
                if (refreshType.reloadStoreView() || !it.key.startsWith("IAM_")) {
                    it.value.onDataRefreshed()
                }
            }
        }
    }

    fun publicKey(): String {
        return publicKey
    }

    fun registerIAMDataRefreshCallback(screen: String, callback: IAMDataRefreshCallback) {
        iamDataRefreshCallbacks[screen] = callback
    }

    fun sdkTheme(): IAMSDKTheme {
        return clientCallback.sdkTheme()
    }

    /**
     * Like the other popup methods, this returns the popup class's Boolean result unchanged.
     */
    fun showDailyRewardsPopupView(
        activity: Activity,
        rootView: ViewGroup, callback: IAMStoreViewCallback
    ): Boolean {
        return IAMDailyRewardPopupView.checkAndShowDailyRewardPopupView(
            activity,
            rootView,
            callback
        )
    }

    /**
     * Unlike the popup methods, this returns nothing to the caller.
     */
    fun showInAppMarketView(
        activity: Activity,
        rootView: ViewGroup,
        callback: IAMStoreViewCallback,
        defaultProduct: IAMProductType,
        source: String
    ) {
        IAMStoreView.showInAppMarketView(
            activity,
            rootView,
            callback,
            defaultProduct,
            source
        )
    }

    fun showRemoveAdsPopupView(
        activity: Activity,
        rootView: ViewGroup,
        callback: IAMStoreViewCallback,
        gemsValue: Int,
        source: String
    ): Boolean {
        return IAMRemoveAdsPopupView.checkAndShowRemoveAdsPopupView(
            activity,
            rootView,
            callback,
            gemsValue,
            source
        )
    }

    fun showWatchAdPopupView(
        activity: Activity,
        rootView: ViewGroup, callback: IAMStoreViewCallback,
        source: String
    ): Boolean {
        return IAMWatchAdPopupView.checkAndShowWatchAdPopupView(
            activity,
            rootView,
            callback,
            source
        )
    }

    /**
     * The transaction sync runs only for a non-null userId; an empty string is still passed
     * through. The gems analytics property is updated on the background scope in every case,
     * reading the balance when that coroutine runs.
     */
    fun syncIAMTransactions(completeSyncAfterUserIdChange: Boolean) {
        userId?.let {
            IAMHelperService.syncIAMTransactionList(it, completeSyncAfterUserIdChange)
        }
        externalScope.launch {
            IAMGoogleAnalytics.setGemsQuantityProperties(
                IAMHelperService.getAvailableGems()
            )
        }
    }

    fun undoProduct(): IAMProduct? {
        return IAMHelperService.undoProduct()
    }

    /**
     * Removing a screen that was never registered does nothing.
     */
    fun unregisterIAMDataRefreshCallback(screen: String) {
        iamDataRefreshCallbacks.remove(screen)
    }

    fun userId(): String? {
        return userId
    }

    /**
     * Looks up the LOGIN_REWARD product. A null result means onUserLoggedIn grants nothing and
     * skips the sync.
     */
    fun userLoginRewardProduct(): IAMProduct? {
        return IAMHelperService.rewardProduct(IAMRewardType.LOGIN_REWARD)
    }
}
