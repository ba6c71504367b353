// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging, see
// FirebaseMessaging for why it is not served): the service an app extends to get its push messages.
// No messages arrive here; a test can hand one to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
