package com.selrivio.inappmarket.data.entity

import com.selrivio.inappmarket.R

/**
 * The packaged images a product can name by number (IAMProduct.imageDrawable); any other
 * number (the default -1) is unknown and the image is fetched from storage.
 */
enum class IAMProductImageDrawable(private val id: Int, private val drawable: Int) {
    GEM(0, R.drawable.ic_gem),
    GEMS_1(1, R.drawable.ic_gems_1),
    GEMS_2(2, R.drawable.ic_gems_2),
    GEMS_3(3, R.drawable.ic_gems_3),
    GEMS_4(4, R.drawable.ic_gems_4),
    GEMS_5(5, R.drawable.ic_gems_5),
    GEMS_6(6, R.drawable.ic_gems_6),
    GEMS_7(7, R.drawable.ic_gems_7),
    REWARD(8, R.drawable.ic_reward),
    WATCH_AD(9, R.drawable.ic_watch),
    REMOVE_ADS(10, R.drawable.remove_ads);

    companion object {
        private val types = HashMap<Int, IAMProductImageDrawable>()

        init {
            for (type in values()) {
                types[type.id] = type
            }
        }

        fun isUnknown(id: Int): Boolean {
            return !types.containsKey(id)
        }

        // 0 (no drawable) for an unknown number
        fun drawableId(id: Int): Int {
            return types[id]?.drawable ?: 0
        }
    }
}
