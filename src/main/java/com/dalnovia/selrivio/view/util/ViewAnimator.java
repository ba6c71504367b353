package com.dalnovia.selrivio.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.dalnovia.selrivio.R;

import app.util.AppUtils;
import app.util.ArgsCallback;

/** Reveal animation of result panels, and the home screen's rate popup. */
public final class ViewAnimator {
    private static final String PREFS = "rate_popup";
    private static final String KEY_DONE = "rated";

    private ViewAnimator() {
    }

    /** Shows a view left INVISIBLE, fading and growing it in. */
    public static void animateIn(View view, Context context) {
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
        set.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        view.startAnimation(set);
    }

    /**
     * The startup rate popup: shown in the container until the player has rated. Returns whether
     * it was shown. The callback gets 0 when the popup closes.
     */
    public static boolean showPopup(Activity activity, ViewGroup container, ArgsCallback callback) {
        if (prefs(activity).getBoolean(KEY_DONE, false)) return false;
        showRatePopup(activity, container, "HomePopup", callback);
        return true;
    }

    /** The rate popup: Rate opens the store page, Later closes it. */
    public static void showRatePopup(Activity activity, ViewGroup container, String source, ArgsCallback callback) {
        container.removeAllViews();
        View popup = activity.getLayoutInflater().inflate(R.layout.popup_rate, container, false);
        popup.findViewById(R.id.rate_button).setOnClickListener(v -> {
            prefs(activity).edit().putBoolean(KEY_DONE, true).apply();
            AppUtils.openPlayStore(activity, activity.getPackageName());
            callback.call(0);
        });
        popup.findViewById(R.id.rate_later_button).setOnClickListener(v -> callback.call(0));
        container.addView(popup);
        animateIn(popup, activity);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
