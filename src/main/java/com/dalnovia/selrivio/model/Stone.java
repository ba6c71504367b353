package com.dalnovia.selrivio.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnovia.selrivio.R;

/**
 * One point of the board: its centre (x, y) in the board container, the piece view standing on it
 * and the hint view (capture or next-move mark) shown on it.
 */
public class Stone {
    public float x;
    public float y;
    private View stone;
    private View hint;

    public Stone(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The piece view on this point, or null when the point is empty. */
    public View stone() {
        return stone;
    }

    /** Puts the piece view on this point, centred on (x, y). */
    public void addStone(Activity activity, ViewGroup container, View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        int size = (int) activity.getResources().getDimension(R.dimen.piece_size);
        place(view, size);
        container.addView(view);
        stone = view;
    }

    /** Takes the piece view off this point and out of its container. */
    public void removeStone(ViewGroup container) {
        if (stone != null) {
            if (stone.getParent() != null) {
                ((ViewGroup) stone.getParent()).removeView(stone);
            } else {
                container.removeView(stone);
            }
            stone = null;
        }
    }

    public void removeHint(ViewGroup container) {
        if (hint != null) {
            container.removeView(hint);
            hint = null;
        }
    }

    /** Marks this point's piece as one that may be taken. */
    public void addCaptureHint(Activity activity, ViewGroup container) {
        addHint(activity, container, R.drawable.hint_capture, R.dimen.piece_size);
    }

    /** Marks this empty point as a target of the selected piece. */
    public void addNextHint(Activity activity, ViewGroup container) {
        addHint(activity, container, R.drawable.hint_next, R.dimen.hint_size);
    }

    private void addHint(Activity activity, ViewGroup container, int drawable, int dimen) {
        removeHint(container);
        ImageView view = new ImageView(activity);
        view.setImageResource(drawable);
        place(view, (int) activity.getResources().getDimension(dimen));
        container.addView(view);
        hint = view;
    }

    private void place(View view, int size) {
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        view.setTranslationX(x - size / 2f);
        view.setTranslationY(y - size / 2f);
    }
}
