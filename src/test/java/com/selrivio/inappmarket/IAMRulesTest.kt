package com.selrivio.inappmarket

import android.app.Activity
import android.util.Base64
import android.view.View
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.selrivio.inappmarket.IAMTestSupport.AVATAR_ID
import com.selrivio.inappmarket.IAMTestSupport.screen
import com.selrivio.inappmarket.IAMTestSupport.settle
import com.selrivio.inappmarket.IAMTestSupport.startSdk
import com.selrivio.inappmarket.IAMTestSupport.waitFor
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMGemsPurchaseRequest
import com.selrivio.inappmarket.data.entity.IAMGemsRedeemRequest
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.data.entity.IAMTransaction
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestCallback
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestError
import com.selrivio.inappmarket.data.entity.IAMTransactionState
import com.selrivio.inappmarket.data.entity.IAMTransactionType
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMTransactionDao
import com.selrivio.inappmarket.data.service.IAMGemsPurchaseService
import com.selrivio.inappmarket.data.service.IAMGemsRedeemService
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.databinding.IamWatchAdPopupViewBinding
import com.selrivio.inappmarket.ui.store.IAMStoreView
import com.selrivio.inappmarket.ui.store.IAMWatchAdPopupView
import com.selrivio.inappmarket.utils.IAMDateUtils
import java.security.KeyPairGenerator
import java.security.Signature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules the jobs rest on: balance arithmetic, the daily-claim date, refusals, the upsert by token. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IAMRulesTest {

    private fun transaction(token: String, type: IAMTransactionType, state: IAMTransactionState, quantity: Long) =
        IAMTransaction(token, "gems", token, quantity, false, 0, type, state, 0L, 0L, 18, 1)

    @Test
    fun balanceCountsOnlyPurchasedStates() {
        val sdk = startSdk(null)
        IAMTransactionDao.insertAllTransactions(
            listOf(
                transaction("a", IAMTransactionType.PURCHASE, IAMTransactionState.ACKNOWLEDGED, 100),
                transaction("b", IAMTransactionType.PURCHASE, IAMTransactionState.CONSUME_IN_PROCESS, 20),
                transaction("c", IAMTransactionType.REDEEM, IAMTransactionState.ACKNOWLEDGED, 30),
                transaction("d", IAMTransactionType.PURCHASE, IAMTransactionState.PENDING, 1000),
                transaction("e", IAMTransactionType.PURCHASE, IAMTransactionState.ADMIN_CANCELLED, 1000),
                transaction("f", IAMTransactionType.REDEEM, IAMTransactionState.UNSPECIFIED_STATE, 1000)
            )
        )
        assertEquals(90, sdk.getAvailableGems())
    }

    @Test
    fun dailyRewardCountsAsClaimedOnlyOnTheClaimDay() {
        val sdk = startSdk(null)
        val today = IAMDateUtils.currentDate().timeInMillis
        IAMPrefDao.saveLongVal(sdk.appContext, "daily_reward_claim_date", today)
        assertTrue(IAMHelperService.isDailyRewardClaimed())
        IAMPrefDao.saveLongVal(sdk.appContext, "daily_reward_claim_date", today - 24 * 60 * 60 * 1000L)
        assertFalse(IAMHelperService.isDailyRewardClaimed())
    }

    @Test
    fun dailyRewardTwiceByAdAndThenRefusedTheSameDay() {
        val sdk = startSdk(null)
        val (activity, root) = screen()
        val callback = IAMTestSupport.StoreCallback().apply { adOutcome = IAMTestSupport.watchedAd }
        assertTrue(sdk.showDailyRewardsPopupView(activity, root, callback))
        root.findViewById<View>(R.id.bgDailyRewardsClaimCTA).performClick()
        settle()
        assertEquals(10, sdk.getAvailableGems())
        // the base reward of the same day is refused
        val request = IAMGemsPurchaseRequest(IAMHelperService.rewardProduct(IAMRewardType.DAILY_REWARD)!!, "test")
        val errors = mutableListOf<IAMTransactionRequestError>()
        IAMGemsPurchaseService.initiatePurchase(request, failures(errors))
        settle()
        assertEquals(listOf(IAMTransactionRequestError.PRODUCT_ALREADY_PURCHASED), errors)
        assertEquals(10, sdk.getAvailableGems())
    }

    @Test
    fun loginRewardIsGrantedOnce() {
        val sdk = startSdk(null)
        sdk.onUserLoggedIn(true, "user1", 1)
        settle()
        sdk.onUserLoggedIn(true, "user2", 1)
        settle()
        assertEquals(20, sdk.getAvailableGems())
    }

    @Test
    fun aFailedAdAddsNothing() {
        val sdk = startSdk(null)
        val (activity, root) = screen()
        val callback = IAMTestSupport.StoreCallback()
        assertTrue(sdk.showWatchAdPopupView(activity, root, callback, "Dashboard"))
        IamWatchAdPopupViewBinding.bind(root.getChildAt(0) as IAMWatchAdPopupView).tvWatchAdCTA.performClick()
        settle()
        assertEquals(0, sdk.getAvailableGems())
        assertTrue(IAMTransactionDao.getAllActiveTransactions().isEmpty())
    }

    @Test
    fun watchingTwoAdsKeepsOneRecurringRow() {
        val sdk = startSdk(null)
        val (activity, root) = screen()
        val callback = IAMTestSupport.StoreCallback().apply { adOutcome = IAMTestSupport.watchedAd }
        repeat(2) {
            assertTrue(sdk.showWatchAdPopupView(activity, root, callback, "Dashboard"))
            IamWatchAdPopupViewBinding.bind(root.getChildAt(0) as IAMWatchAdPopupView).tvWatchAdCTA.performClick()
            settle()
        }
        val rows = IAMTransactionDao.getAllActiveTransactions()
        assertEquals(1, rows.size)
        assertEquals(20, rows[0].quantity)
        assertEquals(2, rows[0].recurringHoldingId)
    }

    @Test
    fun spendingWithTooFewGemsIsRefused() {
        val sdk = startSdk("user1")
        sdk.addGemsOnAppMigration(4)
        sdk.consumeGems(IAMProductType.UNDO)
        settle()
        assertEquals(4, sdk.getAvailableGems())
        assertEquals(listOf("app_migration"), IAMTransactionDao.getAllActiveTransactions().map { it.productId })
    }

    @Test
    fun tooFewGemsForAnAvatarOpensTheStore() {
        val sdk = startSdk("user1")
        sdk.addGemsOnAppMigration(10)
        val (activity, root) = screen()
        assertFalse(
            sdk.checkAndShowInventoryProductPopupView(AVATAR_ID, activity, root, IAMTestSupport.StoreCallback(), "Avatars")
        )
        assertTrue(root.getChildAt(0) is IAMStoreView)
    }

    @Test
    fun anAvatarIsBoughtOnlyOnce() {
        val sdk = startSdk("user1")
        sdk.addGemsOnAppMigration(100)
        val avatar = IAMProductDao.getProductById(AVATAR_ID)!!
        val errors = mutableListOf<IAMTransactionRequestError>()
        repeat(2) {
            IAMGemsRedeemService.initiateRedeem(
                IAMGemsRedeemRequest(avatar, "test"), failures(errors)
            )
            settle()
        }
        assertEquals(listOf(IAMTransactionRequestError.PRODUCT_ALREADY_PURCHASED), errors)
        assertEquals(70, sdk.getAvailableGems())
    }

    @Test
    fun removeAdsPurchaseFailsWhenBillingIsUnavailable() {
        val sdk = startSdk("user1")
        val errors = mutableListOf<IAMTransactionRequestError>()
        val (activity, _) = screen()
        IAMGemsPurchaseService.initiatePurchase(
            IAMGemsPurchaseRequest(IAMProductDao.getProductById("remove_ads")!!, "test"), failures(errors, activity)
        )
        waitFor { errors.isNotEmpty() }
        assertEquals(listOf(IAMTransactionRequestError.FAILED_TO_CONNECT_WITH_BILLING_CLIENT), errors)
        assertFalse(sdk.isRemoveAdsPurchased())
    }

    @Test
    fun paidPurchasesAreUpsertedByToken() {
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val sdk = startSdk("user1", Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP))
        val json = """{"orderId":"GPA.1","packageName":"com.dalnovia.selrivio","productId":"remove_ads",""" +
            """"purchaseTime":1,"purchaseState":0,"purchaseToken":"token-1","acknowledged":false}"""
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private)
            update(json.toByteArray())
            Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        var processed = 0
        sdk.registerIAMDataRefreshCallback("test", object : IAMDataRefreshCallback {
            override fun onDataRefreshed() {
                processed++
            }
        })
        repeat(2) {
            sdk.iamGoogleService().onPurchasesUpdated(ok, listOf(Purchase(json, signature)))
            waitFor { processed == it + 1 }
        }
        val rows = IAMTransactionDao.getTransactionListByTransactionToken(listOf("token-1"))
        assertEquals(1, rows.size)
        // billing can't acknowledge here, so the one-time purchase stays in process, counted as bought
        assertEquals(IAMTransactionState.ACKNOWLEDGE_IN_PROCESS, rows[0].transactionState())
        assertEquals(100, rows[0].quantity)
        assertTrue(sdk.isRemoveAdsPurchased())
        // a purchase whose signature does not match is not recorded
        sdk.iamGoogleService().onPurchasesUpdated(ok, listOf(Purchase(json.replace("token-1", "token-2"), signature)))
        waitFor { processed == 3 }
        assertTrue(IAMTransactionDao.getTransactionListByTransactionToken(listOf("token-2")).isEmpty())
    }

    private fun failures(
        errors: MutableList<IAMTransactionRequestError>,
        activity: Activity? = null
    ) = object : IAMTransactionRequestCallback {
        override fun isActiveRequest() = true
        override fun onPurchaseRequestFailed(error: IAMTransactionRequestError) {
            errors.add(error)
        }
        override fun onPurchaseRequestFinished() {}
        override fun onRedeemRequestFailed(error: IAMTransactionRequestError) {
            errors.add(error)
        }
        override fun onRedeemRequestFinished() {}
        override fun requestingActivity() = activity
        override fun showRewardAd(rewardAdCallback: IAMRewardAdRequestCallback) {}
    }
}
