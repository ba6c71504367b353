package com.dalnovia.selrivio.view.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalnovia.selrivio.R;

/** A row of dots, one lit at a time, moving on while waiting. */
public class DotsProgressBar extends View {
    private static final long STEP_MILLIS = 300;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotsCount = 3;
    private int activeDot = 0;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            activeDot = (activeDot + 1) % dotsCount;
            invalidate();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public DotsProgressBar(Context context) {
        this(context, null);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(context.getResources().getColor(R.color.dot_inactive));
        activePaint.setColor(context.getResources().getColor(R.color.dot_active));
    }

    public void setDotsCount(int count) {
        dotsCount = Math.max(1, count);
        activeDot = 0;
        invalidate();
    }

    public void startProgress() {
        if (running) return;
        running = true;
        postDelayed(step, STEP_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) dotsCount;
        float radius = Math.min(cell, getHeight()) / 4f;
        for (int i = 0; i < dotsCount; i++) {
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius, i == activeDot ? activePaint : dotPaint);
        }
    }
}
