/*
 * Maps purchase states to stable integer ids and groups them with three flag methods. The
 * companion builds a lookup from id back to state, so stored integers can be turned back into
 * states.
 */
package com.selrivio.inappmarket.data.entity

import java.util.HashMap

/**
 * The id is the value used for storage and lookup; description is not read by any code shown.
 */
enum class IAMPurchaseState(private val id: Int, private val description: String) {
    PURCHASED(1, "Purchased"),
    PENDING(2, "Pending") {
        override fun isFailedOrPending(): Boolean {
            return true
        }
    },
    UNSPECIFIED_STATE(3, "Unspecified State") {
        override fun isFailedOrPending(): Boolean {
            return true
        }
    },
    ACKNOWLEDGE_IN_PROCESS(4, "Acknowledge In Process") {
        override fun purchaseValidationInProcess(): Boolean {
            return true
        }
    },
    ACKNOWLEDGED(5, "Acknowledged") {
        override fun purchaseValidated(): Boolean {
            return true
        }
    },
    CONSUME_IN_PROCESS(6, "Consume In Process") {
        override fun purchaseValidationInProcess(): Boolean {
            return true
        }
    },
    CONSUMED(7, "Consumed") {
        override fun purchaseValidated(): Boolean {
            return true
        }
    },
    ADMIN_CANCELLED(8, "Admin Cancelled") {
        override fun isFailedOrPending(): Boolean {
            return true
        }
    };

    /**
     * Returns true only for PENDING, UNSPECIFIED_STATE and ADMIN_CANCELLED.
     */
    open fun isFailedOrPending(): Boolean {
        return false
    }

    /**
     * Returns true only for ACKNOWLEDGE_IN_PROCESS and CONSUME_IN_PROCESS.
     */
    open fun purchaseValidationInProcess(): Boolean {
        return false
    }

    /**
     * Returns true only for ACKNOWLEDGED and CONSUMED.
     */
    open fun purchaseValidated(): Boolean {
        return false
    }

    fun id(): Int {
        return id
    }

    companion object {

        private val states = HashMap<Int, IAMPurchaseState>()

        /**
         * Fills the lookup once, when the enum is first used. Ids are unique here, so no entry
         * overwrites another.
         */
        init {
            for (status in values()) {
                states[status.id] = status
            }
        }

        /**
         * Returns null for an id with no state, for example 0 or 9.
         */
        fun valueOf(i: Int): IAMPurchaseState? {
            return states[i]
        }

        /**
         * Lists the ids 1, 4, 5, 6 and 7, covering every state that is neither failed nor pending.
         */
        fun purchasedStates() : List<Int> {
            return listOf(PURCHASED.id(),ACKNOWLEDGE_IN_PROCESS.id(),ACKNOWLEDGED.id(),CONSUME_IN_PROCESS.id(),CONSUMED.id())
        }
    }
}
