/*
 * Pairs each ad network with a numeric id and a key string; the companion builds an id-to-constant
 * map once for reverse lookup.
 */
package com.selrivio.inappmarket.ads

import java.util.HashMap

enum class AdSource(private val id: Int, private val key: String) {
    ADMOB(1, "Admob"),
    IRON_SOURCE(2, "Iron_source"),
    FACEBOOK(3, "Facebook");

    fun id(): Int {
        return id
    }

    fun key(): String {
        return key
    }

    companion object {
        private val sources: HashMap<Int, AdSource> = HashMap()

        init {
            for (source in values()) {
                sources.put(source.id, source)
            }
        }

        /**
         * Unknown ids yield null.
         */
        fun valueOf(i: Int): AdSource? {
            return sources[i]
        }
    }
}
