/*
 * Maps a push notification's integer type to a constant that parses its extra JSON, decides
 * whether it should be shown, and builds the back stack opened on tap. A caller looks up the
 * constant with valueOf(type) and passes the raw extra to buildExtraData. It then checks the
 * result with isValidationDataAvailable before calling isValidNotification, and finally opens
 * intent(extras). Each constant also keeps a last notification time in user prefs, under a key
 * built from its description.
 */
package com.dalnovia.selrivio.model

import android.content.Intent
import androidx.core.app.TaskStackBuilder
import app.storage.UserDataPrefs
import app.util.CrashReporter
import app.util.DateUtils
import app.util.SharedPrefsHelper
import com.google.gson.Gson
import com.dalnovia.selrivio.SelriVioApplication
import com.dalnovia.selrivio.view.activities.DashboardActivity
import java.util.HashMap

enum class FirebasePushNotificationType(val id: Int, val description: String) {
    CHASE_BACK(1, "CB") {
        override fun buildExtraData(json: String?): PushNotificationData? {
            if (json.isNullOrEmpty()) return null
            return try {
                // Gson parse failures land in the catch, so malformed JSON yields null instead of
                // an exception.
                Gson().fromJson(json, ChaseBackPushNotificationData::class.java)
            } catch (e: Exception) {
                CrashReporter.recordException(FirebasePushNotification::class.java.simpleName, e)
                null
            }
        }

        override fun intent(extras: PushNotificationData): TaskStackBuilder {
            val intent = Intent(SelriVioApplication.appContext, DashboardActivity::class.java).apply {
                // CLEAR_TOP drops any activities above an existing dashboard; NEW_TASK is needed
                // because the application context, not an activity, starts it.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                // Pass notification ID to handle it in destination
                putExtra("notification_id", id)
            }
            return TaskStackBuilder.create(SelriVioApplication.appContext).addNextIntent(intent)
        }

        override fun isValidationDataAvailable(data: PushNotificationData?): Boolean {
            return data != null && data is ChaseBackPushNotificationData && data.cutOffTime != 0L
        }

        // Valid when no play was recorded yet or the last play is older than the cut-off (in seconds)
        override fun isValidNotification(extras: PushNotificationData): Boolean {
            val cutOff = SharedPrefsHelper.getLastPlayDate(SelriVioApplication.appContext)
            if (cutOff == 0L) return true
            // Example: a cutOffTime of 3600 puts the threshold 3,600,000 ms before now, so a last
            // play two hours ago passes and one ten minutes ago fails. The cast throws for other
            // data types, so isValidationDataAvailable must pass first.
            return cutOff < DateUtils.getNowMillis() - ((extras as ChaseBackPushNotificationData).cutOffTime * 1000L)
        }

    };

    fun saveLastNotificationTime() {
        // The key is per type, e.g. last_notification_time_CB for CHASE_BACK.
        UserDataPrefs.putLong(
            SelriVioApplication.appContext,
            "last_notification_time_" + description,
            DateUtils.getNowMillis()
        )
    }

    fun lastNotificationTime(): Long {
        return UserDataPrefs.getLong2(
            SelriVioApplication.appContext,
            "last_notification_time_" + description
        )
    }


    abstract fun buildExtraData(json: String?): PushNotificationData?

    abstract fun isValidNotification(extras: PushNotificationData): Boolean

    abstract fun isValidationDataAvailable(data: PushNotificationData?): Boolean

    /*
    Provide the back stack to open for a notification.
    Data coming from server is accessible via extras
     */
    abstract fun intent(extras: PushNotificationData): TaskStackBuilder

    companion object {
        private val types: HashMap<Int, FirebasePushNotificationType?> = hashMapOf()
        init {
            FirebasePushNotificationType.values().forEach {
                types[it.id] = it
            }
        }
        /**
         * Returns null for unknown ids: valueOf(1) is CHASE_BACK, any other id gives null.
         */
        fun valueOf(type: Int): FirebasePushNotificationType? = types[type]
    }

}
