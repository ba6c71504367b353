/*
 * The app's analytics: events, screens and the user's email go to Firebase Analytics; the
 * first-time flags that decide whether an event is the first of its kind are kept in UserDataPrefs.
 * A failure to send is reported to CrashReporter and never reaches the caller.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.dalnovia.selrivio.SelriVioApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.storage.UserDataPrefs;
import app.util.CrashReporter;

public abstract class Analytics {

    private static FirebaseAnalytics firebaseAnalytics;

    private static synchronized FirebaseAnalytics instance() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.appContext);
        }
        return firebaseAnalytics;
    }

    /** An event with its category, action and label, logged as a content selection. */
    public static void logEvent(String category, String action, String label) {
        logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, category, action, label);
    }

    /** An event under its own name, with its category, action and label. */
    public static void logEvent(String event, String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("Category", category);
        params.putString("Action", action);
        params.putString("Label", label);
        logBundleEvent(event, params);
    }

    public static synchronized void logBundleEvent(String event, Bundle params) {
        try {
            instance().logEvent(event, params);
        } catch (Exception e) {
            // a failed analytics call must not end the caller's work
            CrashReporter.recordException(Analytics.class.getSimpleName(), e);
        }
    }

    public static void logScreen(String screenName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        logBundleEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    public static synchronized void setUserEmail(String email) {
        try {
            instance().setUserProperty("email", email);
        } catch (Exception e) {
            CrashReporter.recordException(Analytics.class.getSimpleName(), e);
        }
    }

    public static boolean isFlagSet(Context context, String key) {
        return UserDataPrefs.getBoolean2(context, key);
    }

    public static void setFlag(Context context, String key, boolean value) {
        UserDataPrefs.putBoolean(context, key, value);
    }

    /** The label of a difficulty as the events name it: 1 easy, 2 medium, 3 hard. */
    public static String getDifficultyName(int difficulty) {
        switch (difficulty) {
            case 1:
                return "Easy";
            case 2:
                return "Medium";
            case 3:
                return "Hard";
            default:
                return "";
        }
    }
}
