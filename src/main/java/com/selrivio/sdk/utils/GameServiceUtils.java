package com.selrivio.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseUser;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;

import java.util.List;
import java.util.Random;

public class GameServiceUtils {

    public static boolean isLoggedIn(Context context) {
        return SelriVioSDK.getInstance().getUser() != null;
    }

    /**
     * Signed in with Google or Facebook, not as a guest.
     */
    public static boolean isPermanentLoggedIn(Context context) {
        User user = SelriVioSDK.getInstance().getUser();
        return user != null && (user.getPlayerType() == User.GOOGLE_PLAYER || user.getPlayerType() == User.FACEBOOK_PLAYER);
    }

    public static boolean isDeprecatedGuestLoggedIn() {
        User user = SelriVioSDK.getInstance().getUser();
        return user != null && user.getPlayerType() == User.GUEST_PLAYER_DEPRECATED;
    }

    public static FirebaseUser firebaseUser() {
        return SelriVioSDK.getInstance().mAuth().getCurrentUser();
    }

    /**
     * A player name from the e-mail's name part, with random digits once a name was taken.
     */
    public static String generatePlayerName(String email, List<String> triedNames) {
        String base = email == null ? "" : email.split("@")[0].replaceAll("[^A-Za-z0-9]", "");
        if (base.isEmpty()) {
            base = "player";
        }
        int maxLength = SDKRemoteConfigHelper.playerNameMaxLength();
        int minLength = SDKRemoteConfigHelper.playerNameMinLength();
        Random random = new Random();
        String name;
        do {
            String digits = triedNames.isEmpty() && base.length() >= minLength ? "" : String.valueOf(1000 + random.nextInt(9000));
            name = base.substring(0, Math.min(base.length(), maxLength - digits.length())) + digits;
        } while (triedNames.contains(name));
        return name;
    }

    /**
     * The asset path of the player icon at the index, 0 to 23.
     */
    public static String getPlayerImage(int index) {
        return "player_icons/icon" + (index + 1) + ".png";
    }

    public static GoogleSignInClient googleApiClient(Activity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(SelriVioSDK.getInstance().getGoogleClientId())
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(activity, options);
    }

    /**
     * Sends an analytics event when the device has no Google Play services.
     */
    public static void logGooglePlayServicesAvailable(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            SDKAnalyticsCommon.sendCustomEvent(activity, "GooglePlayServicesNotAvailable", "Login",
                    "GooglePlayServices", "GooglePlayServicesNotAvailable");
        }
    }
}
