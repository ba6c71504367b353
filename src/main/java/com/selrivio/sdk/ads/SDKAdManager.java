package com.selrivio.sdk.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.selrivio.sdk.utils.SDKGoogleAdManager;

/**
 * The banner of an SDK screen, kept in step with the screen's life.
 */
public class SDKAdManager {
    private final Activity activity;
    private AdView adView;

    public SDKAdManager(Activity activity) {
        this.activity = activity;
    }

    public void loadBannerAd(LinearLayout container) {
        adView = SDKGoogleAdManager.initAdView(activity);
        container.removeAllViews();
        container.addView(adView);
        SDKGoogleAdManager.refreshAd(adView, activity);
    }

    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
