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
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.selrivio.inappmarket.R
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMCallback
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductImageDrawable
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestError
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.data.service.IAMGoogleService
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.databinding.IamProductTabViewBinding
import com.selrivio.inappmarket.databinding.IamStoreInventoryViewBinding
import com.selrivio.inappmarket.databinding.IamStoreRemoveAdsViewBinding
import com.selrivio.inappmarket.databinding.IamStoreViewBinding
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.ui.store.adapter.InventoryGemProductAdapter
import com.selrivio.inappmarket.ui.store.adapter.InventoryProductAdapter
import com.selrivio.inappmarket.ui.store.custom.IAMBackHandleView
import com.selrivio.inappmarket.utils.IAMConstants
import com.selrivio.inappmarket.utils.IAMImageUtils
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.selrivio.inappmarket.utils.IAMUIUtils

/**
 * The store: a tab for each product type the client supports; the gems tab lists remove-ads and the
 * gem packs, the other tabs the client's inventory items, which open the inventory popup.
 */
internal class IAMStoreView(context: Context, attrs: AttributeSet?) : IAMView(context, attrs) {

    companion object {
        const val SCREEN_NAME = "IAMStoreView"

        fun showInAppMarketView(
            activity: Activity,
            rootView: ViewGroup,
            callback: IAMStoreViewCallback,
            defaultProduct: IAMProductType,
            source: String
        ) {
            val storeView = LayoutInflater.from(activity).inflate(R.layout.iam_store_view, rootView, false)
            rootView.removeAllViews()
            rootView.addView(storeView)
            (storeView as IAMStoreView).onCreateView(callback, defaultProduct, source)
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_Store_Shown",
                "IAM_Store",
                "IAM_Store_Shown_${defaultProduct.name}",
                "IAM_Store_Shown_$source"
            )
            IAMGoogleAnalytics.sendTracker(SCREEN_NAME)
        }
    }

    private lateinit var storeViewBinding: IamStoreViewBinding
    private val theme: IAMSDKTheme = SelriVioIAMSDK.instance!!.sdkTheme()
    private var availableGems: Long = SelriVioIAMSDK.instance!!.getAvailableGems()
    private lateinit var selectedProductType: IAMProductType
    private lateinit var source: String
    private var gemsCollectView: LottieAnimationView? = null

    internal fun onCreateView(callback: IAMStoreViewCallback, defaultProduct: IAMProductType, source: String) {
        super.onCreateView(SCREEN_NAME)
        this.callback = callback
        this.source = source
        storeViewBinding = IamStoreViewBinding.bind(this)

        storeViewBinding.ivStoreClose.setImageDrawable(resources.getDrawable(theme.btnStoreClose))
        storeViewBinding.storeLoaderView.ivLoaderView.setImageDrawable(resources.getDrawable(theme.loaderIcon))
        storeViewBinding.tvStoreHeading.typeface = theme.fontTypeface
        storeViewBinding.tvStoreHeaderGemsCount.typeface = theme.fontTypeface
        storeViewBinding.tvStoreHeaderGemsCount.text = IAMUIUtils.getFormattedNumber(availableGems)
        // Swallow clicks so they do not reach the views behind the store
        storeViewBinding.clStoreRootView.setOnClickListener { }
        storeViewBinding.storeLoaderView.clLoaderView.setOnClickListener { }
        storeViewBinding.ivStoreClose.setOnClickListener {
            IAMGoogleAnalytics.sendCustomEvent("IAM_Store_Close", "IAM_Store", "IAM_PopupClose", "IAM_Store_Close_$source")
            onCloseView(SCREEN_NAME)
        }
        hideInStorePopupView()

        val productTypes = SelriVioIAMSDK.instance!!.client.supportedInventoryProductsTypes()
            .filter { it != IAMProductType.REMOVE_ADS_PRODUCT }
        selectedProductType = if (productTypes.contains(defaultProduct)) defaultProduct else productTypes.first()
        populateTabs(productTypes)

        showLoaderView()
        SelriVioIAMSDK.instance!!.iamGoogleService().requestToQueryProductDetails(
            object : IAMGoogleService.ProductQueryRequestCallback {
                override fun onProductQueryFinished() {
                    if (isViewActive()) {
                        hideLoaderView()
                        populateProductView()
                    }
                }
            })
        attachGemsCollectAnimView()
    }

    private fun attachGemsCollectAnimView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                gemsCollectView = LayoutInflater.from(context)
                    .inflate(R.layout.iam_gems_collect_view, storeViewBinding.root, true)
                    .findViewById(R.id.gemsCollectView)
            } catch (e: OutOfMemoryError) {
                IAMLoggingHelper.logException(SCREEN_NAME, Exception(e.message))
            }
        }
    }

    private fun populateTabs(productTypes: List<IAMProductType>) {
        storeViewBinding.tlProductTabs.removeAllViews()
        for (productType in productTypes) {
            val tabBinding = IamProductTabViewBinding.inflate(
                LayoutInflater.from(context), storeViewBinding.tlProductTabs, true
            )
            tabBinding.tvProductTab.typeface = theme.fontTypeface
            tabBinding.tvProductTab.text = productType.storeHeading(context)
            tabBinding.tvProductTab.background = resources.getDrawable(
                if (productType == selectedProductType) productType.productTabBG() else productType.productTabDisabled()
            )
            tabBinding.tvProductTab.setOnClickListener {
                if (productType != selectedProductType) {
                    selectedProductType = productType
                    populateTabs(productTypes)
                    populateProductView()
                }
            }
        }
        storeViewBinding.tabHighlighter.background =
            resources.getDrawable(selectedProductType.productTabHighlighter())
    }

    private fun populateProductView() {
        storeViewBinding.llStoreInventory.removeAllViews()
        if (selectedProductType == IAMProductType.GEMS) {
            populateRemoveAdsView()
            populateGemsProductView()
        } else {
            populateInventoryProductView(selectedProductType)
        }
        storeViewBinding.svStoreView.scrollTo(0, 0)
    }

    private fun populateRemoveAdsView() {
        val product = IAMHelperService.removeAdsProduct() ?: return
        if (IAMHelperService.isRemoveAdsPurchased()) return
        val removeAdsBinding = IamStoreRemoveAdsViewBinding.inflate(
            LayoutInflater.from(context), storeViewBinding.llStoreInventory, true
        )
        removeAdsBinding.tvRemoveAdsTitle.typeface = theme.fontTypeface
        removeAdsBinding.tvRemoveAdsPrice.typeface = theme.fontTypeface
        removeAdsBinding.tvGemsQuantity.typeface = theme.fontTypeface
        removeAdsBinding.tvRemoveAdsTitle.text = product.title
        removeAdsBinding.tvRemoveAdsPrice.text = product.formattedPrice
        removeAdsBinding.tvGemsQuantity.text = "+${IAMUIUtils.getFormattedNumber(product.quantity + product.extraQuantity)}"
        if (!IAMProductImageDrawable.isUnknown(product.imageDrawable)) {
            removeAdsBinding.ivRemoveAds.setImageDrawable(
                resources.getDrawable(IAMProductImageDrawable.drawableId(product.imageDrawable))
            )
        } else {
            IAMImageUtils.loadIAPProductImage(
                context, removeAdsBinding.ivRemoveAds, product,
                IAMConstants.iamProductImageFolderPath(IAMUIUtils.deviceResolution(context))
            )
        }
        removeAdsBinding.bgRemoveAds.setOnClickListener {
            showLoaderView()
            IAMGoogleAnalytics.sendCustomEvent("IAM_Store_RemoveAds_Click", "IAM_Store", "IAM_Click", "IAM_Store_RemoveAds_Click_$source")
            initiateTransaction(product, source)
        }
    }

    private fun populateGemsProductView() {
        // gem packs are bought with money or an ad; the reward products have their own flows
        val productList = IAMHelperService.getValidatedActiveProducts(IAMProductType.GEMS)
            .filter { it.currency == IAMCurrency.WATCH_AD || it.currency == IAMCurrency.REAL_MONEY }
            .sortedWith(compareBy<IAMProduct> { it.currency.sortingOrder() }.thenBy { it.price })
        if (productList.isEmpty()) {
            Toast.makeText(context, resources.getString(R.string.error_while_getting_product_list), Toast.LENGTH_LONG).show()
            return
        }
        val inventoryBinding = IamStoreInventoryViewBinding.inflate(
            LayoutInflater.from(context), storeViewBinding.llStoreInventory, true
        )
        inventoryBinding.tvInventoryHeading.typeface = theme.fontTypeface
        inventoryBinding.tvInventoryHeading.text = resources.getString(R.string.get_gems)
        inventoryBinding.rvInventoryItems.layoutManager = LinearLayoutManager(context)
        inventoryBinding.rvInventoryItems.adapter = InventoryGemProductAdapter(
            theme,
            productList,
            IAMConstants.iamProductImageFolderPath(IAMUIUtils.deviceResolution(context)),
            context,
            object : InventoryGemProductAdapter.PurchaseClickCallback {
                override fun purchase(product: IAMProduct) {
                    showLoaderView()
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_Store_Gems_Click", "IAM_Store", "IAM_Store_Gems_Click_${product.productId}", "IAM_Store_Gems_Click_$source"
                    )
                    initiateTransaction(product, source)
                }
            })
    }

    private fun populateInventoryProductView(productType: IAMProductType) {
        val inventoryBinding = IamStoreInventoryViewBinding.inflate(
            LayoutInflater.from(context), storeViewBinding.llStoreInventory, true
        )
        inventoryBinding.tvInventoryHeading.typeface = theme.fontTypeface
        inventoryBinding.tvInventoryHeading.text = productType.storeHeading(context)
        inventoryBinding.rvInventoryItems.layoutManager = LinearLayoutManager(context)
        val adapter = InventoryProductAdapter(
            theme,
            SelriVioIAMSDK.instance!!.getClientSupportedActiveOrPurchasedProducts(productType) ?: emptyList(),
            context
        )
        adapter.callback = object : InventoryProductAdapter.PurchaseClickCallback {
            override fun purchase(product: IAMUserProduct?) {
                product ?: return
                storeViewBinding.storePopupView.visibility = View.VISIBLE
                val shown = IAMInventoryProductPopupView.checkAndShowInventoryProductPopupView(
                    product.productId,
                    context as Activity,
                    storeViewBinding.storePopupView,
                    object : IAMStoreViewCallback {
                        override fun iamLoadRewardAd() {}

                        override fun iamClose() {
                            hideInStorePopupView()
                            adapter.updateUserProductList(
                                SelriVioIAMSDK.instance!!.getClientSupportedActiveOrPurchasedProducts(
                                    productType
                                ) ?: emptyList()
                            )
                        }

                        override fun notPermanentUser() {
                            callback.notPermanentUser()
                        }
                    },
                    source
                )
                if (!shown && storeViewBinding.storePopupView.childCount == 0) {
                    hideInStorePopupView()
                }
            }
        }
        inventoryBinding.rvInventoryItems.adapter = adapter
    }

    internal fun hideInStorePopupView() {
        storeViewBinding.storePopupView.removeAllViews()
        storeViewBinding.storePopupView.visibility = View.GONE
    }

    private fun showLoaderView() {
        storeViewBinding.storeLoaderView.clLoaderView.visibility = View.VISIBLE
        storeViewBinding.storeLoaderView.pbLoaderView.startAnimation()
    }

    private fun hideLoaderView() {
        storeViewBinding.storeLoaderView.clLoaderView.visibility = View.INVISIBLE
        storeViewBinding.storeLoaderView.pbLoaderView.stopAnimation()
    }

    // Counts the header gems up (or down) to the balance, after the collect animation when gems were added
    private fun animateGems() {
        val newGems = SelriVioIAMSDK.instance!!.getAvailableGems()
        val fromGems = availableGems
        if (newGems == fromGems) return
        availableGems = newGems
        if (newGems > fromGems && gemsCollectView != null) {
            gemsCollectView?.visibility = View.VISIBLE
            gemsCollectView?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    gemsCollectView?.removeAnimatorListener(this)
                    gemsCollectView?.visibility = View.INVISIBLE
                    animateGemsCount(fromGems, newGems, storeViewBinding.tvStoreHeaderGemsCount, object : IAMCallback {})
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            gemsCollectView?.playAnimation()
        } else {
            animateGemsCount(fromGems, newGems, storeViewBinding.tvStoreHeaderGemsCount, object : IAMCallback {})
        }
    }

    override fun isViewActive(): Boolean {
        return storeViewBinding.root.parent != null
    }

    override fun onTransactionRequestFailed(error: IAMTransactionRequestError) {
        if (isViewActive()) {
            hideLoaderView()
        }
    }

    override fun onTransactionRequestFinished() {
        if (isViewActive()) {
            hideLoaderView()
            Toast.makeText(context, resources.getString(R.string.purchase_successful), Toast.LENGTH_LONG).show()
            animateGems()
            populateProductView()
        }
    }

    override fun onDataRefreshed() {
        if (isViewActive()) {
            animateGems()
            populateProductView()
        }
    }

    override fun onBackPressed() {
        val popupView = storeViewBinding.storePopupView.getChildAt(0)
        if (popupView is IAMBackHandleView) {
            popupView.onBackPressed()
        } else {
            IAMGoogleAnalytics.sendCustomEvent("IAM_Store_Close", "IAM_Store", "IAM_PopupClose", "IAM_Store_Close_$source")
            onCloseView(SCREEN_NAME)
        }
    }
}
