package com.dalnovia.selrivio.view.activities;

import android.app.Activity;
import android.view.ViewGroup;

/** Screen set-up shared by the Bluetooth screens: their bottom container holds the banner ad. */
final class UiHelper {

    private UiHelper() {
    }

    static void initContainer(Activity activity, ViewGroup container) {
        if (activity instanceof BaseGameActivity && container != null) {
            ((BaseGameActivity) activity).sessionTracker.showBanner(activity, container);
        }
    }
}
