package com.selrivio.sdk.callback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.TaskStackBuilder;

import com.selrivio.sdk.entity.AvatarData;
import com.selrivio.sdk.entity.LoginRewardData;
import com.selrivio.sdk.entity.PushNotification;
import com.selrivio.sdk.entity.SDKTheme;

import java.util.List;

/**
 * Implemented by the game: what the SDK asks of it.
 */
public interface ClientCallback {
    void handleFirebasePushNotification(String title, String body);

    boolean canShowAds();

    String gameVariantTitle(int variantIndex);

    int gameVariantImage(int variantIndex);

    AvatarData getAvatarById(String avatarId);

    List<AvatarData> getAvatarList(boolean forLeaderBoard);

    boolean handleBackPressInPurchaseFlow(View view);

    String appShareText();

    int appVersion();

    boolean showAdaptiveBannerAd();

    boolean debugMode();

    TaskStackBuilder parseDeeplink(PushNotification pushNotification, Bundle bundle);

    int notificationIconId(String path);

    int notificationSmallIconId(String path);

    void logException(String tag, Exception e);

    void onAvatarPurchaseClick(String avatarId, Activity activity, ViewGroup rootView, CommonCallback callback);

    LoginRewardData loginRewardData();

    void onSignInSuccess(boolean isNewUser, int loginSource);

    void onSignOut();

    SDKTheme sdkTheme();
}
