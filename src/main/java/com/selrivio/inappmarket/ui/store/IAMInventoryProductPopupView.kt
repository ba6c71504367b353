/*
 * Shows a popup for one inventory product that is bought with gems, with either a price button or
 * a purchased badge. The companion entry point checks that the product is client-supported and
 * that the gem balance covers its price. If so, it inflates this view into rootView and calls
 * onCreateView, which must run before any other member because it sets the lateinit fields. A tap
 * on the price button starts a transaction while a loader is shown, and the transaction callbacks
 * hide the loader and close the popup. onDataRefreshed re-reads the stored one-time transaction to
 * switch between price and purchased state.
 */
package com.selrivio.inappmarket.ui.store

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.IAMResourceIds
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMTransaction
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestError
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMTransactionDao
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.databinding.IamInventoryProductPopupViewBinding
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics

class IAMInventoryProductPopupView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet?
) : IAMView(context, attr) {

    /**
     * Set only in onCreateView; isViewActive, onBackPressed and the click handlers throw
     * UninitializedPropertyAccessException if reached before it.
     */
    private lateinit var userProduct: IAMUserProduct
    /**
     * The one-time transaction stored for this product, or null when it has not been bought;
     * populatePurchaseDetails refreshes it and the price click reads it at click time.
     */
    private var purchase: IAMTransaction? = null
    /**
     * Read during construction, so the SDK instance must already exist when the layout is
     * inflated, or the !! throws.
     */
    private val theme: IAMSDKTheme =
        SelriVioIAMSDK.instance!!.sdkTheme()
    private lateinit var inventoryProductViewBinding: IamInventoryProductPopupViewBinding
    private lateinit var source: String

    /**
     * The popup counts as active only while its root is attached; once the companion's
     * removeAllViews or a close detaches it, the transaction callbacks skip their UI work.
     */
    override fun isViewActive(): Boolean {
        return inventoryProductViewBinding.root.parent != null
    }

    internal fun onCreateView(
        callback: IAMStoreViewCallback,
        userProduct: IAMUserProduct,
        source: String
    ) {
        super.onCreateView(SCREEN_NAME)
        this.userProduct = userProduct
        this.callback = callback
        this.source = source
        // Binds to this view itself because the inflated layout's root is this class; every later
        // binding access depends on it.
        inventoryProductViewBinding = IamInventoryProductPopupViewBinding.bind(this)
        inventoryProductViewBinding.ivInventoryProductClose.setImageDrawable(
            resources.getDrawable(
                theme.btnStoreClose
            )
        )
        inventoryProductViewBinding.inventoryPopupLoaderView.ivLoaderView.setImageDrawable(
            resources.getDrawable(
                theme.loaderIcon
            )
        )
        // Swallow clicks on the root so they do not reach the views behind the popup
        inventoryProductViewBinding.clInventoryProductRoot.setOnClickListener {
        }
        // The loader starts hidden and its animation stopped until a purchase is started.
        hideLoaderView()
        inventoryProductViewBinding.tvInventoryProduct.typeface = theme.fontTypeface
        inventoryProductViewBinding.tvInventoryProductPrice.typeface = theme.fontTypeface
        inventoryProductViewBinding.tvInventoryProductPurchased.typeface = theme.fontTypeface
        inventoryProductViewBinding.clInventoryProductPopup.background = resources.getDrawable(
            userProduct.productType.productPopupBG()
        )
        inventoryProductViewBinding.ivInventoryProduct.setImageDrawable(
            context.resources.getDrawable(
                userProduct.imageDrawable
            )
        )
        inventoryProductViewBinding.llInventoryProductPrice.background =
            context.resources.getDrawable(IAMResourceIds.drawable.btn_dark_red)
        inventoryProductViewBinding.tvInventoryProductPrice.text =
            userProduct.formattedPrice.toString()
        inventoryProductViewBinding.tvInventoryProduct.text = userProduct.title
        // Sets purchase and picks which of the price or purchased rows is visible; the row left
        // out is INVISIBLE, so layout space is kept.
        populatePurchaseDetails()
        inventoryProductViewBinding.ivInventoryProductClose.setOnClickListener {
            onCloseView(SCREEN_NAME)
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_InventoryProduct_PopupClose",
                "IAM_InventoryProduct",
                "IAM_InventoryProduct_PopupClose_${userProduct.productId}",
                "IAM_InventoryProduct_PopupClose_${source}"
            )
        }
        inventoryProductViewBinding.llInventoryProductPrice.setOnClickListener {
            // Once a purchase exists, taps do nothing, so the same product cannot be bought twice
            // from this popup.
            if (purchase == null) {

                // Only permanent users are charged; others are passed to the callback without a
                // loader or a transaction.
                if (SelriVioIAMSDK.instance!!.isPermanentUser()) {
                    showLoaderView()
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_InventoryProduct_PurchaseClick",
                        "IAM_InventoryProduct",
                        "IAM_InventoryProduct_PurchaseClick_${source}",
                        "IAM_InventoryProduct_PurchaseClick_${userProduct.productId}"
                    )
                    // The product is fetched again from the DAO by id, and the !! throws if it is
                    // missing. The loader shown above stays up until one of the transaction
                    // overrides below hides it.
                    initiateTransaction(IAMProductDao.getProductById(userProduct.productId)!!, source)
                } else {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_InventoryProduct_NotPermanentUser",
                        "IAM_InventoryProduct",
                        "NotPermanentUser",
                        "IAM_InventoryProduct_NotPermanentUser_${source}_${userProduct.productId}"
                    )
                    callback.notPermanentUser()
                }
            }
        }
        // Swallow clicks while the loader is shown
        inventoryProductViewBinding.inventoryPopupLoaderView.clLoaderView.setOnClickListener {
        }

    }

    private fun populatePurchaseDetails() {
        // A product with no one-time transaction yields null and shows the price row; any stored
        // one shows the purchased row.
        purchase = IAMTransactionDao.getOneTimeTransactionByProductId(userProduct.productId)
        if (null == purchase) {
            inventoryProductViewBinding.llInventoryProductPrice.visibility = View.VISIBLE
            inventoryProductViewBinding.llInventoryProductPurchased.visibility = View.INVISIBLE
        } else {
            inventoryProductViewBinding.llInventoryProductPrice.visibility = View.INVISIBLE
            inventoryProductViewBinding.llInventoryProductPurchased.visibility = View.VISIBLE
        }
    }

    private fun hideLoaderView() {
        with(inventoryProductViewBinding.inventoryPopupLoaderView) {
            clLoaderView.visibility = View.INVISIBLE
            pbLoaderView.stopAnimation()
        }
    }

    private fun showLoaderView() {
        with(inventoryProductViewBinding.inventoryPopupLoaderView) {
            clLoaderView.visibility = View.VISIBLE
            pbLoaderView.startAnimation()
        }
    }

    /**
     * Logs the same close event as the close button, but before closing rather than after.
     */
    override fun onBackPressed() {
        IAMGoogleAnalytics.sendCustomEvent(
            "IAM_InventoryProduct_PopupClose",
            "IAM_InventoryProduct",
            "IAM_InventoryProduct_PopupClose_${userProduct.productId}",
            "IAM_InventoryProduct_PopupClose_${source}"
        )
        onCloseView(SCREEN_NAME)
    }

    /**
     * On failure the loader is always hidden, but the popup only closes for an already-purchased
     * product or an insufficient balance; other errors leave it open so the price button can be
     * tapped again.
     */
    override fun onTransactionRequestFailed(error: IAMTransactionRequestError) {
        if (isViewActive()) {
            hideLoaderView()
            if (error == IAMTransactionRequestError.PRODUCT_ALREADY_PURCHASED || error == IAMTransactionRequestError.INSUFFICIENT_BALANCE)
                onCloseView(SCREEN_NAME)
        }
    }

    override fun onTransactionRequestFinished() {
        if (isViewActive()) {
            // Keeps the loader on screen for 2000 ms before closing. The runnable checks
            // isViewActive again because the popup may be detached during the delay.
            inventoryProductViewBinding.inventoryPopupLoaderView.clLoaderView.postDelayed({
                if (isViewActive()) {
                    hideLoaderView()
                    onCloseView(SCREEN_NAME)
                }
            }, 2000L)
        }
    }

    /**
     * Re-reads the stored transaction so the purchased badge appears once the data behind it
     * changes.
     */
    override fun onDataRefreshed() {
        populatePurchaseDetails()
    }

    companion object {
        const val SCREEN_NAME = "IAMInventoryProductPopupView"
        /**
         * Returns true only when the popup was shown. It returns false for a product that is not
         * client-supported, and also when the balance is short, after it opens the gems market
         * instead.
         */
        fun checkAndShowInventoryProductPopupView(
            productId: String,
            activity: Activity,
            rootView: ViewGroup,
            callback: IAMStoreViewCallback,
            source: String
        ): Boolean {
            val clientSupportedInventoryProduct =
                IAMHelperService.getClientSupportedInventoryProductByProductId(productId)
            if (clientSupportedInventoryProduct == null)
                return false
            val selriVioIAMSDK = SelriVioIAMSDK.instance!!
            // The comparison is strict, so an equal balance passes. For example, price 50 with 30
            // gems shows the toast and the gems market, while 50 gems opens the popup.
            if (selriVioIAMSDK.getAvailableGems() < clientSupportedInventoryProduct.price) {
                Toast.makeText(
                    activity,
                    activity.resources.getString(IAMResourceIds.string.insufficient_gems),
                    Toast.LENGTH_LONG
                ).show()
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_InventoryProduct_PopupNotEnoughGems",
                    "IAM_InventoryProduct",
                    "IAM_InventoryProduct_PopupNotEnoughGems_${productId}",
                    "IAM_InventoryProduct_PopupNotEnoughGems_${source}"
                )
                SelriVioIAMSDK.instance!!.showInAppMarketView(
                    activity,
                    rootView,
                    callback,
                    IAMProductType.GEMS,
                    source
                )
                return false
            }
            // Inflated with attachToRoot false so the view can be added by hand after rootView is
            // cleared. The cast below works only because the layout's root element is this class.
            val view =
                LayoutInflater.from(activity).inflate(
                    IAMResourceIds.layout.iam_inventory_product_popup_view,
                    rootView,
                    false
                )
            // Removes whatever rootView held before, so this popup is its only child.
            rootView.removeAllViews()
            rootView.addView(
                view
            )
            (view as IAMInventoryProductPopupView).onCreateView(
                callback,
                clientSupportedInventoryProduct,
                source
            )
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_InventoryProduct_PopupShown",
                "IAM_InventoryProduct",
                "IAM_InventoryProduct_PopupShown_${productId}",
                "IAM_InventoryProduct_PopupShown_$source"
            )
            IAMGoogleAnalytics.sendTracker(
                SCREEN_NAME
            )
            return true
        }
    }

}
