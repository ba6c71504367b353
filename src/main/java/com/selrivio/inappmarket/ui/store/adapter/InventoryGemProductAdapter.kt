/*
 * Binds a fixed list of gem products into store rows, one row per product, and forwards a tap on a
 * row to the supplied PurchaseClickCallback. onCreateViewHolder inflates the gem row layout and
 * wraps it in ViewHolder, which keeps the row's view binding. onBindViewHolder then fills that
 * binding from the product at the given position. Watch-ad products get their own button and card
 * backgrounds and a fixed label, while every other currency shows the product's formatted price on
 * its type's card background.
 */
package com.selrivio.inappmarket.ui.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selrivio.inappmarket.IAMResourceIds
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductImageDrawable
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.databinding.IamStoreGemProductRowBinding
import com.selrivio.inappmarket.utils.IAMImageUtils
import com.selrivio.inappmarket.utils.IAMUIUtils

/**
 * The list is held as given and never replaced, so the row count stays fixed for this adapter's
 * life. imageRemoteFolder is only passed to the remote image loader.
 */
class InventoryGemProductAdapter(private val theme: IAMSDKTheme,
    private val productList: List<IAMProduct>,
    private val imageRemoteFolder: String,
    private val context: Context,
    private val callback: PurchaseClickCallback
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun getItemCount(): Int {
        return productList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = productList[position]
        val viewHolder = holder as ViewHolder
        viewHolder.binding.tvQuantity.typeface = theme.fontTypeface
        viewHolder.binding.tvTotalQuantity.typeface = theme.fontTypeface
        viewHolder.binding.tvProductPrice.typeface = theme.fontTypeface
        viewHolder.binding.tvQuantity.text = IAMUIUtils.getFormattedNumber(product.quantity)
        // tvQuantity shows the base amount and the total label shows the sum. For example,
        // quantity 100 with extra 20 leaves the formatted 100 visible and sets the total to the
        // formatted 120. With no extra, the base label becomes INVISIBLE, which keeps its space,
        // and the total equals the quantity.
        if(product.extraQuantity>0) {
            viewHolder.binding.tvQuantity.visibility = View.VISIBLE
            viewHolder.binding.tvTotalQuantity.text = IAMUIUtils.getFormattedNumber(product.quantity + product.extraQuantity)
        } else {
            viewHolder.binding.tvQuantity.visibility = View.INVISIBLE
            viewHolder.binding.tvTotalQuantity.text = IAMUIUtils.getFormattedNumber(product.quantity)
        }
        // Both branches set backgrounds, text and visibility, because a recycled holder otherwise
        // keeps what the previous product set.
        when(product.currency) {
            IAMCurrency.WATCH_AD -> {
                viewHolder.binding.llProductPrice.background = context.resources.getDrawable(IAMResourceIds.drawable.btn_dark_red)
                viewHolder.binding.clGemProductRow.background = context.resources.getDrawable(IAMResourceIds.drawable.inventory_product_green_bg)
                viewHolder.binding.tvProductPrice.setText(IAMResourceIds.string.watch_ad)
                viewHolder.binding.tvProductPrice.visibility = View.VISIBLE
                viewHolder.binding.ivProductPrice.visibility = View.GONE
            }

            else -> {
                viewHolder.binding.llProductPrice.background = context.resources.getDrawable(IAMResourceIds.drawable.btn_light_green)
                viewHolder.binding.clGemProductRow.background = context.resources.getDrawable(product.productType.productCardBG())
                viewHolder.binding.ivProductPrice.visibility = View.GONE
                viewHolder.binding.tvProductPrice.visibility = View.VISIBLE
                viewHolder.binding.tvProductPrice.text = product.formattedPrice.toString()
            }
        }

        // A known imageDrawable is shown from bundled resources; any other image is fetched using
        // the remote folder.
        if(!IAMProductImageDrawable.isUnknown(product.imageDrawable)) {
            viewHolder.binding.ivProduct.setImageDrawable(context.resources.getDrawable(IAMProductImageDrawable.drawableId(product.imageDrawable)))
        } else {
            IAMImageUtils.loadIAPProductImage(context, viewHolder.binding.ivProduct, product, imageRemoteFolder)
        }
        // The listener is reset on every bind, so a recycled row purchases the product it now
        // shows.
        viewHolder.binding.clGemProductRow.setOnClickListener { callback.purchase(product) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(IAMResourceIds.layout.iam_store_gem_product_row, parent, false))
    }



    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val binding = IamStoreGemProductRowBinding.bind(v)
    }

    interface PurchaseClickCallback {
        fun purchase(product: IAMProduct)
    }
}
