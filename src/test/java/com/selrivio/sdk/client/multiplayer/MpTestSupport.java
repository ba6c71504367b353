package com.selrivio.sdk.client.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selrivio.sdk.SdkTestSupport;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.MultiplayerClient;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Two players on one in-memory database: each screen keeps the player who was signed in when it
 * opened, so signing in the other player between two screens gives two SDK clients.
 */
final class MpTestSupport {
    static final int VARIANT = 2;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private MpTestSupport() {
    }

    /** A fresh SDK and an empty database; remote config values as given (key, value, ...). */
    static void reset(Object... config) throws Exception {
        SdkTestSupport.initSdk();
        SelriVioSDK.initSDK("client-id", "banner-unit", new SdkTestSupport.GameCallback() {
            @Override
            public String gameVariantTitle(int variantIndex) {
                return "Variant " + variantIndex;
            }

            @Override
            public int gameVariantImage(int variantIndex) {
                return android.R.drawable.star_on;
            }
        }, SdkTestSupport.context(), Client.ALIGN_IT_2);
        FirebaseDatabase.getInstance().getReference().setValue(null);
        Map<String, Object> defaults = new HashMap<>();
        for (int i = 0; i < config.length; i += 2) {
            defaults.put((String) config[i], config[i + 1]);
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        MultiPlayerDataCache.getInstance().setCurrentMatchRoom(SdkTestSupport.context(), null);
        PlayWithFriendsCache.getInstance().clearCache();
        // the server's quick match counter, which the server side seeds
        SDKRemoteDatabaseHelper.lastQuickMatchRoomTable(VARIANT).setValue(100L);
    }

    /** A player of the current app version (sdkVersion 72), signed in on this device and on the server. */
    static User signIn(String name) {
        User user = new User.Builder().uid(UUID.randomUUID().toString()).playerName(name)
                .searchKey(name.toLowerCase()).playerImg("player_icons/icon1.png")
                .playerType(User.GOOGLE_PLAYER).sdkVersion(72).build();
        SDKRemoteDatabaseHelper.playerRecord(user.getUid()).set(user);
        return signIn(user);
    }

    static User signIn(User user) {
        SignInHelper.saveUser(SdkTestSupport.context(), user);
        return user;
    }

    /** The value at a database location, as the main looper delivers it. */
    static <T> T read(DatabaseReference ref, Class<T> type) {
        Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return type.cast(value[0]);
    }

    /** Lays a list out so that its rows exist. */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static MultiplayerClient client() {
        Activity host = Robolectric.buildActivity(Activity.class).get();
        return SelriVioSDK.getInstance().multiplayerClient(host);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        idle();
        return controller;
    }

    /** Closes the screens a test opened, so that none of them listens to the next test's database. */
    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
