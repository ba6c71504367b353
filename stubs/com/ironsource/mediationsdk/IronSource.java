// Stand-in for ironSource LevelPlay's IronSource (mediationsdk): initialisation completes; banners,
// interstitials and rewarded videos load at once (or fail with "no ads" while
// com.google.android.gms.ads.AdStandIn.failLoads is set) and "show" by firing their callbacks, the rewarded
// video granting its reward.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdStandIn;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

public class IronSource {
    private static final int ERROR_NO_ADS = 509;
    private static final int ERROR_SHOW = 510;

    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    private IronSource() {
    }

    public enum AD_UNIT {
        INTERSTITIAL, REWARDED_VIDEO, BANNER
    }

    public static void init(Context context, String appKey, AD_UNIT... adUnits) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout banner) {
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (banner == null || banner.destroyed || banner.listener() == null) {
                    return;
                }
                if (AdStandIn.failLoads) {
                    banner.listener().onAdLoadFailed(noAds());
                } else {
                    banner.showPlaceholder();
                    banner.listener().onAdLoaded(new AdInfo());
                }
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
        banner.removeAllViews();
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = !AdStandIn.failLoads;
                if (interstitialListener == null) {
                    return;
                }
                if (interstitialReady) {
                    interstitialListener.onAdReady(new AdInfo());
                } else {
                    interstitialListener.onAdLoadFailed(noAds());
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        final boolean ready = interstitialReady;
        interstitialReady = false;
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener == null) {
                    return;
                }
                AdInfo adInfo = new AdInfo();
                if (!ready) {
                    interstitialListener.onAdShowFailed(new IronSourceError(ERROR_SHOW, "No interstitial is ready"), adInfo);
                    return;
                }
                interstitialListener.onAdOpened(adInfo);
                interstitialListener.onAdShowSucceeded(adInfo);
                interstitialListener.onAdClosed(adInfo);
            }
        });
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadRewardedVideo() {
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAvailable = !AdStandIn.failLoads;
                if (rewardedVideoListener == null) {
                    return;
                }
                if (rewardedVideoAvailable) {
                    rewardedVideoListener.onAdAvailable(new AdInfo());
                } else {
                    rewardedVideoListener.onAdUnavailable();
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo(Activity activity) {
        final boolean available = rewardedVideoAvailable;
        rewardedVideoAvailable = false;
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener == null) {
                    return;
                }
                AdInfo adInfo = new AdInfo();
                if (!available) {
                    rewardedVideoListener.onAdShowFailed(new IronSourceError(ERROR_SHOW, "No rewarded video is available"), adInfo);
                    return;
                }
                rewardedVideoListener.onAdOpened(adInfo);
                rewardedVideoListener.onAdRewarded(new Placement(), adInfo);
                rewardedVideoListener.onAdClosed(adInfo);
            }
        });
    }

    private static IronSourceError noAds() {
        return new IronSourceError(ERROR_NO_ADS, "No ads to show");
    }
}
