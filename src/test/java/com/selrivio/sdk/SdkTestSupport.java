package com.selrivio.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.TaskStackBuilder;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.selrivio.sdk.callback.ClientCallback;
import com.selrivio.sdk.callback.CommonCallback;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.dao.SDKDatabaseHelper;
import com.selrivio.sdk.entity.AvatarData;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.LoginRewardData;
import com.selrivio.sdk.entity.PushNotification;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SDK the way the game does (initSDK with its own ClientCallback) and arranges players.
 */
public final class SdkTestSupport {

    /** The game's side of the SDK, as SelriVioApplication implements it. */
    public static class GameCallback implements ClientCallback {
        public final List<AvatarData> avatars = new ArrayList<>();
        public int signInSuccessCount;

        @Override public void handleFirebasePushNotification(String title, String body) { }
        @Override public boolean canShowAds() { return false; }
        @Override public String gameVariantTitle(int variantIndex) { return ""; }
        @Override public int gameVariantImage(int variantIndex) { return 0; }
        @Override public AvatarData getAvatarById(String avatarId) {
            for (AvatarData avatar : avatars) {
                if (avatar.getAvatarId().equals(avatarId)) return avatar;
            }
            return null;
        }
        @Override public List<AvatarData> getAvatarList(boolean forLeaderBoard) { return new ArrayList<>(avatars); }
        @Override public boolean handleBackPressInPurchaseFlow(View view) { return false; }
        @Override public String appShareText() { return ""; }
        @Override public int appVersion() { return 84; }
        @Override public boolean showAdaptiveBannerAd() { return false; }
        @Override public boolean debugMode() { return false; }
        @Override public TaskStackBuilder parseDeeplink(PushNotification pushNotification, Bundle bundle) { return null; }
        @Override public int notificationIconId(String path) { return 0; }
        @Override public int notificationSmallIconId(String path) { return 0; }
        @Override public void logException(String tag, Exception e) { }
        @Override public void onAvatarPurchaseClick(String avatarId, Activity activity, ViewGroup rootView, CommonCallback callback) { }
        @Override public LoginRewardData loginRewardData() { return null; }
        @Override public void onSignInSuccess(boolean isNewUser, int loginSource) { signInSuccessCount++; }
        @Override public void onSignOut() { }
        @Override public SDKTheme sdkTheme() { return theme(); }
    }

    private SdkTestSupport() {
    }

    /** A fresh SDK for each test: the game's init call, signed out, with its own database file. */
    public static GameCallback initSdk() throws Exception {
        Field db = SDKDatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        FirebaseAuth.getInstance().signOut();
        GameCallback callback = new GameCallback();
        SelriVioSDK.initSDK("client-id", "banner-unit", callback, RuntimeEnvironment.getApplication(), Client.ALIGN_IT_2);
        return callback;
    }

    /** Every colour of the theme is black, every background white. */
    static SDKTheme theme() {
        SDKTheme.Builder builder = new SDKTheme.Builder();
        for (Method m : SDKTheme.Builder.class.getMethods()) {
            try {
                if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == int.class) {
                    m.invoke(builder, m.getName().contains("Color") ? android.R.color.black : android.R.color.white);
                } else if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == String.class) {
                    m.invoke(builder, "Owned");
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return builder.build();
    }

    /** A player already signed in on this device (its Firebase user), with the player document on the server. */
    public static User signedIn(int playerType, String name) {
        FirebaseAuth.getInstance().signInAnonymously();
        User user = player(FirebaseAuth.getInstance().getCurrentUser().getUid(), playerType, name);
        SignInHelper.saveUser(context(), user);
        return user;
    }

    /** A player document on the server. */
    public static User player(int playerType, String name) {
        return player(UUID.randomUUID().toString(), playerType, name);
    }

    private static User player(String uid, int playerType, String name) {
        User user = new User.Builder().uid(uid).playerName(name)
                .searchKey(name.toLowerCase()).playerImg("player_icons/icon1.png").playerType(playerType).build();
        SDKRemoteDatabaseHelper.playerRecord(user.getUid()).set(user);
        return user;
    }

    public static DocumentSnapshot document(DocumentReference ref) {
        return ref.get().getResult();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
