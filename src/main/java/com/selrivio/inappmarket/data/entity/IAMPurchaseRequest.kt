/*
 * Tracks one purchase of a product from a named source, with a random identifier.
 */
package com.selrivio.inappmarket.data.entity

import java.util.UUID

class IAMPurchaseRequest(val product: IAMProduct, val source: String) {
    val requestId = UUID.randomUUID().toString()
    var inProcess = true
}
