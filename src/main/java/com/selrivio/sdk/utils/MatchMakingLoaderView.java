package com.selrivio.sdk.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrivio.sdk.R;

/**
 * The opponent's place in the waiting room: it runs through player icons while a match is being
 * looked for, then shows the opponent that was found.
 */
public class MatchMakingLoaderView extends FrameLayout {
    private static final long STEP_MILLIS = 150;

    private final LinearLayout loader;
    private int step;

    private final Runnable nextIcon = new Runnable() {
        @Override
        public void run() {
            step = (step + 1) % loader.getChildCount();
            showOnly(step);
            postDelayed(this, STEP_MILLIS);
        }
    };

    public MatchMakingLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.matchmaking_loader_view, this, true);
        loader = findViewById(R.id.ll_matchmaking_loader);
        for (int i = 0; i < loader.getChildCount(); i++) {
            ((ImageView) loader.getChildAt(i)).setImageBitmap(
                    SDKUiUtils.getBitmap(context, GameServiceUtils.getPlayerImage(i * 3)));
        }
        showOnly(0);
        postDelayed(nextIcon, STEP_MILLIS);
    }

    private void showOnly(int index) {
        for (int i = 0; i < loader.getChildCount(); i++) {
            loader.getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    public void onMatchFound(String imgUri) {
        removeCallbacks(nextIcon);
        showOnly(0);
        ((ImageView) loader.getChildAt(0)).setImageBitmap(SDKUiUtils.getBitmap(getContext(), imgUri));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextIcon);
        super.onDetachedFromWindow();
    }
}
