/*
 * Shows a popup offering the remove-ads purchase, placed by checkAndShowRemoveAdsPopupView, which
 * clears a host ViewGroup and inflates this view into it. onCreateView then binds and themes the
 * views and calls loadProductDetails; if no product is known yet, that method shows a loader and
 * queries product details before filling in the UI. A tap on the purchase CTA shows the loader and
 * starts a transaction, and the result comes back through onTransactionRequestFinished or
 * onTransactionRequestFailed. On failure, a gem balance that rose since construction is animated
 * before the popup closes. availableGems is the shared snapshot that ties construction to that
 * later comparison.
 */
package com.selrivio.inappmarket.ui.store

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.R
import com.selrivio.inappmarket.data.entity.IAMCallback
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductImageDrawable
import com.selrivio.inappmarket.data.entity.IAMRemoveAdsSecondaryActionViewCallback
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestError
import com.selrivio.inappmarket.data.service.IAMGoogleService
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.databinding.IamRemoveAdsPopupViewBinding
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMConstants
import com.selrivio.inappmarket.utils.IAMImageUtils
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.selrivio.inappmarket.utils.IAMUIUtils

/**
 * Built only by inflating the layout in the companion; onCreateView must run before anything
 * touches removeAdsViewBinding, which is lateinit and would otherwise throw.
 */
internal class  IAMRemoveAdsPopupView(context: Context, attrs: AttributeSet?): IAMView(context, attrs) {

    internal lateinit var removeAdsViewBinding: IamRemoveAdsPopupViewBinding
    /**
     * Read from the SDK singleton at construction; the `!!` throws if no SDK instance exists, so
     * the SDK must be set up before this layout is inflated.
     */
    private val theme: IAMSDKTheme = SelriVioIAMSDK.instance!!.sdkTheme()

    /**
     * Gem balance snapshot taken at construction and shown in the header;
     * onTransactionRequestFailed compares the current balance against it to detect gems granted,
     * and then raises it to the new value.
     */
    private var availableGems: Long = SelriVioIAMSDK.instance!!.getAvailableGems()
    /**
     * Stays INAPP_CTA_CLICK until onCreateView overwrites it; within the view only
     * ADMOB_CONSENT_FALLBACK changes which texts and buttons loadProductDetails shows.
     */
    private var callingSource: Int = INAPP_CTA_CLICK
    private lateinit var source: String

    /**
     * Stays null below Android O or when inflating the animation ran out of memory; the failure
     * path then falls back to a toast.
     */
    private var gemsCollectView: LottieAnimationView? = null

    companion object {
        internal const val SCREEN_NAME = "IAMRemoveAdsPopupView"

        const val INAPP_CTA_CLICK = 1
        const val APP_OPEN_POPUP = 2
        const val ADMOB_CONSENT_FALLBACK = 3

        /**
         * Returns false and leaves rootView untouched if remove-ads is already purchased, or for
         * APP_OPEN_POPUP when the product is not loaded. Other sources with a null product still
         * show the popup, which then queries products itself. On success, all children of rootView
         * are replaced by the popup and true is returned.
         */
        fun checkAndShowRemoveAdsPopupView(activity: Activity, rootView: ViewGroup,
                                  callback: IAMStoreViewCallback, callingSource: Int, source: String): Boolean{
            if (IAMHelperService.isRemoveAdsPurchased()) {
                return false
            }

            val removeAdsProduct = IAMHelperService.removeAdsProduct()
            if (callingSource == APP_OPEN_POPUP && removeAdsProduct == null) {
                return false
            }

            // attachToRoot is false so the root can be cleared first; the cast assumes the
            // layout's root element is IAMRemoveAdsPopupView, otherwise it throws
            // ClassCastException.
            LayoutInflater.from(activity).inflate(
                R.layout.iam_remove_ads_popup_view, rootView, false).let { removeAdsPopupView ->
                rootView.removeAllViews()
                rootView.addView(removeAdsPopupView)
                (removeAdsPopupView as IAMRemoveAdsPopupView).onCreateView(callback, removeAdsProduct, callingSource, source)
                IAMGoogleAnalytics.sendCustomEvent("IAM_RemoveAds_PopupShown", "IAM_RemoveAds", "IAM_PopupShown", "IAM_RemoveAds_PopupShown_$source")
                IAMGoogleAnalytics.sendTracker(SCREEN_NAME)
                return true
            }
        }
    }

    /**
     * Back press logs the close event without the source suffix that the close button adds.
     */
    override fun onBackPressed() {
        IAMGoogleAnalytics.sendCustomEvent("IAM_RemoveAds_PopupClose", "IAM_RemoveAds", "IAM_PopupClose", "IAM_RemoveAds_PopupClose")
        onCloseView(SCREEN_NAME)
    }

    override fun onDataRefreshed() {
    }

    /**
     * Active means still attached to a parent; asynchronous callbacks check this so they do
     * nothing once the popup has been removed.
     */
    override fun isViewActive() : Boolean {
        return removeAdsViewBinding.root.parent != null
    }

    private fun showLoaderView() {
        removeAdsViewBinding.removeAdsPopupLoaderView.clLoaderView.visibility = View.VISIBLE
        removeAdsViewBinding.removeAdsPopupLoaderView.pbLoaderView.startAnimation()
    }

    private fun hideLoaderView() {
        removeAdsViewBinding.removeAdsPopupLoaderView.clLoaderView.visibility = View.INVISIBLE
        removeAdsViewBinding.removeAdsPopupLoaderView.pbLoaderView.stopAnimation()
    }

    /**
     * With a product, fills the UI and hides the loader. With null, shows the loader and queries
     * products, then calls itself again with the fresh product or closes if there is still none,
     * so the recursion goes at most one level deep.
     */
    private fun loadProductDetails(product: IAMProduct?) {
        if (product != null) {
            hideLoaderView()
            removeAdsViewBinding.ivRemoveAds.visibility = View.VISIBLE
            removeAdsViewBinding.tvRemoveAdsTitle.visibility = View.VISIBLE
            removeAdsViewBinding.tvRemoveAdsCTA.visibility = View.VISIBLE
            // Consent fallback swaps the product title and price for fixed alert texts, hides the
            // bonus gems row and shows a secondary button.
            if (callingSource == ADMOB_CONSENT_FALLBACK) {
                removeAdsViewBinding.tvSecondaryActionCTA.visibility = View.VISIBLE
                removeAdsViewBinding.tvRemoveAdsSecondaryMessage.visibility = View.VISIBLE
                removeAdsViewBinding.llExtraGems.visibility = View.GONE
                removeAdsViewBinding.tvRemoveAdsTitle.text = resources.getString(R.string.alert)
                removeAdsViewBinding.tvRemoveAdsSecondaryMessage.text = resources.getString(R.string.give_ad_consent_message)
                removeAdsViewBinding.tvRemoveAdsCTA.text = resources.getString(R.string.remove_ads)
                removeAdsViewBinding.tvSecondaryActionCTA.text = resources.getString(R.string.give_ad_consent)
                removeAdsViewBinding.tvSecondaryActionCTA.setOnClickListener {
                    // If the callback implements the secondary-action interface, the popup
                    // unregisters its data refresh key "IAM_" plus SCREEN_NAME and hands control
                    // to it without closing itself; otherwise it just closes.
                    if (callback is IAMRemoveAdsSecondaryActionViewCallback) {
                        SelriVioIAMSDK.instance!!.unregisterIAMDataRefreshCallback("IAM_${SCREEN_NAME}")
                        (callback as IAMRemoveAdsSecondaryActionViewCallback).onSecondaryCTAClick()
                    } else {
                        onCloseView(SCREEN_NAME)
                    }
                    IAMGoogleAnalytics.sendCustomEvent("IAM_RemoveAds_SecondaryActionClick", "IAM_RemoveAds", "IAM_PopupClose", "IAM_RemoveAds_SecondaryActionClick_${source}")
                }
            } else {
                removeAdsViewBinding.tvSecondaryActionCTA.visibility = View.GONE
                removeAdsViewBinding.tvRemoveAdsSecondaryMessage.visibility = View.GONE
                removeAdsViewBinding.tvRemoveAdsTitle.text = product.title
                removeAdsViewBinding.tvRemoveAdsCTA.text = product.formattedPrice
                // The bonus row appears only for a positive total; for example, quantity 100 and
                // extraQuantity 50 show "+" and the formatted 150, followed by the free string.
                if (product.quantity + product.extraQuantity > 0) {
                    removeAdsViewBinding.llExtraGems.visibility = View.VISIBLE
                    removeAdsViewBinding.tvGemsQuantity.text = "+${
                        IAMUIUtils.getFormattedNumber(
                            (product.quantity + product.extraQuantity )
                        )
                    } ${resources.getString(R.string.free)}"
                } else {
                    removeAdsViewBinding.llExtraGems.visibility = View.GONE
                }
            }

            // A known drawable id uses a bundled resource; otherwise the image is loaded from a
            // folder chosen by the device resolution.
            if (!IAMProductImageDrawable.isUnknown(product.imageDrawable)) {
                removeAdsViewBinding.ivRemoveAds.setImageDrawable(
                    resources.getDrawable(
                        IAMProductImageDrawable.drawableId(product.imageDrawable)
                    )
                )
            } else {
                IAMImageUtils.loadIAPProductImage(context, removeAdsViewBinding.ivRemoveAds,
                    product,
                    IAMConstants.iamProductImageFolderPath(IAMUIUtils.deviceResolution(context))
                )
            }
            // The loader stays up after this tap until a transaction callback hides it or closes
            // the popup.
            removeAdsViewBinding.tvRemoveAdsCTA.setOnClickListener {
                showLoaderView()
                IAMGoogleAnalytics.sendCustomEvent("IAM_RemoveAdsPopup_Click", "IAM_RemoveAds", "IAM_Click", "IAM_RemoveAdsPopup_Click_$source")
                initiateTransaction(product, "remove_ads_popup")
            }
        } else {
            showLoaderView()
            SelriVioIAMSDK.instance!!.iamGoogleService().requestToQueryProductDetails(object : IAMGoogleService.ProductQueryRequestCallback {
                override fun onProductQueryFinished() {
                    // The query may finish after the popup was closed; a detached view is left
                    // alone.
                    if (isViewActive()) {
                        val removeAdsProductDetails = IAMHelperService.removeAdsProduct()
                        if (removeAdsProductDetails != null) {
                            loadProductDetails(removeAdsProductDetails)
                        } else {
                            onCloseView(SCREEN_NAME)
                        }
                    }
                }
            })
        }
    }

    internal fun onCreateView(
        callback: IAMStoreViewCallback,
        product: IAMProduct?,
        callingSource: Int,
        source: String
    ) {
        // Fields are stored before the binding and loadProductDetails run, because the click
        // handlers and the mode choice read callback, source and callingSource.
        super.onCreateView(SCREEN_NAME)
        this.callback = callback
        this.source = source
        this.callingSource = callingSource
        // Binds to this view itself, since it is the root of the inflated layout.
        removeAdsViewBinding = IamRemoveAdsPopupViewBinding.bind(this)

        removeAdsViewBinding.ivRemoveAdsClose.setImageDrawable(resources.getDrawable(theme.btnStoreClose))
        removeAdsViewBinding.removeAdsPopupLoaderView.ivLoaderView.setImageDrawable(resources.getDrawable(theme.loaderIcon))
        // Swallow taps on the popup background
        removeAdsViewBinding.clRemoveAdsRoot.setOnClickListener { }

        // The header shows the construction-time snapshot, which the failure path later animates
        // upward.
        removeAdsViewBinding.tvStoreHeaderGemsCount.text = IAMUIUtils.getFormattedNumber(
            availableGems
        )
            .toString()

        removeAdsViewBinding.tvRemoveAdsTitle.typeface = theme.fontTypeface
        removeAdsViewBinding.tvRemoveAdsSecondaryMessage.typeface = theme.fontTypeface
        removeAdsViewBinding.tvGemsQuantity.typeface = theme.fontTypeface
        removeAdsViewBinding.tvStoreHeaderGemsCount.typeface = theme.fontTypeface
        removeAdsViewBinding.tvRemoveAdsCTA.typeface = theme.fontTypeface
        removeAdsViewBinding.tvSecondaryActionCTA.typeface = theme.fontTypeface

        // Block taps while the loader is shown
        removeAdsViewBinding.removeAdsPopupLoaderView.clLoaderView.setOnClickListener { }

        // The popup is closed first and the close event is logged afterward.
        removeAdsViewBinding.ivRemoveAdsClose.setOnClickListener {
            onCloseView(SCREEN_NAME)
            IAMGoogleAnalytics.sendCustomEvent("IAM_RemoveAds_PopupClose", "IAM_RemoveAds", "IAM_PopupClose", "IAM_RemoveAds_PopupClose_$source")
        }

        // Product loading runs before the animation view is attached, so the Lottie view is added
        // as the last child of the root.
        loadProductDetails(product)
        attachGemsCollectAnimView()
    }

    /**
     * Only on API 26 and above; an OutOfMemoryError is caught and logged, leaving gemsCollectView
     * null so the toast path is used.
     */
    private fun attachGemsCollectAnimView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                gemsCollectView = LayoutInflater.from(context)
                    .inflate(
                        R.layout.iam_gems_collect_view,
                        removeAdsViewBinding.root,
                        true
                    ).findViewById(R.id.gemsCollectView)
            } catch (err: OutOfMemoryError) {
                IAMLoggingHelper.logException(SCREEN_NAME, Exception(err.message))
            }
        }
    }

    /**
     * A successful purchase closes the popup if it is still attached.
     */
    override fun onTransactionRequestFinished() {
        if (isViewActive()) {
            onCloseView(SCREEN_NAME)
        }
    }

    /**
     * An already-purchased error closes at once. Otherwise, a balance above the snapshot is
     * animated first; for example, a snapshot of 200 and a current balance of 250 count from 200
     * to 250 and close 300 ms after the count callback. With no gain, the popup closes directly.
     */
    override fun onTransactionRequestFailed(error: IAMTransactionRequestError) {
        if (isViewActive()) {
            hideLoaderView()
            if (error == IAMTransactionRequestError.PRODUCT_ALREADY_PURCHASED) {
                onCloseView(SCREEN_NAME)
            } else {
                val gemsCount = SelriVioIAMSDK.instance!!.getAvailableGems()
                if (gemsCount > availableGems) {
                    val previousGems = availableGems
                    availableGems = gemsCount
                    gemsCollectView?.let { collectView ->
                        collectView.visibility = View.VISIBLE
                        // The listener removes itself on end, so a later playAnimation on the same
                        // view will not run this closing sequence again.
                        gemsCollectView?.addAnimatorListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animtion: Animator) {
                            }
                            override fun onAnimationEnd(animtion: Animator) {
                                gemsCollectView?.removeAnimatorListener(this)
                                gemsCollectView?.visibility = View.INVISIBLE
                                val tvStoreHeaderGemsCount = removeAdsViewBinding.tvStoreHeaderGemsCount
                                animateGemsCount(previousGems, availableGems, tvStoreHeaderGemsCount,
                                        object : IAMCallback {
                                            override fun call() {
                                                // A 300 ms pause after the count finishes before
                                                // closing.
                                                removeAdsViewBinding.clStoreHeaderGemsView.postDelayed({
                                                    onCloseView(SCREEN_NAME)
                                                }, 300)
                                            }
                                        }
                                )
                            }
                            override fun onAnimationRepeat(animtion: Animator) { }
                            override fun onAnimationCancel(animtion: Animator) {  }
                        })
                        gemsCollectView?.playAnimation()
                    } ?: run {
                        Toast.makeText(
                            context,
                            resources.getString(R.string.gems_collected),
                            Toast.LENGTH_LONG
                        )
                            .show()

                        // This local copy holds the same value as the field just updated.
                        val availableGems = availableGems
                        animateGemsCount(previousGems, availableGems, removeAdsViewBinding.tvStoreHeaderGemsCount,
                            object : IAMCallback {
                                override fun call() {
                                    removeAdsViewBinding.clStoreHeaderGemsView.postDelayed({
                                        onCloseView(SCREEN_NAME)
                                    }, 300)
                                }
                            })
                    }
                } else {
                    onCloseView(SCREEN_NAME)
                }
            }
        }
    }
}
