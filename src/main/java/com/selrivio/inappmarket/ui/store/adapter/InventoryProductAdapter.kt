/*
 * Shows the user's products as store rows, marks purchased ones, and forwards taps on unpurchased
 * ones to an optional callback. The list can be swapped through updateUserProductList, which
 * redraws every row. The callback is a settable property, so it may be null, and taps then do
 * nothing.
 */
package com.selrivio.inappmarket.ui.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selrivio.inappmarket.IAMResourceIds
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.databinding.IamStoreProductRowBinding

class InventoryProductAdapter(private val theme: IAMSDKTheme,
    private var productList: List<IAMUserProduct>,
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is set after construction, and while it is null, row taps are ignored.
     */
    var callback: PurchaseClickCallback? = null
    override fun getItemCount(): Int {
        return productList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = productList[position]
        val viewHolder = holder as ViewHolder
        viewHolder.binding.tvProductTitle.typeface = theme.fontTypeface
        viewHolder.binding.tvProductPrice.typeface = theme.fontTypeface
        viewHolder.binding.tvProductPurchased.typeface = theme.fontTypeface
        viewHolder.binding.llProductPrice.background = context.resources.getDrawable(IAMResourceIds.drawable.btn_dark_red)
        viewHolder.binding.clProductRow.background = context.resources.getDrawable(product.productType.productCardBG())
        viewHolder.binding.tvProductPrice.text = product.formattedPrice.toString()
        // Avatar rows hide their title with GONE, so the layout closes the gap; all other types
        // show it.
        if (product.productType === IAMProductType.AVATARS) {
            viewHolder.binding.tvProductTitle.visibility = View.GONE
        } else {
            viewHolder.binding.tvProductTitle.visibility = View.VISIBLE
        }
        // The price and purchased markers swap using INVISIBLE, so both keep their space and the
        // row does not shift when the state changes.
        if (product.isPurchased) {
            viewHolder.binding.llProductPrice.visibility = View.INVISIBLE
            viewHolder.binding.llProductPurchased.visibility = View.VISIBLE
        } else {
            viewHolder.binding.llProductPrice.visibility = View.VISIBLE
            viewHolder.binding.llProductPurchased.visibility = View.INVISIBLE
        }
        viewHolder.binding.ivProduct.setImageDrawable(context.resources.getDrawable(product.imageDrawable))
        viewHolder.binding.tvProductTitle.text = product.title
        // The check uses the product bound here, so already owned products never reach the
        // callback.
        viewHolder.binding.clProductRow.setOnClickListener {
            if (!product.isPurchased) {
                callback?.purchase(product)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(IAMResourceIds.layout.iam_store_product_row, parent, false)
        )
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val binding = IamStoreProductRowBinding.bind(v)
    }

    /**
     * The adapter stores the new reference, then notifyDataSetChanged rebinds all rows, since no
     * per-item difference is computed.
     */
    fun updateUserProductList(productList: List<IAMUserProduct>) {
        this.productList = productList
        notifyDataSetChanged()
    }

    interface PurchaseClickCallback {
        fun purchase(product: IAMUserProduct?)
    }
}
