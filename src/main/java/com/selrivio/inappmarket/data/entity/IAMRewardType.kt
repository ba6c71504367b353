/*
 * Names the reward kinds with numeric ids, with UNKNOWN_REWARD taking 0. The companion's id map
 * lets IAMProduct.setRewardType turn a stored id back into a constant, falling back to
 * UNKNOWN_REWARD when none matches.
 */
package com.selrivio.inappmarket.data.entity

import java.util.HashMap

enum class IAMRewardType constructor(private val id: Int, private val description: String) {
    UNKNOWN_REWARD(0, "Unknown_Reward"),
    DAILY_REWARD(1, "Daily_Reward"),
    DAILY_WATCH_AD_2X_REWARD(2, "Daily_2x_reward"),
    LOGIN_REWARD(3, "Login_Reward");

    fun id(): Int {
        return id
    }

    companion object {
        private val types: MutableMap<Int, IAMRewardType> = HashMap()
        fun valueOf(id: Int): IAMRewardType? {
            return types[id]
        }

        init {
            for (type in values()) {
                types[type.id] = type
            }
        }
    }
}
