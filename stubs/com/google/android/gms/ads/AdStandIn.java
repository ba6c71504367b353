// Stand-in helper shared by the ad stand-ins (Google Mobile Ads, Facebook Audience Network, ironSource
// LevelPlay): ad servers can't be reached from here. Not a class of any SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class AdStandIn {
    /** When true, every ad load of the three networks fails with "no fill", so the callers' failure and retry paths run. */
    public static boolean failLoads = false;

    private AdStandIn() {
    }

    /** Runs a callback on the main looper, where the real SDKs deliver theirs. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** The plain placeholder that a shown banner or native ad draws: a solid block with the word "Ad". */
    public static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0xB0, 0xBE, 0xC5));
        view.setTextColor(Color.rgb(0x26, 0x32, 0x38));
        return view;
    }

    /** Loads a full-screen ad: posts onAdLoaded(ad), or onAdFailedToLoad(no fill) while failLoads is set. */
    public static <T> void load(final AdLoadCallback<T> callback, final T ad) {
        post(new Runnable() {
            @Override
            public void run() {
                if (failLoads) {
                    callback.onAdFailedToLoad(LoadAdError.noFill());
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    /**
     * Shows a full-screen ad by firing its callbacks: showed, impression, the reward (if any), dismissed.
     * A second show of the same ad fails to show, as one ad shows once.
     */
    public static void show(final FullScreenContentCallback callback, final boolean alreadyShown, final Runnable reward) {
        post(new Runnable() {
            @Override
            public void run() {
                if (alreadyShown) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                if (reward != null) {
                    reward.run();
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
