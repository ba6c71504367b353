package com.selrivio.sdk.utils;

import android.app.Activity;
import android.view.View;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class SDKGoogleAdManager {
    public static AdView initAdView(Activity activity){
        AdView mAdView=new AdView(activity);
        mAdView.setAdUnitId(SelriVioSDK.getInstance().getBannerAdUnitId());
        AdSize adSize = AdSize.BANNER;
        mAdView.setAdSize(adSize);
        return mAdView;
    }

    public static void refreshAd(AdView adView, Activity activity) {

        try {
            if(!SelriVioSDK.getInstance().getClientCallback().canShowAds()){
                adView.setVisibility(View.GONE);
                return;
            }

            String analyticsName = activity.getComponentName().getClassName();

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    SDKAnalyticsCommon.sendEvent(activity,analyticsName + "_" + "onAdLoaded", analyticsName + "_" + "onAdLoaded", analyticsName + "_" + "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    SDKAnalyticsCommon.sendEvent(activity,analyticsName + "_" + "onAdOpened", analyticsName + "_" + "onAdOpened", analyticsName + "_" + "onAdOpened");
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }

                @Override
                public void onAdClicked() {
                    SDKAnalyticsCommon.sendEvent(activity,analyticsName + "_" + "onAdClicked", analyticsName + "_" + "onAdClicked", analyticsName + "_" + "onAdClicked");
                }
            });
        }catch (Exception ex){
            SDKLoggingHelper.logException(SDKGoogleAdManager.class.getSimpleName(), ex);
        }

    }
}
