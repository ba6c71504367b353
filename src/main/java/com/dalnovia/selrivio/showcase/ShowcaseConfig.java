package com.dalnovia.selrivio.showcase;

import android.content.res.Resources;

import com.dalnovia.selrivio.R;

/** Look of a showcase: the dim colour, the ring around the target, and where the hint sits. */
public class ShowcaseConfig {
    final int dimColor;
    final int ringColor;
    final float padding;
    final float offsetX;
    final float offsetY;
    final int gravity;

    /**
     * offsetX/offsetY move the highlight from the target's centre; gravity 0 puts the hint under
     * the highlight, any other value above it.
     */
    public ShowcaseConfig(Resources resources, float offsetX, int gravity, float offsetY) {
        this.dimColor = resources.getColor(R.color.showcase_dim);
        this.ringColor = resources.getColor(R.color.showcase_ring);
        this.padding = resources.getDimension(R.dimen.showcase_padding);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.gravity = gravity;
    }
}
