/*
 * Shows the daily gem reward popup and turns the user's choice into a reward transaction. The
 * companion entry point checks the reward state. It then either hands off to the watch-ad popup or
 * inflates this view into the given container and calls onCreateView, which must run before any
 * other member because the binding and both products are lateinit. The claim button, the close
 * icon and back each show the loader and start a transaction for the doubled or the base product.
 * The transaction callbacks then compare the gem balance with the snapshot taken at construction,
 * animate any increase and close the view.
 */
package com.selrivio.inappmarket.ui.store

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.R
import com.selrivio.inappmarket.data.entity.IAMCallback
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductImageDrawable
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestError
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.databinding.IamDailyRewardPopupViewBinding
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.service.remoteconfig.IAMRemoteConfigHelper
import com.selrivio.inappmarket.utils.IAMConstants
import com.selrivio.inappmarket.utils.IAMDateUtils
import com.selrivio.inappmarket.utils.IAMImageUtils
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.selrivio.inappmarket.utils.IAMUIUtils

/**
 * The layout iam_daily_reward_popup_view must have this class as its root, because the entry point
 * casts the inflated view to it.
 */
internal class IAMDailyRewardPopupView : IAMView {

    companion object {
        const val SCREEN_NAME = "IAMDailyRewardPopupView"
        const val REQUEST_SOURCE = "DailyRewards"

        /**
         * Returns true only when this popup is shown; otherwise it returns false, or the watch-ad
         * popup's own result when it redirects there.
         */
        fun checkAndShowDailyRewardPopupView(
            activity: Activity,
            rootView: ViewGroup,
            callback: IAMStoreViewCallback
        ): Boolean {

            // A reward already claimed means nothing is shown at all.
            if (IAMHelperService.isDailyRewardClaimed()) return false

            val dailyRewardProduct = IAMHelperService.rewardProduct(IAMRewardType.DAILY_REWARD)
            val daily2XRewardProduct =
                IAMHelperService.rewardProduct(IAMRewardType.DAILY_WATCH_AD_2X_REWARD)
            // Both the base and the 2X reward products must exist, since the view offers both.
            if (dailyRewardProduct == null || daily2XRewardProduct == null) return false

            return when {
                // Redirect when the balance has reached the remote gem cap or the combined claim
                // count of both products has reached the remote limit; for example, with a cap of
                // 500 gems and 520 available, this branch is taken.
                SelriVioIAMSDK.instance!!.getAvailableGems() >= IAMRemoteConfigHelper.maxGemsCountDailyRewards() ||
                        IAMHelperService.dailyRewardClaimCount(listOf(dailyRewardProduct.productId, daily2XRewardProduct.productId)) >= IAMRemoteConfigHelper.maxClaimCountDailyRewards() -> {
                    // Stores the current date under daily_reward_claim_date before redirecting, so
                    // it is written even though no reward is granted here.
                    IAMPrefDao.saveLongVal(
                        SelriVioIAMSDK.instance!!.appContext,
                        "daily_reward_claim_date",
                        IAMDateUtils.currentDate().timeInMillis
                    )
                    IAMWatchAdPopupView.checkAndShowWatchAdPopupView(
                        activity,
                        rootView,
                        callback,
                        REQUEST_SOURCE
                    )
                }
                else -> {
                    // Inflated without attaching so that the next lines can clear the container
                    // first; the popup then replaces whatever the container held.
                    val iamDailyRewardPopupView =
                        LayoutInflater.from(activity)
                            .inflate(
                                R.layout.iam_daily_reward_popup_view,
                                rootView,
                                false
                            )
                    rootView.removeAllViews()
                    rootView.addView(iamDailyRewardPopupView)

                    (iamDailyRewardPopupView as IAMDailyRewardPopupView).onCreateView(
                        callback,
                        dailyRewardProduct,
                        daily2XRewardProduct
                    )
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_DailyRewards_PopupShown",
                        "IAM_DailyRewards",
                        "IAM_PopupShown",
                        "IAM_DailyRewards_PopupShown"
                    )
                    // Asks the host to load a reward ad each time the popup is shown.
                    callback.iamLoadRewardAd()
                    IAMGoogleAnalytics.sendTracker(SCREEN_NAME)
                    true
                }
            }
        }
    }

    /**
     * Set in onCreateView; any binding access before that call throws.
     */
    private lateinit var dailyRewardViewBinding: IamDailyRewardPopupViewBinding
    private val theme = SelriVioIAMSDK.instance!!.sdkTheme()
    private lateinit var dailyRewardProduct: IAMProduct
    private lateinit var daily2XRewardProduct: IAMProduct
    private var gemsCollectView: LottieAnimationView? = null
    /**
     * Balance snapshot taken at construction; onTransactionRequestFinished uses it as the baseline
     * to detect and animate a gain.
     */
    private var availableGems = SelriVioIAMSDK.instance!!.getAvailableGems()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Adds the gem-collect Lottie overlay only on API 26 and above; if that fails with
     * OutOfMemoryError, gemsCollectView stays null and the toast path is used instead.
     */
    private fun attachGemsCollectAnimView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // With attachToRoot true, inflate returns the binding root, so findViewById
                // searches the whole popup for the overlay.
                gemsCollectView = LayoutInflater.from(context)
                    .inflate(
                        R.layout.iam_gems_collect_view,
                        this.dailyRewardViewBinding.root,
                        true
                    )
                    .findViewById(R.id.gemsCollectView)
            } catch (e: OutOfMemoryError) {
                IAMLoggingHelper.logException(SCREEN_NAME, Exception(e.message))
            }
        }
    }

    /**
     * Internal so that code outside this class can also dismiss the loader.
     */
    internal fun hideLoaderView() {
        dailyRewardViewBinding.dailyRewardsPopupLoaderView.clLoaderView.visibility =
            INVISIBLE
        dailyRewardViewBinding.dailyRewardsPopupLoaderView.pbLoaderView.stopAnimation()
    }

    private fun showLoaderView() {
        dailyRewardViewBinding.dailyRewardsPopupLoaderView.clLoaderView.visibility =
            VISIBLE
        dailyRewardViewBinding.dailyRewardsPopupLoaderView.pbLoaderView.startAnimation()
    }

    internal fun onCreateView(
        callback: IAMStoreViewCallback,
        dailyRewardProduct: IAMProduct,
        daily2XRewardProduct: IAMProduct
    ) {
        super.onCreateView(SCREEN_NAME)
        this.callback = callback
        this.dailyRewardProduct = dailyRewardProduct
        this.daily2XRewardProduct = daily2XRewardProduct
        // Binds to this view itself, which is already the inflated layout root.
        dailyRewardViewBinding = IamDailyRewardPopupViewBinding.bind(this)

        dailyRewardViewBinding.ivDailyRewardClose.setImageDrawable(
            resources.getDrawable(theme.btnStoreClose)
        )
        // An empty listener consumes taps on the popup so they do not fall through to views behind
        // it.
        dailyRewardViewBinding.clDailyRewardsRoot.setOnClickListener { }
        hideLoaderView()
        dailyRewardViewBinding.dailyRewardsPopupLoaderView.ivLoaderView.setImageDrawable(
            resources.getDrawable(theme.loaderIcon)
        )
        dailyRewardViewBinding.tvDailyRewards.typeface = theme.fontTypeface
        dailyRewardViewBinding.tvGemsQuantity.typeface = theme.fontTypeface
        dailyRewardViewBinding.tvDailyRewardsClaimCTA.typeface = theme.fontTypeface
        dailyRewardViewBinding.tvStoreHeaderGemsCount.typeface = theme.fontTypeface
        dailyRewardViewBinding.tvStoreHeaderGemsCount.text = "${IAMUIUtils.getFormattedNumber(availableGems)}"
        // The displayed amount includes the bonus, for example quantity 10 plus extraQuantity 5
        // shows 15.
        val quantity = dailyRewardProduct.quantity + dailyRewardProduct.extraQuantity
        dailyRewardViewBinding.tvGemsQuantity.text = IAMUIUtils.getFormattedNumber(quantity)

        // Update reward image
        if (!IAMProductImageDrawable.isUnknown(dailyRewardProduct.imageDrawable)) {
            dailyRewardViewBinding.ivDailyRewards.setImageDrawable(
                resources.getDrawable(
                    IAMProductImageDrawable.drawableId(dailyRewardProduct.imageDrawable)
                )
            )
        } else {
            IAMImageUtils.loadIAPProductImage(
                context,
                dailyRewardViewBinding.ivDailyRewards,
                dailyRewardProduct,
                IAMConstants.iamProductImageFolderPath(IAMUIUtils.deviceResolution(context))
            )
        }
        // The main button claims the 2X product.
        dailyRewardViewBinding.bgDailyRewardsClaimCTA.setOnClickListener {
            showLoaderView()
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_DailyRewards_2X_Click",
                "IAM_DailyRewards",
                "IAM_Click",
                "IAM_DailyRewards_2X_Click"
            )
            initiateTransaction(daily2XRewardProduct, REQUEST_SOURCE)
        }
        // Closing still claims the base product rather than skipping the reward.
        dailyRewardViewBinding.ivDailyRewardClose.setOnClickListener {
            showLoaderView()
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_DailyRewards_Close_Click",
                "IAM_DailyRewards",
                "IAM_Click",
                "IAM_DailyRewards_Close_Click"
            )
            initiateTransaction(dailyRewardProduct, REQUEST_SOURCE)
        }
        // While the loader is visible it swallows taps, so no second claim can start over a
        // pending one.
        dailyRewardViewBinding.dailyRewardsPopupLoaderView.clLoaderView.setOnClickListener { }
        attachGemsCollectAnimView()
    }

    /**
     * Back is handled like close, but only while no transaction is in progress, which is judged by
     * the loader's visibility.
     */
    override fun onBackPressed() {
        if (dailyRewardViewBinding.dailyRewardsPopupLoaderView.clLoaderView.visibility != VISIBLE) {
            showLoaderView()
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_DailyRewards_Back_Click",
                "IAM_DailyRewards",
                "IAM_Click",
                "IAM_DailyRewards_Back_Click"
            )
            initiateTransaction(dailyRewardProduct, REQUEST_SOURCE)
        }
    }

    /**
     * Treated as active while attached to a parent; the transaction callbacks use this to ignore
     * results that arrive after the popup is removed.
     */
    override fun isViewActive(): Boolean {
        return this.dailyRewardViewBinding.root.parent != null
    }

    override fun onDataRefreshed() {

    }

    /**
     * On failure the popup stays open for another try, except when the product is already
     * purchased, in which case it closes.
     */
    override fun onTransactionRequestFailed(error: IAMTransactionRequestError) {
        if (!isViewActive()) return

        hideLoaderView()
        if (error == IAMTransactionRequestError.PRODUCT_ALREADY_PURCHASED) {
            onCloseView(SCREEN_NAME)
        }
    }

    /**
     * Reveals the header balance before any animation so the count-up can be seen.
     */
    override fun onTransactionRequestFinished() {
        if (!isViewActive()) return
        dailyRewardViewBinding.clStoreHeaderGemsView.visibility = VISIBLE
        val updatedGems = SelriVioIAMSDK.instance!!.getAvailableGems()
        val previousGems = availableGems
        // Only an increase is animated; for example, a snapshot of 100 and a new balance of 130
        // counts the header from 100 to 130 before closing.
        if (updatedGems > previousGems) {
            // Moving the snapshot forward keeps a later call from animating the same gain again.
            availableGems = updatedGems
            when (gemsCollectView) {
                null -> {
                    Toast.makeText(context, resources.getString(R.string.gems_collected), Toast.LENGTH_LONG).show()
                    animateGemsCount(
                        previousGems,
                        availableGems,
                        dailyRewardViewBinding.tvStoreHeaderGemsCount,
                        object : IAMCallback {
                            override fun call() {
                                // The 300 ms delay keeps the final count visible briefly before
                                // the popup closes.
                                dailyRewardViewBinding.clStoreHeaderGemsView.postDelayed({
                                    hideLoaderView()
                                    onCloseView(SCREEN_NAME)
                                }, 300L)
                            }
                        })
                }
                else -> {
                    gemsCollectView?.visibility = VISIBLE
                    // The Lottie animation plays first, and the count-up starts only when it ends.
                    gemsCollectView?.addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {

                        }

                        override fun onAnimationEnd(animator: Animator) {
                            // The listener removes itself so that a later playAnimation does not
                            // run this handler twice.
                            gemsCollectView?.removeAnimatorListener(this)
                            gemsCollectView?.visibility = INVISIBLE
                            animateGemsCount(
                                previousGems,
                                availableGems,
                                dailyRewardViewBinding.tvStoreHeaderGemsCount,
                                object : IAMCallback {
                                    override fun call() {
                                        // Posted so that hiding and closing run after the current
                                        // animation callback returns.
                                        dailyRewardViewBinding.clStoreHeaderGemsView.post {
                                            hideLoaderView()
                                            onCloseView(SCREEN_NAME)
                                        }
                                    }
                                })
                        }

                        override fun onAnimationCancel(animator: Animator) {

                        }

                        override fun onAnimationRepeat(animator: Animator) {

                        }
                    })
                    gemsCollectView?.playAnimation()
                }
            }
        } else {
            // No gain in gems, for example when the balance is unchanged, closes at once without
            // animation.
            onCloseView(SCREEN_NAME)
        }
    }
}
