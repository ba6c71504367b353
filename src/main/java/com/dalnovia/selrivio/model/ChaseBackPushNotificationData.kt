/*
 * Extra payload of a chase-back push, holding its cut-off in seconds.
 */
package com.dalnovia.selrivio.model

data class ChaseBackPushNotificationData(
    val cutOffTime: Long
) : PushNotificationData
