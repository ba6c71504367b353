/*
 * Date helpers built on java.util.Calendar: today truncated to midnight, the current epoch time in
 * milliseconds, and whole-day differences.
 */
package com.selrivio.inappmarket.utils

import java.util.Calendar
import java.util.concurrent.TimeUnit

object IAMDateUtils {

    fun currentDate(): Calendar {
        return Calendar.getInstance().also {
            setMinimumValues(it)
        }
    }

    fun currentTimeInMillis() = Calendar.getInstance().timeInMillis

    private fun applyChanges(calendar: Calendar) {
        // Reading the time makes the calendar recompute its fields
        calendar.timeInMillis
    }

    /**
     * Truncates to whole days, so a 36-hour gap gives 1, and an end before start gives a negative
     * count.
     */
    fun daysBetween(start: Long, end: Long): Long {
        return TimeUnit.MILLISECONDS.toDays(end - start)
    }

    /**
     * A null calendar is left unchanged; otherwise the hour, minute, second and millisecond fields
     * drop to their minimums, giving the start of that day.
     */
    fun setMinimumValues(calendar: Calendar?) {
        calendar ?: return
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY))
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE))
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND))
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND))

        applyChanges(calendar)
    }
}
