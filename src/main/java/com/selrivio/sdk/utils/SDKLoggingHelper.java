package com.selrivio.sdk.utils;

import android.util.Log;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.ClientCallback;

public class SDKLoggingHelper {

    /**
     * Hands the exception to the game's crash reporting.
     */
    public static void logException(String tag, Exception e) {
        ClientCallback callback = SelriVioSDK.getInstance().getClientCallback();
        if (callback != null && e != null) {
            callback.logException(tag, e);
        }
    }

    public static void log(String tag, String message) {
        ClientCallback callback = SelriVioSDK.getInstance().getClientCallback();
        if (callback != null && callback.debugMode()) {
            Log.d(tag, message);
        }
    }
}
