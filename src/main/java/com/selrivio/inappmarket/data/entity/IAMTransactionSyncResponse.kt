/*
 * Sync result holding a success flag, an error message and returned transactions.
 */
package com.selrivio.inappmarket.data.entity

data class IAMTransactionSyncResponse(
    val isSuccess: Boolean,
    val errorMessage: String,
    val transactionList: List<IAMTransaction>
)
