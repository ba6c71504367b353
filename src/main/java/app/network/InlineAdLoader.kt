/*
 * Shows an in-layout prompt to turn the network on when the device is offline and remove-ads was
 * not purchased. checkAndShowPopup counts games in preferences and offers the prompt only every N
 * games, with N chosen by monetization score. showPopup inflates the prompt into rootView and
 * remembers the listener. Enable registers a connectivity receiver, and cancel dismisses at once.
 * When a broadcast reports a connection, dismissPopup notifies the listener, shows an interstitial
 * and unregisters the receiver.
 */
package app.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalnovia.selrivio.view.activities.BaseGameActivity
import ads.AdManager
import app.ads.manager.Settings
import analytics.Analytics
import app.res.DrawableIds
import app.res.LayoutIds
import app.storage.UserDataPrefs
import app.util.ArgsCallback
import app.util.CrashReporter
import app.util.ImageCache
import com.dalnovia.selrivio.common.firebase.RemoteConfigHelper

class InlineAdLoader {
    /**
     * Non-null only while a prompt is up; dismissPopup clears it, so the listener's onDismiss runs
     * once per prompt.
     */
    private var popup: InlineAdListener? = null
    /**
     * Set only while waiting for connectivity after the enable button, and always cleared by
     * dismissPopup.
     */
    private var connectivityReceiver: ConnectivityReceiver? = null

    fun showPopup(context: Context, rootView: ViewGroup, listener: InlineAdListener,
                  source: String): Boolean {
        // Returns false and leaves rootView untouched when online or when ads are removed.
        if (!ImageCache.isNetworkConnected(context) && !Settings.isRemoveAdsPurchased()) {
            this.popup = listener
            // Clears rootView first so repeated calls never stack prompts.
            rootView.removeAllViews()
            rootView.visibility = View.VISIBLE
            val view = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
            view as LayoutInflater
            val popupView: View = view.inflate(LayoutIds.networkPopup, rootView, false)
            popupView.findViewById<View>(DrawableIds.networkPopupView)
            val closeButton = popupView.findViewById<TextView>(DrawableIds.cancelNetworkButton)
            val text = popupView.findViewById<TextView>(DrawableIds.enableNetworkButton)
            text.setOnClickListener {
                onEnableNetworkClick(context, it)
            }
            closeButton.setOnClickListener {
                onCancelNetworkClick(context, it)
            }
            rootView.addView(popupView)
            Analytics.logEvent("NetworkPopupShown",
                "NetworkPopup", "NetworkPopupShown", "NetworkPopupShown$source")
            return true
        } else {
            return false
        }
    }

    private fun onEnableNetworkClick(mContext: Context, view: View) {
        Analytics.logEvent("EnableNetworkClicked", "NetworkPopup",
            "EnableNetworkClicked", "EnableNetworkClicked")
        // The receiver is registered before enableNetwork is called so that a connection change
        // that follows is caught.
        registerConnectivityReceiver(mContext)
        BaseGameActivity.enableNetwork(mContext)
    }

    private fun onCancelNetworkClick(mContext: Context, view: View) {
        Analytics.logEvent("cancelNetworkClicked", "NetworkPopup",
            "cancelNetworkClicked", "cancelNetworkClicked")
        dismissPopup(mContext, false)
    }

    fun checkAndShowPopup(context: Context, rootView: ViewGroup, listener: InlineAdListener,
                          source: String) {
        if (ImageCache.isNetworkConnected(context) || Settings.isRemoveAdsPurchased()) {
            listener.onDismiss()
            return
        }
        // Counts games since the last prompt attempt; kept in preferences, so the count survives
        // restarts.
        var countWithoutNoInternetAd = UserDataPrefs.getIntWithDefault(context,
            "pref_game_count_without_no_network_ad", 0)
        val monetizationScore = Settings.getMonetizationScore(context)
        // Picks a tier: score at or below the low threshold takes the low-score count, at or below
        // the mid threshold the mid-score count, else the high-score count; with thresholds 10 and
        // 50, a score of 30 takes the mid count.
        val noInternetNumber = if (monetizationScore <= RemoteConfigHelper.noNetworkAdLowScoreThreshold()) {
            RemoteConfigHelper.noNetworkAdLowScoreGameCount()
        } else if (monetizationScore <= RemoteConfigHelper.noNetworkAdMidScoreThreshold()) {
            RemoteConfigHelper.noNetworkAdMidScoreGameCount()
        } else {
            RemoteConfigHelper.noNetworkAdHighScoreGameCount()
        }
        // With a gap of 3, a stored count of 3 resets to 0 and tries the prompt, while a count of
        // 2 is saved as 3 and the listener is dismissed; the reset happens whether or not
        // showPopup then shows anything.
        if (countWithoutNoInternetAd >= noInternetNumber) {
            UserDataPrefs.putInt(context, "pref_game_count_without_no_network_ad", 0)
            showPopup(context, rootView, listener, source)
        } else {
            countWithoutNoInternetAd = countWithoutNoInternetAd + 1
            UserDataPrefs.putInt(context, "pref_game_count_without_no_network_ad",
                countWithoutNoInternetAd)
            listener.onDismiss()
        }
    }

    private fun dismissPopup(mContext: Context, isLivePopup: Boolean) {
        // Copies the field into a local so the null check and the calls see the same listener.
        val popup = this.popup
        if (popup != null) {
            popup.onDismiss()
            this.popup = null
            // Only the connection path shows an interstitial; cancel passes false.
            if (isLivePopup) {
                Analytics.logEvent("NetworkPopupConnected",
                    "NetworkPopup", "NetworkPopupConnected", "NetworkPopupConnected")
                val adManager = AdManager.getManager()
                if (adManager != null) {
                    adManager.showInterstitialDefault(mContext)
                }
            }
        }
        // unregisterReceiver throws for a receiver that is not registered; the exception is
        // recorded instead of crashing.
        try {
            val receiver = connectivityReceiver
            if (receiver != null) {
                mContext.unregisterReceiver(receiver)
            }
        } catch (ex: Exception) {
            CrashReporter.recordException(InlineAdLoader::class.java.simpleName, ex)
        }
        connectivityReceiver = null
    }

    private fun registerConnectivityReceiver(mContext: Context) {
        if (connectivityReceiver != null) return
        // The callback ignores its arguments and always dismisses as a live connection.
        connectivityReceiver = ConnectivityReceiver(object : ArgsCallback {
            override fun call(vararg params: Any) {
                dismissPopup(mContext, true)
            }
        })
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        mContext.registerReceiver(connectivityReceiver, intentFilter)
    }

    class ConnectivityReceiver(private val callback : ArgsCallback) : BroadcastReceiver() {
        /**
         * Broadcasts also arrive when connectivity is lost; only a connected state fires the
         * callback, so a disconnect leaves the prompt up.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            context?.let {
                if (ImageCache.isNetworkConnected(it)) {
                    callback.call()
                }
            }
        }
    }
}
