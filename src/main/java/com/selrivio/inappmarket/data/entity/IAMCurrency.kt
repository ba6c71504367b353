/*
 * Lists the currencies a product can be priced in, each with a numeric id and a sort rank. The
 * companion object maps ids back to constants. UNKNOWN ranks -1, so it sorts before all the
 * others. FREE shares rank 1 with REWARDS, so sorting by rank alone leaves those two tied.
 */
package com.selrivio.inappmarket.data.entity

enum class IAMCurrency(private val id: Int, private val description: String) {
    UNKNOWN(-1, "Unknown") {
        override fun sortingOrder(): Int {
            return -1
        }
    },
    REWARDS(1, "Rewards") {
        override fun sortingOrder(): Int {
            return 1
        }
    },
    WATCH_AD(2, "Watch Ad") {
        override fun sortingOrder(): Int {
            return 2
        }
    },
    REAL_MONEY(3, "Real Money") {
        override fun sortingOrder(): Int {
            return 3
        }
    },
    GEMS(4, "Gems") {
        override fun sortingOrder(): Int {
            return 4
        }
    },
    FREE(5, "Free") {
        override fun sortingOrder(): Int {
            return 1
        }
    };

    fun id(): Int = id

    abstract fun sortingOrder(): Int
    companion object {
        private val types = HashMap<Int, IAMCurrency>()

        init {
            for (currency in values()) {
                types[currency.id] = currency
            }
        }

        /**
         * Returns null for ids with no constant, such as 0 or 6, while -1 gives UNKNOWN.
         */
        fun valueOf(id: Int) : IAMCurrency? {
            return types[id]
        }
    }
}
