/*
 * Routes SDK logging: plain messages go to Logcat at error level, and exceptions go to the client
 * callback when an SDK instance and callback exist.
 */
package com.selrivio.inappmarket.utils

import android.util.Log
import com.selrivio.inappmarket.SelriVioIAMSDK

object IAMLoggingHelper {

    fun log(tag: String?, message: String?) {
        Log.e(tag, message!!)
    }

    fun logException(tag: String?, e: Exception?) {
        SelriVioIAMSDK.instance?.clientCallback?.logException(tag, e)
    }

    fun logException(tag: String?, logMessage: String?) {
        // The message is wrapped in a new Exception so the same callback receives it.
        SelriVioIAMSDK.instance?.clientCallback?.logException(tag, Exception(logMessage))
    }
}
