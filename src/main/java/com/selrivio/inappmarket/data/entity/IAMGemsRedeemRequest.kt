/*
 * Holds a product and source under a fresh UUID request id, with an in-process flag that starts
 * true.
 */
package com.selrivio.inappmarket.data.entity

import java.util.UUID

class IAMGemsRedeemRequest(val product: IAMProduct, val source: String) {
    val requestId: String = UUID.randomUUID().toString()
    var inProcess = true
}
