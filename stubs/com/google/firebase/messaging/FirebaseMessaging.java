// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging). The served
// firebase-messaging needs an initialised FirebaseApp, which this app without a google-services config
// never has (README). Like the real client when FCM can't be reached, topic and token calls fail.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    private static <T> Task<T> unreachable() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    public Task<Void> subscribeToTopic(String topic) {
        return unreachable();
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return unreachable();
    }

    public Task<String> getToken() {
        return unreachable();
    }
}
