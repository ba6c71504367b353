/*
 * Subscribes the device to Firebase Cloud Messaging topics and turns incoming JSON payloads into
 * system notifications. launchTopicSync runs on a background coroutine, subscribes once to the
 * all-users topic, then calls syncTimeZoneTopic, which makes the time-zone topic saved in
 * UserDataPrefs match the name computed now. Subscription state is written to UserDataPrefs only
 * from success callbacks, so a failed request leaves the old state and is retried on the next
 * sync. handlePushMessage checks a payload's app version, type, extras and permission, logs an
 * analytics event for each outcome, and hands accepted payloads to showNotification.
 */
package push

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import analytics.Analytics
import com.google.gson.Gson
import app.res.DimenIds
import app.storage.UserDataPrefs
import app.util.ArgsCallback
import app.util.CrashReporter
import app.util.DateUtils

import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.R
import com.selrivio.sdk.notification.SDKNotificationChannel
import com.selrivio.sdk.utils.SDKUiUtils
import com.google.firebase.messaging.FirebaseMessaging
import com.dalnovia.selrivio.SelriVioApplication
import com.dalnovia.selrivio.model.FirebasePushNotification
import com.dalnovia.selrivio.model.FirebasePushNotificationType
import com.dalnovia.selrivio.model.PushNotificationData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Handles Firebase Cloud Messaging for the app.
 *
 * Responsibilities:
 * - subscribes the app to the required FCM topics
 * - parses + validates push payloads from FCM
 * - renders a native notification when the payload applies and posting is allowed
 * - keeps the time zone topic subscription in sync
 */
object FirebasePushMessaging {

    /**
     * Joined with a topic key to form the UserDataPrefs flag for that topic; for example
     * "topic_all_users" becomes "is_topic_subscribed_topic_all_users".
     */
    private const val PREF_SUBSCRIPTION_TOPIC_PREFIX =
        "is_topic_subscribed_"

    private const val TAG = "FirebasePushMessaging"

    /**
     * Holds the full topic name saved after the last successful time-zone subscription, not a bare
     * offset; syncTimeZoneTopic treats a null or empty value as meaning no time-zone topic is
     * joined.
     */
    private fun getSavedTimeZoneDelta() =
        UserDataPrefs.getString2(
            SelriVioApplication.appContext,
            "timezone_delta_asia_topic",
        )

    /**
     * Appends the value returned by DateUtils.getHoursFromKolkata() to a fixed prefix, and the
     * whole string is compared with the saved topic name.
     */
    private fun getTimeZoneTopicName() =
        "topic_tz_asia${DateUtils.getHoursFromKolkata()}"

    private fun getSubscriptionTopicPref(sdkTopic: String) =
        "$PREF_SUBSCRIPTION_TOPIC_PREFIX$sdkTopic"

    /**
     * topicTrackingKey only labels the analytics events, while topic is the real FCM topic.
     * onSuccess runs before the success event is logged and is the only place callers persist
     * state, so a failed request changes nothing in UserDataPrefs.
     */
    private fun subscribeToTopic(
        topicTrackingKey: String,
        topic: String,
        onSuccess: ArgsCallback,
    ) {
        try {
            // The Task listeners are added without an executor, so under the Firebase Tasks API
            // they run later on the main thread, after this method has returned.
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnSuccessListener {
                    onSuccess.call()
                    Analytics.logEvent(
                        "TopicSubscribed",
                        "TopicSubscribed_$topicTrackingKey",
                        "TopicSubscribed_$topic",
                        "TopicSubscribed_$topic"
                    )
                }
                .addOnFailureListener { e ->
                    CrashReporter.recordException(TAG, e)
                    Analytics.logEvent(
                        "TopicSubscribeFailed",
                        "TopicSubscribeFailed_$topicTrackingKey",
                        "TopicSubscribeFailed_$topic",
                        "TopicSubscribeFailed_$topic"
                    )
                }
        } catch (e: Exception) {
            // Only catches exceptions thrown while the request is being started; a request that
            // fails later goes to the failure listener above instead.
            CrashReporter.recordException(
                Analytics::class.java.simpleName,
                e
            )
        }
    }

    private fun unsubscribeFromTopic(
        topicTrackingKey: String,
        topic: String,
        onSuccess: ArgsCallback,
    ) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnSuccessListener {
                    onSuccess.call()
                    Analytics.logEvent(
                        "TopicUnsubscribed",
                        "TopicUnsubscribed_$topicTrackingKey",
                        "TopicUnsubscribed_$topic",
                        "TopicUnsubscribed_$topic"
                    )
                }
                .addOnFailureListener { e ->
                    CrashReporter.recordException(TAG, e)
                    Analytics.logEvent(
                        "TopicUnSubscribeFailed",
                        "TopicUnSubscribeFailed_$topicTrackingKey",
                        "TopicUnSubscribeFailed_$topic",
                        "TopicUnSubscribeFailed_$topic"
                    )
                }
        } catch (e: Exception) {
            CrashReporter.recordException(
                Analytics::class.java.simpleName,
                e
            )
        }
    }

    /**
     * Brings the saved topic in line with the computed one in up to two asynchronous steps.
     * Example: saved "topic_tz_asia0" and computed "topic_tz_asia2" leads to an unsubscribe from
     * the old topic. Its callback clears the prefs and calls this method again, and that call
     * finds nothing saved, so it subscribes to "topic_tz_asia2" and stores the name. Equal names
     * do nothing.
     */
    private fun syncTimeZoneTopic() {
        val savedTimeZoneDelta = getSavedTimeZoneDelta()
        val newTimeZoneDelta = getTimeZoneTopicName()
        CrashReporter.logInfo(
            TAG,
            "savedTimeZoneDelta $savedTimeZoneDelta newTimeZoneDelta $newTimeZoneDelta"
        )
        if (savedTimeZoneDelta.isNullOrEmpty()) {
            subscribeToTopic(
                "topic_tz",
                newTimeZoneDelta,
                object : ArgsCallback {
                    override fun call(vararg params: Any?) {
                        val context = SelriVioApplication.appContext
                        UserDataPrefs.putString(
                            context,
                            "timezone_delta_asia_topic",
                            newTimeZoneDelta
                        )
                        UserDataPrefs.putBoolean(
                            context,
                            getSubscriptionTopicPref("topic_tz"),
                            true
                        )
                    }
                },
            )
        } else if (savedTimeZoneDelta != newTimeZoneDelta) {
            // The old topic is left before the new one is joined. If the unsubscribe fails, the
            // saved name stays, and the next sync retries the same swap.
            unsubscribeFromTopic(
                "topic_tz",
                savedTimeZoneDelta,
                object : ArgsCallback {
                    override fun call(vararg params: Any?) {
                        val context = SelriVioApplication.appContext
                        // Clearing the saved name makes the recursive call below take the
                        // subscribe branch, so the new subscription starts only after the old one
                        // is confirmed removed.
                        UserDataPrefs.putString(
                            context,
                            "timezone_delta_asia_topic",
                            ""
                        )
                        UserDataPrefs.putBoolean(
                            context,
                            getSubscriptionTopicPref("topic_tz"),
                            false
                        )
                        syncTimeZoneTopic()
                    }
                },
            )
        }
    }

    /**
     * Each call builds a new CoroutineScope on Dispatchers.IO with a SupervisorJob and neither
     * keeps nor cancels it. The block only starts the FCM requests; it does not wait for them to
     * finish.
     */
    fun launchTopicSync() {
        CoroutineScope(
            Dispatchers.IO.plus(
                SupervisorJob()
            )
        ).launch {
            // The flag is set only in the success callback, so a device whose earlier attempt
            // failed, or never ran, tries again here.
            if (
                !UserDataPrefs.getBoolean2(
                    SelriVioApplication.appContext,
                    getSubscriptionTopicPref("topic_all_users"),
                )
            ) {
                subscribeToTopic(
                    "topic_all_users",
                    "topic_all_users",
                    object : ArgsCallback {
                        override fun call(vararg params: Any?) {
                            UserDataPrefs.putBoolean(
                                SelriVioApplication.appContext,
                                getSubscriptionTopicPref("topic_all_users"),
                                true
                            )
                        }
                    },
                )
            }
            // Runs as soon as the all-users request is started, not after it completes, so the two
            // subscriptions proceed independently.
            syncTimeZoneTopic()
        }
    }

    /**
     * messageTitle is used only in the first analytics label, and messageData must hold the JSON
     * payload. A null or empty payload returns before any event is logged.
     */
    fun handlePushMessage(messageTitle: String?, messageData: String?) {
        if (messageData.isNullOrEmpty()) {
            return
        }
        Analytics.logEvent(
            "PushNotification",
            "OnPushNotificationReceived_$messageTitle",
            "OnPushNotificationReceived",
            "OnPushNotificationReceived"
        )

        try {
            // If Gson returns null, the check below skips the payload silently. Malformed JSON
            // throws and reaches the catch at the end.
            val notificationData = Gson().fromJson(
                messageData,
                FirebasePushNotification::class.java,
            )
            if (notificationData != null) {
                CrashReporter.logInfo(
                    TAG,
                    "CurrentAppVersion ${84}"
                )

                // A maxAppVersion of zero or less means there is no upper bound. With the constant
                // 84: min 80 and max 0 passes, min 80 and max 90 passes, max 83 fails, and min 85
                // fails whatever the max is.
                val appVersionAllowed = (notificationData.maxAppVersion <= 0 || (
                        84 <= notificationData.maxAppVersion
                        )) && 84 >= notificationData.minAppVersion
                if (appVersionAllowed) {
                    // An unknown type gives null, and the let block is then skipped without any
                    // analytics event, unlike the other rejection paths.
                    FirebasePushNotificationType.Companion.valueOf(
                        notificationData.type
                    )?.let { notificationType ->
                        Analytics.logEvent(
                            "PushNotification",
                            "PushNotification_${notificationType.description}",
                            "PushNotification_${notificationType.description}",
                            "PushNotification_${notificationType.description}"
                        )

                        // Both a null result here and missing validation data end in the
                        // ValidationMissing event. A false result from isValidNotification ends in
                        // NotApplicable.
                        val notificationExtras = notificationType.buildExtraData(
                            notificationData.extra,
                        )
                        if (
                            notificationExtras != null &&
                            notificationType.isValidationDataAvailable(
                                notificationExtras
                            )
                        ) {
                            if (
                                notificationType.isValidNotification(
                                    notificationExtras
                                )
                            ) {
                                // Checked after every payload check, so a missing permission is
                                // logged per type under NoPermission and nothing is posted.
                                if (canPostNotifications()) {
                                    Analytics.logEvent(
                                        "PushNotification",
                                        "PushNotification_Shown",
                                        "PushNotification_${notificationType.description}Shown",
                                        "PushNotification_${notificationType.description}Shown"
                                    )
                                    showNotification(
                                        notificationData,
                                        notificationType,
                                        notificationExtras,
                                    )
                                } else {
                                    Analytics.logEvent(
                                        "PushNotification",
                                        "PushNotification_NoPermission",
                                        "PushNotification_${notificationType.description}NoPermission",
                                        "PushNotification_${notificationType.description}NoPermission"
                                    )
                                }
                            } else {
                                Analytics.logEvent(
                                    "PushNotification",
                                    "PushNotification_NotApplicable",
                                    "PushNotification_${notificationType.description}NotApplicable",
                                    "PushNotification_${notificationType.description}NotApplicable"
                                )
                            }
                        } else {
                            Analytics.logEvent(
                                "PushNotification",
                                "PushNotification_ValidationMissing",
                                "PushNotification_${notificationType.description}ValidationMissing",
                                "PushNotification_${notificationType.description}ValidationMissing"
                            )
                        }
                    }
                } else {
                    Analytics.logEvent(
                        "PushNotification",
                        "PushNotification_AppVersionNotSupported",
                        "PushNotification_AppVersionNotSupported",
                        "PushNotification_AppVersionNotSupported"
                    )
                }
            }
        } catch (e: Exception) {
            // Catches Gson parse errors and exceptions from the type methods or from
            // showNotification, so a bad payload is recorded instead of being passed to the
            // caller.
            CrashReporter.recordException(TAG, e)
        }
    }

    /**
     * handlePushMessage calls this for each message, so a grant or revoke takes effect from the
     * next push.
     */
    fun canPostNotifications(): Boolean {
        // below Android 13 the permission needs no runtime grant
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(
            SelriVioApplication.appContext,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Must run only after handlePushMessage's checks, because it posts right away and then records
     * the last notification time for the type through saveLastNotificationTime.
     */
    private fun showNotification(
        notification: FirebasePushNotification,
        type: FirebasePushNotificationType,
        extraData: PushNotificationData,
    ) {
        val resultIntent = type.intent(extraData)
        // FLAG_IMMUTABLE is only available from API 23

        val flag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else
                PendingIntent.FLAG_UPDATE_CURRENT

        // The request code is notification.type, so payloads of the same type map to the same
        // PendingIntent identity, and FLAG_UPDATE_CURRENT lets the newest payload's data replace
        // the older one.
        val resultPendingIntent = resultIntent.getPendingIntent(
            notification.type,
            flag
        )

        val defaultSoundUri = RingtoneManager
            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationManager = SelriVioApplication.appContext.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

        // Create the notification channel and its group if SDK is >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The platform accepts creating a channel or group that already exists with the same
            // id, so this block can run for every notification. The importance set here only
            // applies when the channel is first created.
            val channel = NotificationChannel(
                SelriVioSDK.getInstance()
                    .client
                    .notificationChannelId(SDKNotificationChannel.DEFAULT),
                SelriVioSDK.getInstance()
                    .client
                    .notificationChannelName(SDKNotificationChannel.DEFAULT),
                NotificationManager.IMPORTANCE_HIGH,
            )
            channel.setDescription(
                SelriVioSDK.getInstance()
                    .client
                    .notificationChannelDescription(SDKNotificationChannel.DEFAULT),
            )
            // The group is registered below before the channel, because the channel refers to it
            // by this id.
            channel.setGroup(
                SelriVioSDK.getInstance()
                    .client
                    .notificationGroupId(SDKNotificationChannel.DEFAULT.notificationGroup())
            )
            val groupChannel = NotificationChannelGroup(
                SelriVioSDK.getInstance()
                    .client.notificationGroupId(SDKNotificationChannel.DEFAULT.notificationGroup()),
                SelriVioSDK.getInstance().client
                    .notificationGroupName(SDKNotificationChannel.DEFAULT.notificationGroup())
            )
            notificationManager.createNotificationChannelGroup(groupChannel)

            // Create the channel
            notificationManager.createNotificationChannel(channel)
        }

        val bigTextStyle = NotificationCompat.BigTextStyle().setBigContentTitle(notification.title)
            .bigText(notification.body)
            .setSummaryText(notification.summary)

        // Set the intent that will fire when the user taps the notification

        val builder = NotificationCompat
            .Builder(
                SelriVioApplication.appContext,
                SelriVioSDK.getInstance().client.notificationChannelId(
                    SDKNotificationChannel.DEFAULT
                ),
            )
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    SelriVioApplication.appContext.getResources(),
                    DimenIds.notificationIcon
                )
            )
            .setColor(
                SelriVioApplication.appContext.getResources().getColor(R.color.light_grey)
            )
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setSubText(notification.summary)
            .setAutoCancel(true)
            .setPriority(notification.priority)
            .setSound(defaultSoundUri)
            .setStyle(bigTextStyle)
            .setContentIntent(resultPendingIntent)
            .setSmallIcon(DimenIds.notificationIcon)

        // The action button appears only when SDKUiUtils reports primaryCTA as non-empty. It fires
        // the same PendingIntent as tapping the notification body.
        if (!SDKUiUtils.isEmpty(notification.primaryCTA)) {
            builder.addAction(
                R.drawable.icn_play_notification,
                notification.primaryCTA,
                resultPendingIntent,
            )
        }

        // notification.type also serves as the notification id, so a new payload of the same type
        // replaces the one still on screen instead of adding a second.
        notificationManager.notify(notification.type, builder.build())
        type.saveLastNotificationTime()
    }
}
