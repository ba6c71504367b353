package com.selrivio.sdk.firebase.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.utils.PrefDao;

/**
 * The SDK's push service: keeps the device's push token and hands each push message to the game.
 */
public class FcmHelper extends FirebaseMessagingService {
    private static final String PREF_FCM_TOKEN = "pref_fcm_token";

    /**
     * The device's last known push token; asks for a fresh one for next time.
     */
    public static String fcmToken(final Context context) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token ->
                PrefDao.saveStringVal(context.getApplicationContext(), PREF_FCM_TOKEN, token));
        return PrefDao.getStringVal(context, PREF_FCM_TOKEN);
    }

    @Override
    public void onNewToken(String token) {
        PrefDao.saveStringVal(getApplicationContext(), PREF_FCM_TOKEN, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        SelriVioSDK.getInstance().getClientCallback().handleFirebasePushNotification(
                message.getData().get("title"), message.getData().get("body"));
    }
}
