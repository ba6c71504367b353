/*
 * Shows a popup that offers a watch-ad product in exchange for gems. The companion's
 * checkAndShowWatchAdPopupView puts the inflated layout into a host ViewGroup only when a watch-ad
 * product exists, calls onCreateView to bind and wire it, and then asks the callback to load a
 * reward ad. Tapping the call-to-action shows a blocking loader and starts a transaction, and the
 * result returns through onTransactionRequestFailed or onTransactionRequestFinished. On success,
 * the gem balance read at construction is compared with the SDK's current balance. A rise plays a
 * collect animation, or shows a toast when that view is absent, before counting the header up and
 * closing.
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
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestError
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.databinding.IamWatchAdPopupViewBinding
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMConstants
import com.selrivio.inappmarket.utils.IAMImageUtils
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.selrivio.inappmarket.utils.IAMUIUtils

/**
 * Constructed by layout inflation. onCreateView must run before isViewActive, onBackPressed or the
 * transaction callbacks, because they all read the lateinit binding or source.
 */
internal class IAMWatchAdPopupView constructor(
    context: Context,
    attrs: AttributeSet?
) :
    IAMView(context, attrs) {

    private lateinit var watchAdViewBinding: IamWatchAdPopupViewBinding
    /**
     * Stays null below API 26 or when inflating it ran out of memory, and the finish path then
     * falls back to a toast.
     */
    private var gemsCollectView: LottieAnimationView? = null

    private val theme: IAMSDKTheme
    /**
     * Baseline balance for the count animation, read once at construction and raised only after a
     * successful transaction.
     */
    private var availableGems: Long
    private val watchAdProduct: IAMProduct
    private lateinit var source: String

    /**
     * These non-null assertions throw if the SDK instance or the watch-ad product is missing when
     * the layout is inflated; the companion checks the product before inflating.
     */
    init {
        theme = SelriVioIAMSDK.getInstance()!!.sdkTheme()
        availableGems = SelriVioIAMSDK.getInstance()!!.getAvailableGems()
        watchAdProduct = IAMHelperService.watchAdProduct()!!
    }

    /**
     * Attaches the collect layout directly to the binding root. An OutOfMemoryError is logged
     * rather than thrown, leaving gemsCollectView null.
     */
    private fun attachGemsCollectAnimView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                gemsCollectView = LayoutInflater
                    .from(context)
                    .inflate(
                        R.layout.iam_gems_collect_view,
                        watchAdViewBinding.root,
                        true
                    )
                    .findViewById(R.id.gemsCollectView)
            }catch (error: OutOfMemoryError){
                IAMLoggingHelper.logException(
                    SCREEN_NAME,
                    Exception(error.message)
                )
            }
        }
    }

    private fun hideLoaderView() {
        watchAdViewBinding.watchAdPopupLoaderView.clLoaderView.visibility = INVISIBLE
        watchAdViewBinding.watchAdPopupLoaderView.pbLoaderView.stopAnimation()
    }

    private fun showLoaderView() {
        watchAdViewBinding.watchAdPopupLoaderView.clLoaderView.visibility = VISIBLE
        watchAdViewBinding.watchAdPopupLoaderView.pbLoaderView.startAnimation()
    }

    /**
     * Transaction results can arrive after the popup has left the hierarchy, so a parent on the
     * root is the test for whether it may still update its views.
     */
    override fun isViewActive(): Boolean {
        return watchAdViewBinding.root.parent != null
    }

    /**
     * Logs the close with the entry source, then closes the popup.
     */
    override fun onBackPressed() {
        IAMGoogleAnalytics.sendCustomEvent(
            "IAM_WatchAd_PopupClose",
            "IAM_WatchAd",
            "IAM_PopupClose",
            "IAM_WatchAd_PopupClose_$source"
        )
        onCloseView(SCREEN_NAME)
    }

    internal fun onCreateView(callback: IAMStoreViewCallback, source: String) {
        // The base setup runs first, and callback and source are stored before any listener below
        // can read them.
        super.onCreateView(SCREEN_NAME)
        this.callback = callback
        this.source = source

        // bind(this) works because this view is itself the inflated root of the popup layout.
        watchAdViewBinding = IamWatchAdPopupViewBinding.bind(this)

        watchAdViewBinding.ivWatchAdClose.setImageDrawable(
            resources.getDrawable(theme.btnStoreClose)
        )

        // Consumes clicks so they don't reach views behind the popup
        watchAdViewBinding.clWatchAdRoot.setOnClickListener { }

        // The loader starts hidden and only appears once the call-to-action is tapped.
        hideLoaderView()
        watchAdViewBinding.watchAdPopupLoaderView.ivLoaderView.setImageDrawable(
            resources.getDrawable(theme.loaderIcon)
        )

        watchAdViewBinding.tvWatchAd.typeface = theme.fontTypeface
        watchAdViewBinding.tvGemsQuantity.typeface = theme.fontTypeface
        watchAdViewBinding.tvWatchAdCTA.typeface = theme.fontTypeface
        watchAdViewBinding.tvStoreHeaderGemsCount.typeface = theme.fontTypeface

        watchAdViewBinding.tvStoreHeaderGemsCount.text =
            IAMUIUtils.getFormattedNumber(availableGems).toString()
        // The shown amount includes the bonus; for example, quantity 10 with extraQuantity 5
        // displays 15.
        watchAdViewBinding.tvGemsQuantity.text =
            IAMUIUtils.getFormattedNumber(watchAdProduct.quantity + watchAdProduct.extraQuantity)

        // A known bundled drawable is used directly; otherwise the image is loaded from a folder
        // chosen by the device resolution.
        if (!IAMProductImageDrawable.isUnknown(watchAdProduct.imageDrawable)) {
            watchAdViewBinding.ivWatchAd.setImageDrawable(
                resources.getDrawable(
                    IAMProductImageDrawable.drawableId(watchAdProduct.imageDrawable)
                )
            )
        } else {
            IAMImageUtils.loadIAPProductImage(
                context, watchAdViewBinding.ivWatchAd, watchAdProduct,
                IAMConstants.iamProductImageFolderPath(IAMUIUtils.deviceResolution(context))
            )
        }

        watchAdViewBinding.tvWatchAdCTA.setOnClickListener {
            // The loader is shown before the transaction starts; its click-consuming layer then
            // blocks further taps until a result hides it.
            showLoaderView()
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_WatchAdPopup_Click",
                "IAM_WatchAd",
                "IAM_Click",
                "IAM_WatchAdPopup_Click_$source"
            )
            initiateTransaction(watchAdProduct, source)
        }

        watchAdViewBinding.ivWatchAdClose.setOnClickListener {
            onCloseView(SCREEN_NAME)
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_WatchAdPopup_PopupClose",
                "IAM_WatchAdPopup",
                "IAM_PopupClose",
                "IAM_WatchAdPopup_PopupClose_$source"
            )
        }

        // Empty listener so the visible loader swallows taps meant for the popup beneath it.
        watchAdViewBinding.watchAdPopupLoaderView.clLoaderView.setOnClickListener { }
        attachGemsCollectAnimView()
    }

    override fun onDataRefreshed() {}

    /**
     * Only PRODUCT_ALREADY_PURCHASED closes the popup; any other error just hides the loader so
     * the user can tap again.
     */
    override fun onTransactionRequestFailed(error: IAMTransactionRequestError) {
        if (isViewActive()) {
            hideLoaderView()
            if (error == IAMTransactionRequestError.PRODUCT_ALREADY_PURCHASED) {
                onCloseView(SCREEN_NAME)
            }
        }
    }

    override fun onTransactionRequestFinished() {
        if (isViewActive()) {
            watchAdViewBinding.clStoreHeaderGemsView.visibility = VISIBLE

            // The gain is measured against the balance stored at construction; for example, 100
            // before and 115 now animates the header from 100 to 115.
            val newGems = SelriVioIAMSDK.getInstance()!!.getAvailableGems()
            val fromGems = availableGems

            if (newGems > fromGems) {
                availableGems = newGems
                // With the collect view, the count animation waits for the Lottie animation to
                // end; without it, a toast replaces the animation and counting starts at once.
                if (gemsCollectView != null) {
                    gemsCollectView?.visibility = VISIBLE
                    gemsCollectView?.addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            // The listener removes itself so a later playAnimation on the same
                            // view cannot run this close sequence again.
                            gemsCollectView?.removeAnimatorListener(this)
                            gemsCollectView?.visibility = INVISIBLE
                            animateGemsCount(
                                fromGems,
                                availableGems,
                                watchAdViewBinding.tvStoreHeaderGemsCount,
                                object : IAMCallback {
                                    override fun call() {
                                        // After counting finishes, a 300 ms pause lets the final
                                        // number stay visible before the loader is hidden and the
                                        // popup closes.
                                        watchAdViewBinding.clStoreHeaderGemsView.postDelayed({
                                            hideLoaderView()
                                            onCloseView(SCREEN_NAME)
                                        }, 300)
                                    }
                                })
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    gemsCollectView?.playAnimation()
                } else {
                    Toast.makeText(
                        context, resources.getString(R.string.gems_collected),
                        Toast.LENGTH_LONG
                    ).show()
                    animateGemsCount(
                        fromGems,
                        availableGems,
                        watchAdViewBinding.tvStoreHeaderGemsCount,
                        object : IAMCallback {
                            override fun call() {
                                watchAdViewBinding.clStoreHeaderGemsView.postDelayed({
                                    hideLoaderView()
                                    onCloseView(SCREEN_NAME)
                                }, 300)
                            }
                        })
                }
            } else {
                // No rise in gems, including an equal balance, closes at once without animating
                // the header.
                onCloseView(SCREEN_NAME)
            }
        }
    }

    companion object {
        const val SCREEN_NAME = "IAMWatchAdPopupView"

        /**
         * Returns false and leaves rootView untouched when there is no watch-ad product; otherwise
         * shows the popup and returns true.
         */
        fun checkAndShowWatchAdPopupView(
            activity: Activity,
            rootView: ViewGroup,
            callback: IAMStoreViewCallback,
            source: String
        ): Boolean {
            return if (IAMHelperService.watchAdProduct() != null) {
                val inflater = LayoutInflater.from(activity)
                val popupView = inflater.inflate(
                    R.layout.iam_watch_ad_popup_view, rootView, false
                )
                // Any existing content of rootView is cleared so the popup is its only child.
                rootView.removeAllViews()
                rootView.addView(popupView)
                (popupView as IAMWatchAdPopupView).onCreateView(callback, source)
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_WatchAd_PopupShown",
                    "IAM_WatchAd",
                    "IAM_PopupShown",
                    "IAM_WatchAd_PopupShown_$source"
                )
                // The reward ad is requested only after the popup is attached and its click
                // handlers are wired.
                callback.iamLoadRewardAd()
                IAMGoogleAnalytics.sendTracker(SCREEN_NAME)
                true
            } else {
                false
            }
        }
    }
}
