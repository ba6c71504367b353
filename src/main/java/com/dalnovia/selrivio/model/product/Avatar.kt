package com.dalnovia.selrivio.model.product

import com.dalnovia.selrivio.R
import com.selrivio.inappmarket.data.entity.IAMInventoryItem

/**
 * The avatars the game offers through the in-app market: the market sells them under their
 * product id, the profile shows their image, and oldIconImg is the player icon file
 * (player_icons/iconN.png) that stands for the avatar where a picture is named by its file.
 */
enum class Avatar(
    private val productId: String,
    private val title: String,
    private val image: Int
) : IAMInventoryItem {
    BLUE("avatar_blue", "Blue", R.drawable.avatar_blue),
    GREEN("avatar_green", "Green", R.drawable.avatar_green),
    RED("avatar_red", "Red", R.drawable.avatar_red),
    GOLD("avatar_gold", "Gold", R.drawable.avatar_gold);

    override fun productId(): String = productId

    override fun productTitle(): String = title

    override fun productImage(): Int = image

    fun oldIconImg(): String = "player_icons/icon${ordinal + 1}.png"

    companion object {
        fun avatarByProductId(productId: String): Avatar? = values().firstOrNull { it.productId == productId }

        fun supportedInventoryItemList(): List<IAMInventoryItem> = values().toList()
    }
}
