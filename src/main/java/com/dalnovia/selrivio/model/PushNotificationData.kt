package com.dalnovia.selrivio.model

/** The extra payload of a push notification; each FirebasePushNotificationType parses its own. */
interface PushNotificationData
