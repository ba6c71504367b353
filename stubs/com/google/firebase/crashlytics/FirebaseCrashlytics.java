// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics. The served firebase-crashlytics needs an
// initialised FirebaseApp, which this app without a google-services config never has (README). This one
// only records: the exceptions and the user id stay in memory and go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final List<Throwable> recorded = new ArrayList<>();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void recordException(Throwable throwable) {
        recorded.add(throwable);
        Log.w("FirebaseCrashlytics", "recorded for user " + userId, throwable);
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }
}
