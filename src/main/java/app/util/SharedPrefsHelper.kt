/*
 * Records when the app was first opened and keeps a count of consecutive days played, storing both
 * through UserDataPrefs under the private keys below. trackFirstOpen writes its timestamp behind
 * an analytics flag. updatePlayDays runs each session and reads the last play timestamp to decide
 * whether the count grows, resets or stays.
 */
package app.util

import android.content.Context
import app.storage.UserDataPrefs
import analytics.Analytics
import java.util.Calendar

object SharedPrefsHelper {
    private const val PREF_FIRST_APP_OPEN_TIME = "PREF_FIRST_APP_OPEN_TIME"

    private const val PREF_USER_LAST_PLAY_DATE = "PREF_USER_LAST_PLAY_DATE"

    private const val PREF_USER_PLAY_DAYS_COUNT = "PREF_USER_PLAY_DAYS_COUNT"

    fun trackFirstOpen(context: Context) {
        // The flag is set only after the event is logged, so the event and the stored timestamp
        // are written just on the first call that finds the flag unset.
        if (!Analytics.isFlagSet(context, "FIRSTTIME_APP_OPEN")) {
            Analytics.logEvent("FirstAppOpen", "FirstAppOpen", "FirstAppOpen")
            Analytics.setFlag(context, "FIRSTTIME_APP_OPEN", true)
            UserDataPrefs.putLong(
                context,
                PREF_FIRST_APP_OPEN_TIME,
                Calendar.getInstance().timeInMillis
            )
        }
    }

    fun updatePlayDays(context: Context) {
        val lastPlayDate = getLastPlayDate(context)
        // Zero means no play date was ever stored, so the first session starts the streak at one
        // day and records the current time.
        if (lastPlayDate == 0L) {
            UserDataPrefs.putLong(
                context,
                PREF_USER_LAST_PLAY_DATE,
                Calendar.getInstance().timeInMillis
            )
            UserDataPrefs.putInt(context, PREF_USER_PLAY_DAYS_COUNT, 1)
        } else {
            val lastPlay = Calendar.getInstance()
            lastPlay.timeInMillis = lastPlayDate

            val today = Calendar.getInstance()
            var playDaysCount = UserDataPrefs.getInt2(context, PREF_USER_PLAY_DAYS_COUNT)
            val days = DateUtils.daysBetween(lastPlay, today)
            // A result of 1 extends the streak, e.g. a count of 3 with a last play yesterday
            // becomes 4, while a larger gap resets it to 1. A result of 0 leaves both count and
            // timestamp untouched, so the stored date stays at the first session of that day.
            if (days >= 1) {
                playDaysCount = if (days == 1L) ++playDaysCount else 1
                UserDataPrefs.putInt(context, PREF_USER_PLAY_DAYS_COUNT, playDaysCount)
                UserDataPrefs.putLong(
                    context,
                    PREF_USER_LAST_PLAY_DATE,
                    Calendar.getInstance().timeInMillis
                )
            }
        }
    }

    fun getFirstAppOpenTime(context: Context): Long {
        return UserDataPrefs.getLong2(context, PREF_FIRST_APP_OPEN_TIME)
    }

    fun getLastPlayDate(context: Context): Long {
        return UserDataPrefs.getLong2(context, PREF_USER_LAST_PLAY_DATE)
    }
}
