package com.selrivio.inappmarket

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMInventoryItem
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMServerTimeCallback
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.service.IAMHelperService
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host side of the tests: the client callback, the store callback, the product input, waiting. */
object IAMTestSupport {
    const val AVATAR_ID = "avatar_1"

    class Avatar(private val id: String) : IAMInventoryItem {
        override fun productId() = id
        override fun productTitle() = "Avatar $id"
        override fun productImage() = R.drawable.ic_gem
    }

    class ClientCallback : IAMClientCallback {
        val exceptions = mutableListOf<Exception?>()
        override fun appVersion() = 1
        override fun savedServerTime() = System.currentTimeMillis()
        override fun fetchServerTime(iamServerTimeCallback: IAMServerTimeCallback?) {}
        override fun supportedInventoryItemList(productType: IAMProductType): List<IAMInventoryItem> =
            if (productType == IAMProductType.AVATARS) listOf(Avatar(AVATAR_ID)) else emptyList()
        override fun inventoryItem(productId: String, productType: IAMProductType): IAMInventoryItem? =
            supportedInventoryItemList(productType).firstOrNull { it.productId() == productId }
        override fun logException(tag: String?, exception: Exception?) {
            exceptions.add(exception)
        }
        override fun sdkTheme(): IAMSDKTheme =
            IAMSDKTheme.Builder().btnStoreClose(R.drawable.btn_dark_red).loaderIcon(R.drawable.ic_gem).build()
    }

    /** The game's store callback: shows the rewarded ad by playing the given outcome on the request. */
    class StoreCallback : IAMStoreViewCallback {
        var adOutcome: (IAMRewardAdRequestCallback) -> Unit = { it.onRewardedAdFailedToLoad() }
        var closed = 0
        var rewardAdLoads = 0
        var notPermanent = 0
        override fun notPermanentUser() {
            notPermanent++
        }
        override fun iamLoadRewardAd() {
            rewardAdLoads++
        }
        override fun iamShowRewardAd(callback: IAMRewardAdRequestCallback) = adOutcome(callback)
        override fun iamClose() {
            closed++
        }
    }

    val watchedAd: (IAMRewardAdRequestCallback) -> Unit = {
        if (it.onRewardedAdLoaded(true)) {
            it.onUserEarnedReward()
            it.onRewardAdClosed()
        }
    }

    private fun product(
        id: String, type: Int, currency: Int, quantity: Long, price: Long,
        rewardType: Int = 0, oneTime: Boolean = false
    ) = mapOf(
        "productId" to id, "title" to id, "description" to "", "imageKey" to id, "imageUrl" to "",
        "imageDrawable" to 0L, "quantity" to quantity, "extraQuantity" to 0L, "formattedPrice" to "$price",
        "price" to price, "currency" to currency.toLong(), "productType" to type.toLong(),
        "rewardType" to rewardType.toLong(), "status" to 1L, "isOneTimeProduct" to oneTime,
        "minimumSdkVersion" to 0L, "sortingOrder" to 1L, "lastModificationTime" to 100L
    )

    /** The products the tests run on: the remote product list, the program's only product source. */
    private val products = listOf(
        product("gems_watch_ad", 2, 2, 10, 0),
        product("daily_reward", 2, 1, 5, 0, rewardType = 1),
        product("daily_reward_2x", 2, 1, 10, 0, rewardType = 2),
        product("login_reward", 2, 1, 20, 0, rewardType = 3),
        product("undo", 7, 4, 0, 5),
        product("hint", 6, 4, 0, 3),
        product(AVATAR_ID, 5, 4, 0, 30, oneTime = true),
        product("remove_ads", 1, 3, 100, 0, oneTime = true)
    )

    /** Forgets the market SDK and its database, as a new process has none (an earlier test's may be in place). */
    @JvmStatic
    fun resetSdk() {
        for (field in listOf(
            SelriVioIAMSDK::class.java.getDeclaredField("mInstance"),
            IAMSDKDatabase::class.java.getDeclaredField("mInstance")
        )) {
            field.isAccessible = true
            field.set(null, null)
        }
    }

    /**
     * Starts the SDK as the game does, with the product list in the remote database. The user is new to the
     * server, whose records outlive a test: the id is made unique.
     */
    fun startSdk(userId: String?, publicKey: String = "no-key"): SelriVioIAMSDK {
        resetSdk()
        val app = RuntimeEnvironment.getApplication()
        val sdk = SelriVioIAMSDK.initSDK(app, IAMClient.ALIGN_IT_TWO, ClientCallback(),
            userId?.let { it + System.nanoTime() }, "device1", publicKey)
        val collection = FirebaseFirestore.getInstance().collection("iam_products")
        products.forEach { collection.document(it["productId"] as String).set(it) }
        sdk.insertDefaultIamProductList(app, "encrypted default products")
        waitFor { IAMHelperService.undoProduct() != null }
        return sdk
    }

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", condition())
    }

    /** Lets the SDK's background and main-thread work finish. */
    fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun screen(): Pair<Activity, FrameLayout> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        activity.setContentView(root)
        return activity to root
    }
}
