package com.dalnovia.selrivio.showcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The tutorial's highlight: dims the screen except a circle around the target view, and shows the
 * hint view (the step's text and buttons) beside it. Taps outside the hint are swallowed.
 */
public class ShowcaseView extends FrameLayout {
    private final Activity activity;
    private final View target;
    private final View hint;
    private final ShowcaseConfig config;
    private final Paint dimPaint = new Paint();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cx;
    private float cy;
    private float radius;
    private boolean showing;

    private ShowcaseView(Activity activity, View target, View hint, ShowcaseConfig config) {
        super(activity);
        this.activity = activity;
        this.target = target;
        this.hint = hint;
        this.config = config;
        setWillNotDraw(false);
        setClickable(true);
        dimPaint.setColor(config.dimColor);
        ringPaint.setColor(config.ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(config.padding / 3f);
    }

    public void show() {
        if (showing) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        int[] own = new int[2];
        int[] at = new int[2];
        content.getLocationOnScreen(own);
        if (target != null) {
            target.getLocationOnScreen(at);
            cx = at[0] - own[0] + target.getWidth() / 2f + config.offsetX;
            cy = at[1] - own[1] + target.getHeight() / 2f + config.offsetY;
            radius = Math.max(target.getWidth(), target.getHeight()) / 2f + config.padding;
        } else {
            cx = content.getWidth() / 2f;
            cy = content.getHeight() / 2f;
        }
        if (hint != null) {
            if (hint.getParent() != null) ((ViewGroup) hint.getParent()).removeView(hint);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            boolean below = config.gravity == 0 && cy < content.getHeight() / 2f;
            if (below) {
                params.topMargin = (int) (cy + radius);
            } else {
                params.gravity = android.view.Gravity.TOP;
                params.topMargin = 0;
            }
            addView(hint, params);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        if (!showing) return;
        removeAllViews();
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        showing = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path dim = new Path();
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (radius > 0) dim.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.drawPath(dim, dimPaint);
        if (radius > 0) canvas.drawCircle(cx, cy, radius, ringPaint);
    }

    public static class Builder {
        private final Activity activity;
        private View target;
        private View hint;
        private ShowcaseConfig config;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setHintTarget(View hint) {
            this.hint = hint;
            return this;
        }

        public Builder setConfig(ShowcaseConfig config) {
            this.config = config;
            return this;
        }

        public ShowcaseView build() {
            if (config == null) config = new ShowcaseConfig(activity.getResources(), 0, 0, 0);
            return new ShowcaseView(activity, target, hint, config);
        }
    }

}
