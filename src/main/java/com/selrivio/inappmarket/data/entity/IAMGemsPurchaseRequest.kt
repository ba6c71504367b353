/*
 * Pairs a product and source with a random UUID and an in-process flag set to true.
 */
package com.selrivio.inappmarket.data.entity

import java.util.UUID

class IAMGemsPurchaseRequest(val product: IAMProduct, val source: String) {
    val requestId: String = UUID.randomUUID().toString()
    var inProcess = true
}
