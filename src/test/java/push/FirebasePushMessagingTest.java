package push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dalnovia.selrivio.view.activities.DashboardActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.selrivio.sdk.firebase.fcm.FcmHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.UserDataPrefs;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushMessagingTest {

    private Application app;

    private static String chaseBack(int minAppVersion, long cutOffSeconds) {
        return "{\"title\":\"We miss you\",\"body\":\"A game is waiting\",\"summary\":\"\",\"minAppVersion\":"
                + minAppVersion + ",\"maxAppVersion\":0,\"type\":1,\"priority\":1,\"primaryCTA\":\"Play\","
                + "\"extra\":\"{\\\"cutOffTime\\\":" + cutOffSeconds + "}\"}";
    }

    private void receive(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "ChaseBack");
        bundle.putString("body", data);
        Robolectric.setupService(FcmHelper.class).onMessageReceived(new RemoteMessage(bundle));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void aChaseBackMessagePostsANotificationThatOpensTheHomeScreen() {
        UserDataPrefs.putLong(app, "PREF_USER_LAST_PLAY_DATE", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        receive(chaseBack(1, 3600));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(DashboardActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void noChaseBackForAPlayerWhoPlayedWithinTheCutOffNorForANewerAppVersion() {
        UserDataPrefs.putLong(app, "PREF_USER_LAST_PLAY_DATE", System.currentTimeMillis());
        receive(chaseBack(1, 3600));
        UserDataPrefs.putLong(app, "PREF_USER_LAST_PLAY_DATE", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        receive(chaseBack(1000, 3600));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
