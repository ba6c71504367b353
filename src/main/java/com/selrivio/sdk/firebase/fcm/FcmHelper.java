package com.selrivio.sdk.firebase.fcm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.PushNotification;
import com.selrivio.sdk.utils.PrefDao;

import java.util.Map;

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

    /**
     * An invitation push (one that names the inviting player) goes to the resumed screen's
     * invitation callback first; any other message, or one no screen takes, goes to the game.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data.containsKey("opponent_uid")) {
            Bundle extras = new Bundle();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
            if (SelriVioSDK.getInstance().invitationReceiver()
                    .dispatch(new PushNotification(data.get("path"), data.get("body"), extras, 0))) {
                return;
            }
        }
        SelriVioSDK.getInstance().getClientCallback().handleFirebasePushNotification(
                message.getData().get("title"), message.getData().get("body"));
    }
}
