/*
 * Static calendar helpers in the JVM default time zone: truncating a calendar to midnight,
 * counting whole days between two calendars, formatting millis as a date or timestamp string, and
 * computing the default zone's hour offset from Asia/Kolkata. clearTimeOfDay is the shared step,
 * and it calls resolveMillis so the changed fields are turned back into a time before callers read
 * it.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public abstract class DateUtils {

    public static void resolveMillis(Calendar calendar) {
        // Reading the time forces Calendar to recompute it from fields just set; the value is
        // discarded.
        calendar.getTimeInMillis();
    }

    public static long getNowMillis() {
        final Calendar currentCalendar = Calendar.getInstance();
        clearTimeOfDay(currentCalendar);
        return currentCalendar.getTimeInMillis();
    }

    public static long daysBetween(final Calendar startDate, final Calendar endDate) {
        // Copies are truncated, so the callers' calendars stay unchanged.
        final Calendar sDate = calendarFromMillis(startDate.getTimeInMillis());
        final Calendar eDate = calendarFromMillis(endDate.getTimeInMillis());

        clearTimeOfDay(sDate);
        clearTimeOfDay(eDate);
        // Adding each zone and DST offset puts both midnights on a wall-clock scale, so a 23-hour
        // DST day still counts as one; toDays truncates toward zero.
        final long milliSecondsBetween = (eDate.getTimeInMillis() + eDate.get(Calendar.ZONE_OFFSET) + eDate.get(Calendar.DST_OFFSET))
                - (sDate.getTimeInMillis() + sDate.get(Calendar.ZONE_OFFSET) + sDate.get(Calendar.DST_OFFSET));
        return TimeUnit.MILLISECONDS.toDays(milliSecondsBetween);
    }

    public static String formatDate(long millis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        resolveMillis(calendar);
        final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        return sdf.format(calendar.getTime());
    }

    public static Calendar calendarFromMillis(long millis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static String formatTimestamp(long millis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        resolveMillis(calendar);
        final SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH:mm", Locale.US);
        return sdf.format(calendar.getTime());
    }

    public static int getHoursFromKolkata() {
        final long now = getNowMillis();
        final TimeZone localTimeZone = TimeZone.getDefault();
        final TimeZone remoteTimeZone = TimeZone.getTimeZone("Asia/Kolkata");
        final int localOffsetHours = localTimeZone.getOffset(now);
        final int remoteOffsetHours = remoteTimeZone.getOffset(now);
        // Both offsets are in milliseconds. Integer division drops half hours: with a UTC default,
        // 0 minus 19800000 gives -5, and the next step turns that into 19.
        int diff = (localOffsetHours - remoteOffsetHours) / (3600 * 1000);
        if (diff < 0) {
            diff = 24 + diff;
        }
        return diff;
    }

    public static void clearTimeOfDay(final Calendar calendar) {
        // The minimum of each field is zero, so this sets midnight.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        resolveMillis(calendar);
    }
}
