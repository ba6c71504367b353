package com.selrivio.inappmarket

import com.google.firebase.functions.FirebaseFunctions
import com.selrivio.inappmarket.IAMTestSupport.AVATAR_ID
import com.selrivio.inappmarket.IAMTestSupport.screen
import com.selrivio.inappmarket.IAMTestSupport.settle
import com.selrivio.inappmarket.IAMTestSupport.startSdk
import com.selrivio.inappmarket.IAMTestSupport.waitFor
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMTransactionDao
import com.selrivio.inappmarket.databinding.IamDailyRewardPopupViewBinding
import com.selrivio.inappmarket.databinding.IamInventoryProductPopupViewBinding
import com.selrivio.inappmarket.databinding.IamWatchAdPopupViewBinding
import com.selrivio.inappmarket.ui.store.IAMDailyRewardPopupView
import com.selrivio.inappmarket.ui.store.IAMInventoryProductPopupView
import com.selrivio.inappmarket.ui.store.IAMRemoveAdsPopupView
import com.selrivio.inappmarket.ui.store.IAMWatchAdPopupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** One test a job, through SelriVioIAMSDK as the game calls it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SelriVioIAMSDKJobsTest {

    @Test
    fun gemsBalanceIsPurchasedLessRedeemed() {
        val sdk = startSdk("user1")
        sdk.addGemsOnAppMigration(50)
        sdk.consumeGems(IAMProductType.UNDO)
        sdk.consumeGems(IAMProductType.HINT)
        assertEquals(42, sdk.getAvailableGems())
        assertEquals("42", sdk.getAvailableGemsFormattedValue())
    }

    @Test
    fun watchingAnAdAddsItsGems() {
        val sdk = startSdk("user1")
        val (activity, root) = screen()
        val callback = IAMTestSupport.StoreCallback().apply { adOutcome = IAMTestSupport.watchedAd }
        assertTrue(sdk.showWatchAdPopupView(activity, root, callback, "Dashboard"))
        assertEquals(1, callback.rewardAdLoads)
        val popup = root.getChildAt(0) as IAMWatchAdPopupView
        IamWatchAdPopupViewBinding.bind(popup).tvWatchAdCTA.performClick()
        waitFor { sdk.getAvailableGems() == 10L }
    }

    @Test
    fun spendingGemsOnUndoRecordsARedeem() {
        val sdk = startSdk("user1")
        sdk.addGemsOnAppMigration(12)
        sdk.consumeGems(IAMProductType.UNDO)
        sdk.consumeGems(IAMProductType.UNDO)
        assertEquals(2, sdk.getAvailableGems())
        // one recurring redeem row holds both undos
        val redeem = IAMTransactionDao.getActiveTransactionByOrderId("p_undo_q_5_d_device1")!!
        assertEquals(10, redeem.quantity)
        assertEquals(2, redeem.recurringHoldingId)
    }

    @Test
    fun buyingAnAvatarWithGemsMarksItPurchased() {
        val sdk = startSdk("user1")
        sdk.addGemsOnAppMigration(40)
        val (activity, root) = screen()
        val callback = IAMTestSupport.StoreCallback()
        assertTrue(sdk.checkAndShowInventoryProductPopupView(AVATAR_ID, activity, root, callback, "Avatars"))
        val popup = root.getChildAt(0) as IAMInventoryProductPopupView
        IamInventoryProductPopupViewBinding.bind(popup).llInventoryProductPrice.performClick()
        settle()
        assertEquals(10, sdk.getAvailableGems())
        assertTrue(sdk.getClientSupportedUserProductByProductId(AVATAR_ID)!!.isPurchased)
        assertTrue(sdk.getClientSupportedActiveOrPurchasedProducts(IAMProductType.AVATARS)!!.single().isPurchased)
    }

    @Test
    fun removeAdsReachesBillingWhichFailsAndGrantsNothing() {
        val sdk = startSdk("user1")
        val (activity, root) = screen()
        val callback = IAMTestSupport.StoreCallback()
        assertTrue(sdk.showRemoveAdsPopupView(activity, root, callback, IAMRemoveAdsPopupView.INAPP_CTA_CLICK, "Dashboard"))
        // billing can't validate the product, so the popup closes again
        waitFor { callback.closed == 1 }
        assertFalse(sdk.isRemoveAdsPurchased())
        assertEquals(0, sdk.getAvailableGems())
    }

    @Test
    fun dailyRewardIsClaimedOnceADay() {
        val sdk = startSdk("user1")
        val (activity, root) = screen()
        val callback = IAMTestSupport.StoreCallback()
        assertTrue(sdk.showDailyRewardsPopupView(activity, root, callback))
        val popup = root.getChildAt(0) as IAMDailyRewardPopupView
        IamDailyRewardPopupViewBinding.bind(popup).ivDailyRewardClose.performClick()
        settle()
        assertEquals(5, sdk.getAvailableGems())
        assertFalse(sdk.showDailyRewardsPopupView(activity, root, callback))
    }

    @Test
    fun transactionsStayPendingWhileTheServerCantBeReachedAndEndSyncedOnTheRetry() {
        val sdk = startSdk("user1")
        sdk.addGemsOnAppMigration(50)
        FirebaseFunctions.failCalls = true
        try {
            sdk.syncIAMTransactions(true)
            settle()
        } finally {
            FirebaseFunctions.failCalls = false
        }
        // the sync ran (its lock is taken), the callable failed, the row waits for the next sync
        assertTrue(IAMPrefDao.getLongValue(sdk.appContext, "purchase_down_sync_start_time") > 0)
        assertEquals(listOf("app_migration"), IAMTransactionDao.getUpSyncPendingTransactionList().map { it.productId })
        val exceptions = (sdk.clientCallback as IAMTestSupport.ClientCallback).exceptions
        assertTrue(exceptions.any { it?.message?.contains("updateTransactions") == true })

        // once the lock's two minutes are over, the next sync sends the row, and the server's answer marks it synced
        IAMPrefDao.saveLongVal(sdk.appContext, "purchase_down_sync_start_time", System.currentTimeMillis() - 121_000)
        sdk.syncIAMTransactions(false)
        waitFor { IAMTransactionDao.getUpSyncPendingTransactionList().isEmpty() }
        assertEquals(50, sdk.getAvailableGems())
    }
}
