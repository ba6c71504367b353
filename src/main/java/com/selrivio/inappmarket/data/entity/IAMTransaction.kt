/*
 * Models one purchase or redeem record, storing its type and state as integer ids behind accessors
 * that return enums. The no-arg constructor leaves defaults (PURCHASE, UNSPECIFIED_STATE, zeros),
 * and the full constructor fills every field from its arguments.
 */
package com.selrivio.inappmarket.data.entity

class IAMTransaction() {

    var orderId: String? = null

    var productId: String = ""

    var token: String = ""

    var quantity = 0L

    var isRecurringHolding = false

    var recurringHoldingId: Int = 0

    /**
     * Kept as an Int id; transactionType() maps it back through IAMTransactionType.valueOf.
     */
    private var transactionType: Int = IAMTransactionType.PURCHASE.id()

    private var transactionState: Int = IAMTransactionState.UNSPECIFIED_STATE.id()

    var transactionTime = 0L

//  Use to get last modified data
    var lastModificationTime = 0L
//    transaction changes still waiting to be synced up
    var upSyncPending = false
//  app version
    var appVersion = 0
//  sdk version
    var sdkVersion = 0


    fun transactionType(): IAMTransactionType {
        // The !! throws NullPointerException when the stored id matches no IAMTransactionType
        // entry, e.g. 3.
        return IAMTransactionType.valueOf(transactionType)!!
    }

    fun transactionState(): IAMTransactionState {
        return IAMTransactionState.valueOf(transactionState)!!
    }

    /**
     * Setter overload that stores only the id, so the enum round-trips through
     * IAMTransactionState.valueOf.
     */
    fun transactionState(transactionState: IAMTransactionState) {
        this.transactionState = transactionState.id()
    }

    /**
     * Argument order differs from field order: sdkVersion comes before appVersion, so positional
     * callers must follow it.
     */
    constructor(
        orderId: String?,
        productId: String,
        token: String,
        quantity: Long,
        isRecurringHolding: Boolean,
        recurringHoldingId: Int,
        transactionType: IAMTransactionType,
        transactionState: IAMTransactionState,
        transactionTime: Long,
        lastModificationTime: Long,
        sdkVersion: Int,
        appVersion: Int
    ) : this() {


        this.orderId = orderId
        this.productId = productId
        this.token = token
        this.quantity = quantity
        this.isRecurringHolding = isRecurringHolding
        this.recurringHoldingId = recurringHoldingId
        this.transactionType = transactionType.id()
        this.transactionState = transactionState.id()
        this.transactionTime = transactionTime
        this.lastModificationTime = lastModificationTime
        this.sdkVersion = sdkVersion
        this.appVersion = appVersion
    }


}
