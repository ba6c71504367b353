/*
 * Defines each product category with a numeric id and its presentation: a store heading and
 * drawable resources for the card, header, popup and tabs. Every constant overrides all the
 * abstract methods, so callers ask the type for its visuals and rules instead of switching on it.
 * PIECE and BOARD take their heading from the client on the SDK singleton, GEMS and AVATARS read
 * string resources, and the rest return an empty heading. The companion maps stored ids back to
 * constants and names the types the wallet supports.
 */
package com.selrivio.inappmarket.data.entity

import android.content.Context

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.R

import java.util.HashMap

enum class IAMProductType constructor(private val id: Int, private val description: String) {

    /**
     * IAMProduct.setProductType falls back to this constant for unmatched ids; it returns -1 for
     * every drawable, an empty heading and false for both flags.
     */
    UNKNOWN_PRODUCT(-1, "Unknown_Product") {
        override fun storeHeading(context: Context) = ""
        override fun productCardBG() = -1
        override fun productHeaderBG() = -1
        override fun productPopupBG() = -1
        override fun productTabBG() = -1
        override fun productTabDisabled() = -1
        override fun productTabHighlighter() = -1
        override fun isRecurringHoldingProduct(currency: IAMCurrency) = false
        override fun isClientSpecificProduct() = false
    },

    /**
     * Uses its own card and popup backgrounds but shares the purple header and tab drawables with
     * GEMS.
     */
    REMOVE_ADS_PRODUCT(1, "remove_ads") {
        override fun storeHeading(context: Context) = ""
        override fun productCardBG() = R.drawable.remove_ads_product_bg
        override fun productHeaderBG() = R.drawable.inventory_product_header_purple_bg
        override fun productPopupBG() = R.drawable.remove_ads_popup_bg
        override fun productTabBG() = R.drawable.tab_purple
        override fun productTabDisabled() = R.drawable.tab_disabled
        override fun productTabHighlighter() = R.drawable.tab_purple_highlighter
        override fun isRecurringHoldingProduct(currency: IAMCurrency) = false
        override fun isClientSpecificProduct() = false
    },

    GEMS(2, "gems") {
        override fun storeHeading(context: Context) =
            context.resources.getString(R.string.gems)

        override fun productCardBG() = R.drawable.inventory_product_purple_bg
        override fun productHeaderBG() = R.drawable.inventory_product_header_purple_bg
        override fun productPopupBG() = R.drawable.inventory_product_purple_bg
        override fun productTabBG() = R.drawable.tab_purple
        override fun productTabDisabled() = R.drawable.tab_disabled
        override fun productTabHighlighter() = R.drawable.tab_purple_highlighter
        // GEMS is a recurring holding only for the REWARDS or WATCH_AD currency; a GEMS product in
        // any other currency returns false.
        override fun isRecurringHoldingProduct(currency: IAMCurrency) =
            currency == IAMCurrency.REWARDS || currency == IAMCurrency.WATCH_AD

        override fun isClientSpecificProduct() = false
    },

    PIECE(3, "Piece") {
        // Passes its own constant to the client so one client method serves both PIECE and BOARD;
        // the !! requires SelriVioIAMSDK.instance to be set before any heading is requested.
        override fun storeHeading(context: Context) = SelriVioIAMSDK.instance!!.client
            .storeHeading(PIECE, context)

        override fun productCardBG() = R.drawable.inventory_product_blue_bg
        override fun productHeaderBG() = R.drawable.inventory_product_header_blue_bg
        override fun productPopupBG() = R.drawable.inventory_product_blue_bg
        override fun productTabBG() = R.drawable.tab_blue
        override fun productTabDisabled() = R.drawable.tab_disabled
        override fun productTabHighlighter() = R.drawable.tab_blue_highlighter
        override fun isRecurringHoldingProduct(currency: IAMCurrency) = false
        override fun isClientSpecificProduct() = true
    },

    BOARD(4, "Board") {
        override fun storeHeading(context: Context) = SelriVioIAMSDK.instance!!.client
            .storeHeading(BOARD, context)

        override fun productCardBG() = R.drawable.inventory_product_orange_bg
        override fun productHeaderBG() = R.drawable.inventory_product_header_orange_bg
        override fun productPopupBG() = R.drawable.inventory_product_orange_bg
        override fun productTabBG() = R.drawable.tab_orange
        override fun productTabDisabled() = R.drawable.tab_disabled
        override fun productTabHighlighter() = R.drawable.tab_orange_highlighter
        override fun isRecurringHoldingProduct(currency: IAMCurrency) = false
        override fun isClientSpecificProduct() = true
    },

    AVATARS(5, "Avatars") {
        override fun storeHeading(context: Context) =
            context.resources.getString(R.string.avatars)

        override fun productCardBG() = R.drawable.inventory_product_teal_bg
        override fun productHeaderBG() = R.drawable.inventory_product_header_teal_bg
        override fun productPopupBG() = R.drawable.inventory_product_teal_bg
        override fun productTabBG() = R.drawable.tab_teal
        override fun productTabDisabled() = R.drawable.tab_disabled
        override fun productTabHighlighter() = R.drawable.tab_teal_highlighter
        override fun isRecurringHoldingProduct(currency: IAMCurrency) = false
        override fun isClientSpecificProduct() = true
    },

    /**
     * HINT and UNDO return 0 for every drawable and an empty heading, and count as recurring
     * holdings whatever currency is passed.
     */
    HINT(6, "Hints") {
        override fun storeHeading(context: Context) = ""
        override fun productCardBG() = 0
        override fun productHeaderBG() = 0
        override fun productPopupBG() = 0
        override fun productTabBG() = 0
        override fun productTabDisabled() = 0
        override fun productTabHighlighter() = 0
        override fun isRecurringHoldingProduct(currency: IAMCurrency) = true
        override fun isClientSpecificProduct() = true
    },

    UNDO(7, "Undo") {
        override fun storeHeading(context: Context) = ""
        override fun productCardBG() = 0
        override fun productHeaderBG() = 0
        override fun productPopupBG() = 0
        override fun productTabBG() = 0
        override fun productTabDisabled() = 0
        override fun productTabHighlighter() = 0
        override fun isRecurringHoldingProduct(currency: IAMCurrency) = true
        override fun isClientSpecificProduct() = true
    };

    fun id(): Int {
        return id
    }

    /**
     * Returns true for PIECE, BOARD, AVATARS, HINT and UNDO, and false for the others.
     */
    abstract fun storeHeading(context: Context): String
    abstract fun isClientSpecificProduct(): Boolean
    abstract fun productCardBG(): Int
    abstract fun productHeaderBG(): Int
    abstract fun productPopupBG(): Int
    abstract fun productTabBG(): Int
    abstract fun productTabDisabled(): Int
    abstract fun productTabHighlighter(): Int
    /**
     * Takes the currency because GEMS answers differently per currency; every other constant
     * ignores it.
     */
    abstract fun isRecurringHoldingProduct(currency: IAMCurrency): Boolean

    companion object {
        /**
         * Filled in the companion's init; the enum constants exist before the companion runs, so
         * values() already holds all eight.
         */
        private val types: MutableMap<Int, IAMProductType> = HashMap()
        fun valueOf(id: Int): IAMProductType? {
            return types[id]
        }

        /**
         * Only GEMS is listed, even though other types also return true from
         * isRecurringHoldingProduct.
         */
        fun walletSupportedProductTypes(): List<IAMProductType> {
            return listOf(GEMS)
        }

        init {
            for (type in values()) {
                types[type.id] = type
            }
        }
    }
}
