// Stand-in for Google Mobile Ads' NativeAd (play-services-ads): a placeholder native ad with the headline
// "Ad" and a media block, and no call to action, icon, rating or advertiser.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private MediaContent mediaContent = new MediaContent() {
    };

    public String getHeadline() {
        return "Ad";
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void destroy() {
        mediaContent = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
