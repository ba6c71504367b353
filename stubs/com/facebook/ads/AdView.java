// Stand-in for Facebook Audience Network's banner AdView (audience-network-sdk): loads at once and shows a
// plain placeholder with the word "Ad"; a tap on it is the ad's click. Loads fail with "no fill" while
// com.google.android.gms.ads.AdStandIn.failLoads is set.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdStandIn;

public class AdView extends FrameLayout implements Ad {
    private final AdSize adSize;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(final AdViewLoadConfig config) {
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                final AdListener listener = config.listener;
                if (destroyed || listener == null) {
                    return;
                }
                if (AdStandIn.failLoads) {
                    listener.onError(AdView.this, AdError.NO_FILL);
                    return;
                }
                removeAllViews();
                View placeholder = AdStandIn.placeholder(getContext());
                placeholder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(AdView.this);
                    }
                });
                int height = Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density);
                addView(placeholder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                listener.onAdLoaded(AdView.this);
                listener.onLoggingImpression(AdView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static class AdViewLoadConfig {
        private final AdListener listener;

        private AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
