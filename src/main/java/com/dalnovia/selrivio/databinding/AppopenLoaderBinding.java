package com.dalnovia.selrivio.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/** View binding of layout/appopen_loader.xml (included in activity_dashboard as appopen_loader). */
public final class AppopenLoaderBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final FrameLayout appopenAdLoaderView;

    private AppopenLoaderBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.appopenAdLoaderView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /** The include's id replaces the loader's own, so the bound view is the include itself. */
    public static AppopenLoaderBinding bind(View rootView) {
        return new AppopenLoaderBinding((FrameLayout) rootView);
    }
}
