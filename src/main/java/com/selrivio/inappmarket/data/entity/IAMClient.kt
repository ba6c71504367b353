/*
 * Lists the client apps the market serves. Each one has a numeric id and its own answers to three
 * questions: which heading string a store section shows for a product type, which product types
 * its inventory holds, and which app version a transaction migration starts from. Every constant
 * overrides the two abstract methods, and only CHESS overrides the migration version. The
 * companion object fills an id-to-constant map once, when it initializes, so valueOf(Int) can turn
 * a stored id back into a constant, or into null when no constant declares that id.
 */
package com.selrivio.inappmarket.data.entity

import android.content.Context
import com.selrivio.inappmarket.R

/**
 * Ids run from 1 to 17 with no gaps or repeats. If an id were repeated, the later constant in
 * declaration order would overwrite the earlier one in the companion's lookup map.
 */
enum class IAMClient(private val id: Int, private val description: String) {
    CHESS(1, "Chess") {
        // Headings are resolved from string resources through the given context, so the text
        // follows that context's configuration. PIECE and BOARD get their own strings. Any other
        // type, such as GEMS or AVATARS, falls to the empty string.
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }
        // CHESS lists PIECE and BOARD between the types every client includes: REMOVE_ADS_PRODUCT
        // and GEMS first, AVATARS last.
        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.BOARD,
                IAMProductType.AVATARS
            )
        }
        // This is the only override of the migration version: CHESS returns 58, and every other
        // client inherits 0 from the default below.
        override fun transactionMigrationOldAppVersion(): Int = 58
    },
    WATER_SORT(2, "WaterSort") {
        // The headings are the same as CHESS's, but neither PIECE nor BOARD appears in this
        // client's inventory list below.
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }

        // Only the three shared types are listed, and storeHeading above has no case for any of
        // them, so each one yields an empty string there.
        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.AVATARS
            )
        }
    },
    /**
     * ALIGN_IT_TWO matches WATER_SORT in both methods: headings for PIECE and BOARD, and an
     * inventory of only the shared types.
     */
    ALIGN_IT_TWO(3, "SelriVioTwo") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }
        // Same three shared types as WATER_SORT, in the same order.
        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.AVATARS
            )
        }
    },    UNBLOCK_CAR(4, "Unblock_Car") {
        // UNBLOCK_CAR repeats the WATER_SORT pattern: PIECE and BOARD headings, but a
        // shared-types-only inventory.
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }
        // Without a client-specific type, this list holds just REMOVE_ADS_PRODUCT, GEMS and
        // AVATARS.
        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.AVATARS
            )
        }
    },    UNBLOCK_IT(5, "UnblockIt") {
        // UNBLOCK_IT also follows the WATER_SORT pattern for both headings and inventory.
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }
        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.AVATARS
            )
        }
    },
    /**
     * CHECKERS has the same headings and inventory as CHESS, but it does not override the
     * migration version, so it reports 0.
     */
    CHECKERS(6, "Checkers") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.BOARD,
                IAMProductType.AVATARS
            )
        }
    },
    /**
     * This is the only client whose headings cover GEMS and AVATARS as well as PIECE and BOARD.
     * REMOVE_ADS_PRODUCT still gets the empty string.
     */
    BEAD_16(7, "Bead16") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.GEMS -> context.resources.getString(R.string.gems)
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                IAMProductType.AVATARS -> context.resources.getString(R.string.avatars)
                else -> ""
            }
        }

        // BOARD is missing from this list even though storeHeading above returns a heading for it.
        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.AVATARS
            )
        }
    },
    /**
     * NUMPUZZ is one of four clients, with BALLSORT, DOMINOES and TIC_TAC_TOE, where PIECE uses
     * the domino string instead of the piece string. For these clients BOARD, like every other
     * type, gets an empty string.
     */
    NUMPUZZ(8, "Numpuzz") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.domino)
                else -> ""
            }
        }

        // PIECE is the only client-specific type, which matches the single case storeHeading
        // handles.
        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.AVATARS
            )
        }
    },
    /**
     * BALLSORT has the same domino-headed PIECE and the same four-type inventory as NUMPUZZ.
     */
    BALLSORT(9, "BallSort") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.domino)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.AVATARS
            )
        }
    },
    /**
     * DOMINOES is identical to NUMPUZZ in both methods.
     */
    DOMINOES(10, "Dominoes") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.domino)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.AVATARS
            )
        }
    },
    /**
     * BEAD_12 differs from BEAD_16: its headings cover only PIECE and BOARD, and its inventory
     * includes BOARD.
     */
    BEAD_12(11, "Bead12") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.BOARD,
                IAMProductType.AVATARS
            )
        }
    },
    /**
     * TIC_TAC_TOE follows the NUMPUZZ pattern: a domino heading for PIECE, and PIECE as its only
     * client-specific type.
     */
    TIC_TAC_TOE(12, "Tic_tac_toe") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.domino)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.AVATARS
            )
        }
    },
    /**
     * FOUR_IN_A_ROW, MANCALA, TIGER_AND_GOATS, THREE_MEN_MORRIS and SUDOKU all repeat CHECKERS.
     * Each has piece and board headings, all five inventory types, and the default migration
     * version 0.
     */
    FOUR_IN_A_ROW(13, "Four_in_a_row") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.BOARD,
                IAMProductType.AVATARS
            )
        }
    },
    MANCALA(14, "mancala") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.BOARD,
                IAMProductType.AVATARS
            )
        }
    },
    TIGER_AND_GOATS(15, "Tiger_and_goats") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.BOARD,
                IAMProductType.AVATARS
            )
        }
    },
    THREE_MEN_MORRIS(16, "Three_men_morris") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.BOARD,
                IAMProductType.AVATARS
            )
        }
    },
    /**
     * SUDOKU is the last constant. Its semicolon ends the constant list so the shared members can
     * follow.
     */
    SUDOKU(17, "Sudoku") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.BOARD,
                IAMProductType.AVATARS
            )
        }
    };

    /**
     * Each constant returns an empty string for any product type it has no case for, instead of
     * throwing an exception or returning null.
     */
    abstract fun storeHeading(productType: IAMProductType, context: Context): String
    /**
     * Each implementation builds its list on every call, in the same order: REMOVE_ADS_PRODUCT,
     * then GEMS, then any client-specific types, then AVATARS.
     */
    abstract fun supportedInventoryProductsTypes(): List<IAMProductType>

    /**
     * This method is open with a default of 0, so only constants that need a different value
     * override it.
     */
    open fun transactionMigrationOldAppVersion(): Int = 0
    /**
     * Exposes the private id. The companion's valueOf(Int) performs the reverse lookup.
     */
    fun id(): Int = id

    companion object {
        /**
         * This map is written only by the init block below and read only by valueOf.
         */
        private val clients = HashMap<Int, IAMClient>()

        /**
         * Runs once when the companion object initializes. values() yields the constants in
         * declaration order, so each id maps to its constant, e.g. 10 to DOMINOES.
         */
        init {
            for (client in values()) {
                clients[client.id] = client
            }
        }

        /**
         * This overloads the enum's built-in valueOf(String) by parameter type. valueOf(3) returns
         * ALIGN_IT_TWO, while valueOf(0) or valueOf(18) returns null, so callers have to handle
         * null.
         */
        fun valueOf(id: Int) : IAMClient? {
            return clients[id]
        }
    }
}
