/*
 * Lists the active and inactive product states with numeric ids; the companion builds an
 * id-to-constant map once, so valueOf returns null for any other id.
 */
package com.selrivio.inappmarket.data.entity

import java.util.HashMap

enum class IAMProductStatus(private val id: Int, private val description: String) {
    ACTIVE(1, "Active"),
    IN_ACTIVE(2, "In Active");

    fun id(): Int {
        return id
    }

    companion object {
        private val statuses: MutableMap<Int, IAMProductStatus> = HashMap()

        fun valueOf(id: Int): IAMProductStatus? {
            return statuses[id]
        }

        init {
            for (status in values()) {
                statuses[status.id] = status
            }
        }
    }
}
