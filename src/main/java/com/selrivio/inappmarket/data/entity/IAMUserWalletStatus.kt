/*
 * Defines the two wallet statuses with integer ids, plus a reverse lookup from id to status.
 */
package com.selrivio.inappmarket.data.entity

import java.util.HashMap

enum class IAMUserWalletStatus (private val id: Int, private val description: String) {

    ACTIVE(1, "Active"),
    IN_ACTIVE(2, "In Active")

    ;

    fun id(): Int {
        return id
    }

    companion object {

        private val statuses = HashMap<Int, IAMUserWalletStatus>()

        init {
            for (status in IAMUserWalletStatus.values()) {
                statuses[status.id] = status
            }
        }

        /**
         * Returns null for any id other than 1 or 2. IAMUserWallet.setWalletStatus turns that null
         * into an exception.
         */
        fun valueOf(i: Int): IAMUserWalletStatus? {
            return statuses[i]
        }
    }
}
