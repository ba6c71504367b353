/*
 * Decides whether to show ad consent forms, a privacy revisit or a remove-ads offer, and reports
 * back to callers through listeners. One shared instance wraps the consent object from UserMessagingPlatform.getConsentInformation and
 * keeps two flags across calls. needsConsentForm lets requestConsent skip the info refresh once
 * consentStatus has returned 3, and consentGathered limits how often runAdConsentFlow reopens the request
 * form. requestConsent refreshes consent info, runs the loadAndShowConsentFormIfRequired step and, when needed, walks
 * runAdConsentFlow's cascade of checks.
 */
package ads

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import app.ads.manager.Settings
import app.util.CrashReporter
import app.util.SharedPrefsHelper
import com.selrivio.inappmarket.data.entity.IAMRemoveAdsSecondaryActionViewCallback
import com.dalnovia.selrivio.SelriVioApplication
import com.dalnovia.selrivio.common.firebase.RemoteConfigHelper
import java.util.Calendar
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import analytics.Analytics

/**
 * The private constructor forces access through getInstance, so all callers share one consent
 * object and one pair of flags.
 */
class ConsentManager private constructor(context:Context) {
    /**
     * Consent levels derived from the stored IAB TCF purpose consents.
     */
    enum class ConsentStatus {
        ALL,
        NONPERSONALIZED,
        LIMITED,
        UNCLEAR,
        NONE
    }
    /**
     * Simple interface for a callback when consent gathering is complete.
     */
    fun interface OnConsentGatheringCompleteListener {
        fun onConsentGatheringComplete(consented: Boolean)
    }

    fun interface OnCompleteListener {
        fun onComplete()
    }
    companion object {
        @Volatile
        private var instance: ConsentManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second read inside synchronized stops two threads from both constructing it. Only
         * the first caller's context is used; contexts passed later are ignored.
         */
        fun getInstance(context: Context): ConsentManager {
            var consentManager: ConsentManager? = instance
            if (consentManager == null) {
                synchronized(this) {
                    consentManager = instance
                    if (consentManager == null) {
                        consentManager = ConsentManager(context)
                        instance = consentManager
                    }
                }
            }
            return consentManager!!
        }
    }
    /**
     * Created once per instance from the constructor's context; every status query below, whether
     * consentStatus, privacyOptionsRequirementStatus or canRequestAds, goes through it.
     */
    private val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)

    /**
     * Set from consentStatus == 3 after the info refresh; once true, later requestConsent calls skip the
     * refresh and go straight to runAdConsentFlow.
     */
    private var needsConsentForm = false

    /**
     * Becomes true after a request form finishes without error, or when the no-form branch in
     * requestConsent sees consentStatus == 3. While it is true, runAdConsentFlow does not reopen the request
     * form.
     */
    private var consentGathered = false
    /**
     * Checks run in order and the first match ends the flow. A recent first open, consentStatus of 1 or 0, a
     * remove-ads purchase, or a stored status of ALL or NONPERSONALIZED each complete without
     * prompting.
     */
    private fun runAdConsentFlow(activity: Activity, rootView: ViewGroup, listener: OnCompleteListener) {
        val firstAppOpenTime =
            SharedPrefsHelper.getFirstAppOpenTime(SelriVioApplication.appContext.applicationContext)
        val now = Calendar.getInstance().timeInMillis
        // True when the first open falls inside the remote cutoff window. E.g. with a cutoff of
        // 86,400,000 ms and a first open two hours ago, the first open is later than now minus
        // that cutoff, so no prompt is shown. A stored first-open time of 0 does not pass unless
        // the cutoff exceeds the current time.
        if (firstAppOpenTime > now - RemoteConfigHelper.consentConfigurationCheckCutOffTime().toLong()) {
            Analytics.logEvent(
                "ConsentAdConfFlow_BCutOffTime",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow_BCutOffTime"
            )
            listener.onComplete()
        } else if (consentInformation.consentStatus == 1 || consentInformation.consentStatus == 0) {
            Analytics.logEvent(
                "ConsentAdConfFlow_NotRequired",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow_NotRequired"
            )
            listener.onComplete()
        } else if (Settings.isRemoveAdsPurchased()) {
            Analytics.logEvent(
                "ConsentAdConfFlow_Purchased",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow_Purchased"
            )
            listener.onComplete()
        } else {
            val status = getConsentStatus(activity)
            if (status == ConsentStatus.ALL || status == ConsentStatus.NONPERSONALIZED) {
                listener.onComplete()
            } else {
                // The request form is offered only while consentGathered is false, and the early
                // return keeps the remove-ads offer from also running in that case.
                if (!consentGathered && RemoteConfigHelper.adConsentOfferRevokeConsent()) {
                    runConsentRequestFlow(activity,"AdmobConsent",listener)
                    return
                }
                if (RemoteConfigHelper.adConsentOfferRemoveAds()) {
                    runRemoveAdsFlow(activity, rootView, listener)
                } else {
                    listener.onComplete()
                }
            }
        }
    }

    /**
     * Logs the source tag, opens the form through showPrivacyOptionsForm, and calls listener once the form callback
     * arrives, whether or not it reports an error.
     */
    private fun runConsentRequestFlow(activity: Activity, source:String,listener: OnCompleteListener) {
        Analytics.logEvent(
            "ConsentRFlow_Called",
            "ConsentRFlow",
            "ConsentRFlow",
            "ConsentRFlow_Called_" + source
        )
        UserMessagingPlatform.showPrivacyOptionsForm(activity, { formError: FormError? ->
            if (formError != null) {
                CrashReporter.recordException(
                    ConsentManager::class.java.simpleName,
                    java.lang.Exception(formError.errorCode.toString() + " " + formError.message)
                )
                Analytics.logEvent(
                    "ConsentRFlow_Error",
                    "ConsentRFlow",
                    "ConsentRFlow_" + source,
                    "ConsentRFlow_Error_" + formError.errorCode
                )
            } else {
                Analytics.logEvent(
                    "ConsentRFlow_Success",
                    "ConsentRFlow",
                    "ConsentRFlow",
                    "ConsentRFlow_Success_" + source
                )
            }
            // Only an error-free result marks consent as gathered, which stops runAdConsentFlow
            // from offering this form again.
            consentGathered = (formError == null)
            // Error code 3 triggers the reset check, which still needs consentStatus == 3, a non-ALL status
            // and the remote flag before anything is cleared.
            if (formError != null && formError.errorCode == 3) {
                resetConsentIfDisabled(activity)
            }
            listener.onComplete()
        })
    }

    /**
     * Reads the TCF purpose string from default preferences, one character per purpose, so index 0
     * is purpose 1. A missing value falls back to all zeros and yields LIMITED. E.g. "1011000000"
     * gives ALL and "1000000000" gives NONPERSONALIZED. Every call also logs the result.
     */
    private fun getConsentStatus(context: Context): ConsentStatus {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = sharedPreferences.getString("IABTCF_PurposeConsents", "0000000000") ?: "0000000000"

        val status = if (purposeConsents[0] == '1') {
            if (purposeConsents[2] == '1' && purposeConsents[3] == '1') {
                ConsentStatus.ALL
            } else {
                ConsentStatus.NONPERSONALIZED
            }
        } else {
            ConsentStatus.LIMITED
        }
        Analytics.logEvent(
            "ConsentAdConf",
            "ConsentAdConf",
            "ConsentAdConf",
            "ConsentAdConf_" + status
        )
        return status
    }

    fun isConsentFlowSkippable(): Boolean {
        // Any one condition suffices: either remote switch being off, or canRequestAds returning true.
        return !RemoteConfigHelper.isConsentConfigEnabled() || !RemoteConfigHelper.isAdmobConsentGatheringEnabled() || consentInformation.canRequestAds()
    }

    fun canRequestAds(): Boolean {
        return consentInformation.canRequestAds()
    }

    fun isConsentRequired(): Boolean {
        // Requires the remote gathering switch to be on and privacyOptionsRequirementStatus to report REQUIRED.
        return RemoteConfigHelper.isAdmobConsentGatheringEnabled() && consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    fun requestConsent(
        activity: Activity,
        rootView: ViewGroup,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        Analytics.logEvent(
            "ConsentGFlow_Called",
            "ConsentGFlow",
            "ConsentGFlow",
            "ConsentGFlow_Called"
        )
        // With gathering disabled remotely no form is shown, but the reset check may still clear
        // stored consent.
        if (!RemoteConfigHelper.isAdmobConsentGatheringEnabled()) {
            Analytics.logEvent(
                "ConsentGFlow_Disabled",
                "ConsentGFlow",
                "ConsentGFlow",
                "ConsentGFlow_Disabled"
            )
            resetConsentIfDisabled(activity)
            onConsentGatheringCompleteListener.onConsentGatheringComplete(
                ConsentResults.resultFor(
                    true
                )
            )
            return
        }
        // A form was already found necessary by an earlier call, so the info refresh and the loadAndShowConsentFormIfRequired
        // step are skipped.
        if (needsConsentForm) {
            runAdConsentFlow(
                activity, rootView
            ) {
                onConsentGatheringCompleteListener.onConsentGatheringComplete(
                    ConsentResults.resultFor(true)
                )
            }
            return
        }
        // Refreshes consent info with parameters built through ConsentRequestParameters.Builder.
        // The first lambda runs on success and the second on failure.
        consentInformation.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            {
                Analytics.logEvent(
                    "ConsentGFlow_reqCIU",
                    "ConsentGFlow",
                    "ConsentGFlow",
                    "ConsentGFlow_reqCIU_Success"
                )
                // Recorded before loadAndShowConsentFormIfRequired runs, so the form callback below branches on the state
                // seen right after the refresh.
                needsConsentForm = consentInformation.consentStatus == 3
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    activity,
                    { formError: FormError? ->
                        if (formError != null) {
                            CrashReporter.recordException(
                                ConsentManager::class.java.simpleName,
                                java.lang.Exception(formError.errorCode.toString() + " " + formError.message)
                            )
                            Analytics.logEvent(
                                "ConsentGFlow_loadNShow",
                                "ConsentGFlow",
                                "ConsentGFlow_loadNShow_Error_" + formError.errorCode,
                                "ConsentGFlow_loadNShow_Error"
                            )
                        } else {
                            Analytics.logEvent(
                                "ConsentGFlow_loadNShow",
                                "ConsentGFlow",
                                "ConsentGFlow",
                                "ConsentGFlow_loadNShow_Success"
                            )
                        }
                        if (needsConsentForm) {
                            runAdConsentFlow(
                                activity, rootView
                            ) {
                                onConsentGatheringCompleteListener.onConsentGatheringComplete(
                                    ConsentResults.resultFor(true)
                                )
                            }
                        } else {
                            // Re-read after the form step because its outcome can change consentStatus.
                            // consentGathered copies the result, so a later runAdConsentFlow skips
                            // the request form and moves on to the remove-ads check.
                            needsConsentForm =
                                consentInformation.consentStatus == 3
                            consentGathered = needsConsentForm
                            onConsentGatheringCompleteListener.onConsentGatheringComplete(
                                ConsentResults.resultFor(true)
                            )
                        }
                    })
            },
            { formError: FormError ->
                Analytics.logEvent(
                    "ConsentGFlow_reqCIU",
                    "ConsentGFlow",
                    "ConsentGFlow_reqCIU_Error_" + formError.errorCode,
                    "ConsentGFlow_reqCIU_Error"
                )
                CrashReporter.recordException(
                    ConsentManager::class.java.simpleName,
                    java.lang.Exception(formError.errorCode.toString() + " " + formError.message)
                )
                if (formError.errorCode == 3) {
                    resetConsentIfDisabled(activity)
                }
                // A failed refresh still completes with resultFor(true), so callers continue
                // either way.
                onConsentGatheringCompleteListener.onConsentGatheringComplete(ConsentResults.resultFor(true))
            })
    }

    /**
     * Reopens the request form on demand; source is appended to the analytics labels to tell the
     * callers apart.
     */
    fun requestPrivacyRevisit(
        activity: Activity,
        source: String,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        Analytics.logEvent(
            "ConsentPRFlow_Called",
            "ConsentPRFlow",
            "ConsentPRFlow",
            "ConsentPRFlow_Called"
        )
        if (!RemoteConfigHelper.isAdmobConsentGatheringEnabled()) {
            Analytics.logEvent(
                "ConsentPRFlow_Disabled",
                "ConsentPRFlow",
                "ConsentPRFlow",
                "ConsentPRFlow_Disabled"
            )
            resetConsentIfDisabled(activity)
            onConsentGatheringCompleteListener.onConsentGatheringComplete(
                ConsentResults.resultFor(
                    true
                )
            )
            return
        }
        // For consentStatus of 1 or 0 no form is shown, and the listener completes at once.
        if (consentInformation.consentStatus == 1 || consentInformation.consentStatus == 0) {
            Analytics.logEvent(
                "ConsentRFlow_NotRequired",
                "ConsentRFlow",
                "ConsentRFlow",
                "ConsentRFlow_NotRequired_" + source
            )
            onConsentGatheringCompleteListener.onConsentGatheringComplete(
                ConsentResults.resultFor(
                    true
                )
            )
        } else {
            runConsentRequestFlow(activity,source) {
                onConsentGatheringCompleteListener.onConsentGatheringComplete(
                    ConsentResults.resultFor(true)
                )
            }
        }
    }

    /**
     * All three conditions must hold before reset() is called. The getConsentStatus call here also
     * logs a ConsentAdConf event as a side effect.
     */
    private fun resetConsentIfDisabled(activity: Activity) {
        if (consentInformation.consentStatus == 3 && getConsentStatus(activity) != ConsentStatus.ALL && RemoteConfigHelper.resetAdmobConsentIfDisabled()) {
            Analytics.logEvent("ConsentGF_Reset","ConsentGF","ConsentGF","ConsentGF_Reset")
            consentInformation.reset()
        }
    }

    /**
     * Completes immediately when the popup is not shown; otherwise completion is left to the
     * popup's callbacks.
     */
    private fun runRemoveAdsFlow(activity: Activity, rootView: ViewGroup, listener: OnCompleteListener) {
        Analytics.logEvent(
            "ConsentRAFlow_Started",
            "ConsentRAFlow",
            "ConsentRAFlow",
            "ConsentRAFlow_Started"
        )
        if (Settings.showRemoveAdsPopupView(activity,
                rootView,
                object : IAMRemoveAdsSecondaryActionViewCallback {
                    // Closing the popup clears and hides rootView before completing, so the
                    // container stops showing the popup.
                    override fun iamClose() {
                        rootView.removeAllViews()
                        rootView.visibility = View.INVISIBLE
                        listener.onComplete()
                    }

                    override fun notPermanentUser() {
                    }

                    override fun iamLoadRewardAd() {
                    }

                    // The secondary action hands over to the request form with source RA, and
                    // completes only after that form finishes.
                    override fun onSecondaryCTAClick() {
                        rootView.removeAllViews()
                        rootView.visibility = View.INVISIBLE
                        runConsentRequestFlow(activity,"RA") {
                            listener.onComplete()
                        }
                    }
                },
                3,
                "AdmobConsent"
            )
        ) {
            // rootView stays visible while the popup is up; only iamClose and onSecondaryCTAClick
            // hide it again.
            rootView.visibility = View.VISIBLE
            return
        }
        listener.onComplete()
    }
}
