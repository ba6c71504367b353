package com.selrivio.sdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.selrivio.sdk.callback.ClientCallback;
import com.selrivio.sdk.callback.ServerTimeCallback;
import com.selrivio.sdk.client.AchievementsClient;
import com.selrivio.sdk.client.LeaderboardClient;
import com.selrivio.sdk.client.UserClient;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.dao.SDKDatabaseHelper;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.PrefDao;
import com.selrivio.sdk.utils.SDKUiUtils;

/**
 * The SDK's entry point: the game calls initSDK once from its Application, then reaches every
 * client through getInstance().
 */
public class SelriVioSDK {
    private static final String PREF_SERVER_TIME_OFFSET = "pref_server_time_offset";

    private static volatile SelriVioSDK instance;

    private String googleClientId;
    private String bannerAdUnitId;
    private ClientCallback clientCallback;
    private Context appContext;
    private Client client;

    private SelriVioSDK() {
    }

    public static SelriVioSDK getInstance() {
        if (instance == null) {
            synchronized (SelriVioSDK.class) {
                if (instance == null) {
                    instance = new SelriVioSDK();
                }
            }
        }
        return instance;
    }

    public static void initSDK(String googleClientId, String bannerAdUnitId, ClientCallback clientCallback,
                               Context appContext, Client client) {
        SelriVioSDK sdk = getInstance();
        sdk.googleClientId = googleClientId;
        sdk.bannerAdUnitId = bannerAdUnitId;
        sdk.clientCallback = clientCallback;
        sdk.appContext = appContext.getApplicationContext();
        sdk.client = client;
        SDKDatabaseHelper.initialize();
    }

    public Client getClient() {
        return client;
    }

    public ClientCallback getClientCallback() {
        return clientCallback;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    public FirebaseAuth mAuth() {
        return FirebaseAuth.getInstance();
    }

    /**
     * The signed-in player: a Google or Facebook player before a guest one, or null.
     */
    public User getUser() {
        for (int playerType : new int[]{User.GOOGLE_PLAYER, User.FACEBOOK_PLAYER, User.GUEST_PLAYER,
                User.GUEST_PLAYER_DEPRECATED}) {
            User user = SignInHelper.getUser(appContext, playerType);
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    public boolean isPermanentUser() {
        return GameServiceUtils.isPermanentLoggedIn(appContext);
    }

    public String deviceId() {
        return SignInHelper.getDeviceId(appContext);
    }

    public UserClient userClient(Context context) {
        return new UserClient(context);
    }

    public LeaderboardClient leaderboardClient(Context context) {
        return new LeaderboardClient(context);
    }

    /**
     * Match results are shown by the leaderboard client.
     */
    public LeaderboardClient onlineMatchResultClient(Context context) {
        return leaderboardClient(context);
    }

    public AchievementsClient achievementsClient(Context context) {
        return new AchievementsClient(context);
    }

    /**
     * The server's time as last learnt, in milliseconds.
     */
    public long serverTime() {
        return System.currentTimeMillis() + PrefDao.getLongValue(appContext, PREF_SERVER_TIME_OFFSET);
    }

    /**
     * Asks the server for its time and remembers how far the device clock is from it.
     */
    public void serverTime(final ServerTimeCallback callback) {
        SDKRemoteDatabaseHelper.getServerTime(new ServerTimeCallback() {
            @Override
            public void onSuccess(long time) {
                PrefDao.saveLongVal(appContext, PREF_SERVER_TIME_OFFSET, time - System.currentTimeMillis());
                if (callback != null) {
                    callback.onSuccess(time);
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    public void setPlayerImage(Activity activity, PlayerInfo playerInfo, ImageView imageView, boolean isRounded) {
        SDKUiUtils.loadPlayerImage(imageView, activity, playerInfo, isRounded, false, 0);
    }

    /**
     * The SDK sets no alarms of its own in this build, so there is nothing to schedule again.
     */
    public void rescheduleAlarms() {
    }

    public void clearNotifications() {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
