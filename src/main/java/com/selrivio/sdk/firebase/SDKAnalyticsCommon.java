package com.selrivio.sdk.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SDKAnalyticsCommon {

    public static void sendCustomEvent(Context context, String event, String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    public static void sendEvent(Context context, String event, String category, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
