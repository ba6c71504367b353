/*
 * Sends analytics events and user properties to Firebase Analytics and never lets an analytics
 * failure reach the caller. The private instance getter fetches the FirebaseAnalytics client once,
 * on first use, from the SDK's appContext and keeps it for later calls. Every public method is
 * synchronized on this object, the same monitor the getter locks, so only one call runs at a time.
 * Each method reads instance inside its try block, so a missing SDK instance or a Firebase error
 * is logged instead of thrown.
 */
package com.selrivio.inappmarket.service.analytics

import android.os.Bundle
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.google.firebase.analytics.FirebaseAnalytics

internal object IAMGoogleAnalytics {

    /**
     * Stays null until the first event or property call; after that it keeps the client for the
     * life of the process.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    private val instance: FirebaseAnalytics
        get() {
            if (mFirebaseAnalytics == null) {
                synchronized(this) {
                    // The !! throws if the SDK has not been set up yet, and that exception goes to
                    // the calling method's catch block.
                    SelriVioIAMSDK.getInstance()!!.run {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(appContext)
                    }
                }
            }
            return mFirebaseAnalytics!!
        }

    @Synchronized
    fun sendEvent(eventCategory: String, eventAction: String, eventLabel: String) {
        try {
            val params = Bundle()
            params.putString("Category", eventCategory)
            params.putString("Action", eventAction)
            params.putString("Label", eventLabel)
            // This uses the standard select_content event, so these three custom keys are attached
            // to that event.
            instance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
        } catch (e: Exception) {
            // avoid crash caused by sending event to Analytics
            IAMLoggingHelper.logException(IAMGoogleAnalytics::class.java.simpleName, e)
        }

    }

    @Synchronized
    fun sendCustomEvent(eventLabel: String, bundle: Bundle) {
        try {
            instance.logEvent(eventLabel, bundle)
        } catch (e: Exception) {
            // avoid crash caused by sending event to Analytics
            IAMLoggingHelper.logException(IAMGoogleAnalytics::class.java.simpleName, e)
        }

    }

    @Synchronized
    fun sendCustomEvent(eventName: String, eventCategory: String, eventAction: String, eventLabel: String) {
        try {
            val params = Bundle()
            params.putString("Category", eventCategory)
            params.putString("Action", eventAction)
            params.putString("Label", eventLabel)
            // Same three keys as sendEvent, but under a caller-chosen event name.
            instance.logEvent(eventName, params)
        } catch (e: Exception) {
            // avoid crash caused by sending event to Analytics
            IAMLoggingHelper.logException(IAMGoogleAnalytics::class.java.simpleName, e)
        }
    }

    @Synchronized
    fun sendTracker(eventLabel: String) {
        try {
            val params = Bundle()
            // The label goes under both the standard item_name key and a custom key, so either can
            // be used to find it.
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, eventLabel)
            params.putString("EVENT_LABEL", eventLabel)
            instance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
        } catch (e: Exception) {
            // avoid crash caused by sending event to Analytics
            IAMLoggingHelper.logException(IAMGoogleAnalytics::class.java.simpleName, e)
        }

    }

    @Synchronized
    fun setGemsQuantityProperties(quantity: Long) {
        try {
            // The count is stored as its decimal text, so 150 becomes "150".
            instance.setUserProperty("GEMS", quantity.toString())
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMGoogleAnalytics::class.java.simpleName, e)
        }

    }

    @Synchronized
    fun setRemoveAdsProperty(bool: Boolean) {
        try {
            // Stored as the text "true" or "false".
            instance.setUserProperty("REMOVE_ADS_PRODUCT", bool.toString())
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMGoogleAnalytics::class.java.simpleName, e)
        }

    }
}
