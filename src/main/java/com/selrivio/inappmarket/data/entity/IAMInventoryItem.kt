package com.selrivio.inappmarket.data.entity

interface IAMInventoryItem {
    fun productId(): String

    fun productTitle(): String

    // drawable resource id
    fun productImage(): Int
}
