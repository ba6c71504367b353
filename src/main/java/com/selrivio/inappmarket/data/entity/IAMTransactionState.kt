/*
 * Defines transaction lifecycle states with integer ids, three flag methods that constants may
 * override, and a companion map from id to state. PENDING, UNSPECIFIED_STATE and ADMIN_CANCELLED
 * count as failed or pending, the two in-process states as validating, and ACKNOWLEDGED and
 * CONSUMED as validated; PURCHASED sets no flag.
 */
package com.selrivio.inappmarket.data.entity

enum class IAMTransactionState(private val id: Int, private val description: String) {
    PURCHASED(id = 1, description = "Purchased"),
    PENDING(id = 2, description = "Pending") {
        override fun isFailedOrPending() = true
    },
    UNSPECIFIED_STATE(id = 3, description = "Unspecified State") {
        override fun isFailedOrPending() = true
    },
    ACKNOWLEDGE_IN_PROCESS(id = 4, description = "Acknowledge In Process") {
        override fun purchaseValidationInProcess() = true
    },
    ACKNOWLEDGED(id = 5, description = "Acknowledged") {
        override fun purchaseValidated() = true
    },
    CONSUME_IN_PROCESS(id = 6, description = "Consume In Process") {
        override fun purchaseValidationInProcess() = true
    },
    CONSUMED(id = 7, description = "Consumed") {
        override fun purchaseValidated() = true
    },
    ADMIN_CANCELLED(id = 8, description = "Admin Cancelled") {
        override fun isFailedOrPending() = true
    };

    fun id(): Int {
        return id
    }

    open fun isFailedOrPending() = false
    open fun purchaseValidated() = false
    open fun purchaseValidationInProcess() = false

    companion object {

        /**
         * Filled once in the companion init from entries, so ids must stay unique or a later entry
         * replaces an earlier one.
         */
        private val states = HashMap<Int, IAMTransactionState>()

        init {
            IAMTransactionState.entries.forEach { states[it.id] = it }
        }

        /**
         * Returns ids 1, 4, 5, 6, 7, which is every state except PENDING, UNSPECIFIED_STATE and
         * ADMIN_CANCELLED.
         */
        fun purchasedStates(): List<Int> {
            return listOf(
                PURCHASED.id(),
                ACKNOWLEDGE_IN_PROCESS.id(),
                ACKNOWLEDGED.id(),
                CONSUME_IN_PROCESS.id(),
                CONSUMED.id()
            )
        }

        fun valueOf(type: Int): IAMTransactionState? {
            return states[type]
        }

    }

}
