/*
 * Forwards caught exceptions to Firebase Crashlytics from anywhere in the app.
 */
package app.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class CrashReporter {
    public static void logInfo(String tag, String str) {
    }

    public static void recordException(String tag, Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
