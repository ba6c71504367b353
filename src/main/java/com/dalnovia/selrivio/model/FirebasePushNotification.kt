package com.dalnovia.selrivio.model

/*
 * extra is nullable and its content depends on the type value;
 * FirebasePushNotificationType.buildExtraData parses it
 */
data class FirebasePushNotification(
    val title: String,
    val body: String,
    val summary: String,
    val minAppVersion: Int,
    val maxAppVersion: Int,
    val type: Int,
    val priority: Int,
    val primaryCTA: String,
    val extra: String?
)
