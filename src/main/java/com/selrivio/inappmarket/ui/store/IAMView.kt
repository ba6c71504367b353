/*
 * Base class for store screens that starts product transactions, animates a gem counter and
 * manages this view's data-refresh registration. initiateTransaction sends gem-priced products to
 * the redeem service and all others to the purchase service. Each request gets an anonymous
 * IAMTransactionRequestCallback that sends both purchase and redeem outcomes to the same subclass
 * failure and finish hooks, and passes reward-ad requests to the store view callback. The callback
 * field must be assigned before any transaction needs a reward ad and before onCloseView.
 * onCreateView and onCloseView register and unregister under the same prefixed key.
 */
package com.selrivio.inappmarket.ui.store

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMCallback
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMGemsPurchaseRequest
import com.selrivio.inappmarket.data.entity.IAMGemsRedeemRequest
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestCallback
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestError
import com.selrivio.inappmarket.data.service.IAMGemsPurchaseService
import com.selrivio.inappmarket.data.service.IAMGemsRedeemService
import com.selrivio.inappmarket.ui.store.custom.IAMBackHandleView
import com.selrivio.inappmarket.utils.IAMUIUtils
import kotlin.math.abs

abstract class IAMView : IAMBackHandleView, IAMDataRefreshCallback {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // The SDK instance must exist before any subclass is constructed, or the non-null
        // assertion throws here.
        SelriVioIAMSDK.instance!!.clientCallback.fetchServerTime(null)
    }

    companion object {
        /**
         * Joined to the screen name to form the registration key, so a screen named Store is
         * registered as IAM_Store.
         */
        const val IAM_VIEW_PREFIX = "IAM_"
    }

    internal abstract fun isViewActive() : Boolean
    internal abstract fun onTransactionRequestFailed(error: IAMTransactionRequestError)
    internal abstract fun onTransactionRequestFinished()
    /**
     * Read by the reward-ad forwarding and by onCloseView, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var callback: IAMStoreViewCallback


    private fun initiatePurchase(product: IAMProduct, source: String) {

        IAMGemsPurchaseService.initiatePurchase(IAMGemsPurchaseRequest(product, source),
            object : IAMTransactionRequestCallback{
                override fun isActiveRequest(): Boolean {
                    return isViewActive()
                }

                override fun onPurchaseRequestFailed(error: IAMTransactionRequestError) {
                    onTransactionRequestFailed(error)
                }

                override fun onPurchaseRequestFinished() {
                    onTransactionRequestFinished()
                }

                override fun onRedeemRequestFailed(error: IAMTransactionRequestError) {
                    onTransactionRequestFailed(error)
                }

                override fun onRedeemRequestFinished() {
                    onTransactionRequestFinished()
                }

                override fun requestingActivity(): Activity {
                    // The view's context must be an Activity itself, or this cast throws
                    // ClassCastException.
                    return context as Activity
                }

                override fun showRewardAd(rewardAdCallback: IAMRewardAdRequestCallback) {
                    callback.iamShowRewardAd(rewardAdCallback)
                }
            })
    }

    private fun initiateRedeem(product: IAMProduct, source: String) {

        IAMGemsRedeemService.initiateRedeem(IAMGemsRedeemRequest(product, source),
            object : IAMTransactionRequestCallback{
                override fun isActiveRequest(): Boolean {
                    return isViewActive()
                }

                override fun onPurchaseRequestFailed(error: IAMTransactionRequestError) {
                    onTransactionRequestFailed(error)
                }

                override fun onPurchaseRequestFinished() {
                    onTransactionRequestFinished()
                }

                override fun onRedeemRequestFailed(error: IAMTransactionRequestError) {
                    onTransactionRequestFailed(error)
                }

                override fun onRedeemRequestFinished() {
                    onTransactionRequestFinished()
                }

                override fun requestingActivity(): Activity {
                    return context as Activity
                }

                override fun showRewardAd(rewardAdCallback: IAMRewardAdRequestCallback) {
                    callback.iamShowRewardAd(rewardAdCallback)
                }
            })
    }

    /**
     * The callback parameter shadows the field of the same name, so callback.call() here runs the
     * caller's IAMCallback, not the store view callback.
     */
    internal fun animateGemsCount(fromCount: Long, toCount: Long, tvGems: TextView, callback: IAMCallback) {
        if (toCount < 10000) {
            // The animator runs over the offset from fromCount, not over absolute values, so 500
            // to 450 animates 0 down to -50 and shows 500 through 450.
            val animator = ValueAnimator.ofInt(0, (toCount - fromCount).toInt()).apply {
                addUpdateListener {
                    val step = it.animatedValue as Int
                    tvGems.text = (fromCount + step).toString()
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}
                    // Writes the exact target at the end so the last frame always shows toCount,
                    // then lets the caller continue.
                    override fun onAnimationEnd(animation: Animator) {
                        tvGems.text = toCount.toString()
                        callback.call()
                    }
                })
            }
            val diff = abs(toCount - fromCount)
            var duration: Long = 300
            // 300 / 15 is 20, so gaps under 20 keep 300 ms, a gap of 50 takes 350 ms and gaps over
            // 1200 are capped at 1500 ms.
            if (diff >= duration / 15) {
                duration = if (diff > 1200) 1500 else 300 + diff
            }
            animator.duration = duration
            animator.start()
        } else {
            // Targets of 10000 or more skip the animation, show the formatted number at once and
            // call back immediately.
            tvGems.text = IAMUIUtils.getFormattedNumber(toCount).toString()
            callback.call()
        }
    }

    internal fun initiateTransaction(product: IAMProduct, source: String)
    {
        // Only GEMS pricing goes to the redeem path; every other currency goes to the purchase
        // path.
        if (product.currency == IAMCurrency.GEMS) {
            //user redeems gems to get product
            initiateRedeem(product, source)
        } else {
            //user spends money to get product/gems
            initiatePurchase(product, source)
        }
    }

    internal fun onCloseView(screenName: String)
    {
        // Unregisters with the same key onCreateView built, then tells the store view callback to
        // close.
        SelriVioIAMSDK.instance!!.unregisterIAMDataRefreshCallback(IAM_VIEW_PREFIX+screenName)
        callback.iamClose()
    }

    internal fun onCreateView(screenName: String)
    {
        // Registers this view for data-refresh events under the prefixed screen name, so
        // onCloseView must get the same screen name to remove it.
        SelriVioIAMSDK.instance!!.registerIAMDataRefreshCallback(IAM_VIEW_PREFIX+screenName, this)
    }
}
