/*
 * Carries a user id, the transactions to sync and a last-modification timestamp.
 */
package com.selrivio.inappmarket.data.entity

data class IAMTransactionSyncRequest(
    val userId: String,
    val transactionList: List<IAMTransaction>,
    val lastModificationTime: Long
)
