/*
 * Maps transaction kinds PURCHASE (id 1) and REDEEM (id 2) to integer ids; valueOf returns null
 * for any other id, e.g. 3.
 */
package com.selrivio.inappmarket.data.entity

enum class IAMTransactionType(private val id: Int, private val description: String) {

    PURCHASE(1, "Purchase"), REDEEM(2, "Redeem");

    fun id(): Int {
        return id
    }

    companion object {

        private val types = HashMap<Int, IAMTransactionType>()

        init {
            IAMTransactionType.entries.forEach { types[it.id] = it }
        }

        fun valueOf(type: Int): IAMTransactionType? {
            return types[type]
        }
    }
}
