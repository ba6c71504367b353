/*
 * Runs Google's User Messaging Platform consent steps before AdMob is initialized, and picks a
 * follow-up from the stored IAB TCF purpose consents. launchConsentGatheringFlow and
 * launchRevokeConsentFlow first check the client callback and remote config. Each then either
 * initializes ads at once, requests a consent info update and shows the form, or goes through
 * checkAndLaunchWithAdConfiguration, which may open the privacy options form or a remove-ads
 * popup. Completion passes back through TaskCompletionListener chains into
 * OnConsentGatheringCompleteListener, carrying the result of SelriVioAdManager.initAdMob(true).
 * isConsentObtained and isRevokeFlowAlreadyTriggered live in a process-wide singleton, so earlier
 * calls change what later calls do.
 */
package com.selrivio.inappmarket.ads

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMRemoveAdsSecondaryActionViewCallback
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.service.remoteconfig.IAMRemoteConfigHelper
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.util.Calendar

/**
 * The constructor is private, so the only way to get an instance is getInstance in the companion.
 */
class AdmobConsentManager private constructor(context: Context) {

    /**
     * Receives the boolean returned by SelriVioAdManager.initAdMob(true) once a consent or revoke
     * flow reaches its end.
     */
    interface OnConsentGatheringCompleteListener {
        fun consentGatheringComplete(initialized: Boolean)
    }

    /**
     * detectAdConfiguration only ever returns ALL, NONPERSONALIZED or LIMITED; UNCLEAR and NONE
     * are not produced anywhere in this class.
     */
    enum class AdConfiguration {
        ALL, // Personalized ads with consent
        NONPERSONALIZED, // Non-personalized ads
        LIMITED, // Limited (contextual) ads
        UNCLEAR,
        NONE
    }

    /**
     * Internal continuation used to chain asynchronous form steps, so the outer listener fires
     * only after the inner UI step has finished.
     */
    interface TaskCompletionListener {
        fun onComplete()
    }

    /**
     * Taken from whichever context reached the first getInstance call; later contexts are ignored.
     */
    private val consentInformation: ConsentInformation
    /**
     * Kept in memory only. Once true, a later launchConsentGatheringFlow in the same process skips
     * the UMP request and goes straight to the ad configuration check.
     */
    private var isConsentObtained = false
    /**
     * Set when consent was newly obtained during gathering, or when the privacy options form
     * closes without error. While true, checkAndLaunchWithAdConfiguration will not offer the
     * revoke form again.
     */
    private var isRevokeFlowAlreadyTriggered = false

    init {
        consentInformation = UserMessagingPlatform.getConsentInformation(context)
    }

    /**
     * Defers to UMP only when consent applies, the can-request flag is on and gathering is
     * enabled. If any of these is off it returns true, so ads are allowed whenever consent
     * handling is switched off.
     */
    val canRequestAds: Boolean
        get() {
            val isAdmobConsentApplicable =
                SelriVioIAMSDK.getInstance()!!.clientCallback.isAdmobConsentApplicable()
            if (isAdmobConsentApplicable && IAMRemoteConfigHelper.checkAdmobCanRequestFlag()
                && IAMRemoteConfigHelper.isAdmobConsentGatheringEnabled()
            ) return consentInformation.canRequestAds()
            return true
        }

    /**
     * All three conditions must hold. Unlike canRequestAds, this does not consult the can-request
     * flag.
     */
    fun isPrivacyOptionsRequired(): Boolean {
        return SelriVioIAMSDK.getInstance()!!.clientCallback.isAdmobConsentApplicable()
               && IAMRemoteConfigHelper.isAdmobConsentGatheringEnabled()
               && consentInformation.privacyOptionsRequirementStatus ==
               ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    /**
     * The guards are checked in order: consent not applicable, then gathering disabled remotely,
     * then consent already obtained in this process. Only when none applies is a fresh consent
     * info update requested.
     */
    fun launchConsentGatheringFlow(
        activity: Activity,
        rootView: ViewGroup,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        IAMGoogleAnalytics.sendCustomEvent(
            "ConsentGFlow_Called",
            "ConsentGFlow",
            "ConsentGFlow",
            "ConsentGFlow_Called"
        )
        // The client reports that consent does not apply, so UMP is never contacted and ads are
        // initialized directly.
        if (!SelriVioIAMSDK.getInstance()!!.clientCallback.isAdmobConsentApplicable()) {
            // Init ads when isAdmobConsentApplicable is false.
            IAMGoogleAnalytics.sendCustomEvent(
                "ConsentGFlow_ForceDisabled",
                "ConsentGFlow",
                "ConsentGFlow",
                "ConsentGFlow_ForceDisabled"
            )
            onConsentGatheringCompleteListener.consentGatheringComplete(
                SelriVioAdManager.initAdMob(
                    true
                )
            )
            return
        } else if (!IAMRemoteConfigHelper.isAdmobConsentGatheringEnabled()) {
            // Reset consent if not required

            IAMGoogleAnalytics.sendCustomEvent(
                "ConsentGFlow_Disabled",
                "ConsentGFlow",
                "ConsentGFlow",
                "ConsentGFlow_Disabled"
            )

            // Stored consent is cleared only in this remotely disabled case, and only under the
            // conditions in resetConsentIfRequired.
            resetConsentIfRequired(activity)

            onConsentGatheringCompleteListener.consentGatheringComplete(
                SelriVioAdManager.initAdMob(
                    true
                )
            )
            return
        } else if (isConsentObtained) {
            // Consent was obtained earlier in this process, so no UMP request is made; only the ad
            // configuration follow-up runs before init.
            checkAndLaunchWithAdConfiguration(activity, rootView,
                object : TaskCompletionListener {
                    override fun onComplete() {
                        onConsentGatheringCompleteListener.consentGatheringComplete(
                            SelriVioAdManager.initAdMob(
                                true
                            )
                        )
                    }
                })
            return
        }

        // Default parameters, with no debug geography or under-age tag set.
        val params = ConsentRequestParameters.Builder().build()

        consentInformation.requestConsentInfoUpdate(activity, params,
            {
                IAMGoogleAnalytics.sendCustomEvent(
                    "ConsentGFlow_reqCIU",
                    "ConsentGFlow",
                    "ConsentGFlow",
                    "ConsentGFlow_reqCIU_Success"
                )
                // The status is recorded before the form step. Its value picks the branch taken
                // after the form: consent that was already OBTAINED leads to the ad configuration
                // check, anything else leads to a re-read.
                isConsentObtained =
                    consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED

                // Load and show the consent form if required.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    if (formError != null) {
                        IAMLoggingHelper.logException(
                            AdmobConsentManager::class.java.simpleName,
                            Exception(formError.errorCode.toString() + " " + formError.message)
                        )

                        IAMGoogleAnalytics.sendCustomEvent(
                            "ConsentGFlow_loadNShow",
                            "ConsentGFlow",
                            "ConsentGFlow_loadNShow_Error_${formError.errorCode}",
                            "ConsentGFlow_loadNShow_Error"
                        )
                    } else {
                        IAMGoogleAnalytics.sendCustomEvent(
                            "ConsentGFlow_loadNShow",
                            "ConsentGFlow",
                            "ConsentGFlow",
                            "ConsentGFlow_loadNShow_Success"
                        )
                    }
                    // Example: the status was REQUIRED, so the flag is false; the user consents in
                    // the form, the status becomes OBTAINED, both flags become true and ads
                    // initialize without the configuration check.
                    if (!isConsentObtained) {
                        isConsentObtained = consentInformation.consentStatus ==
                                ConsentInformation.ConsentStatus.OBTAINED
                        // Marks the revoke step as done when consent was just given, so a later
                        // configuration check in this process does not reopen the privacy options
                        // form.
                        isRevokeFlowAlreadyTriggered = isConsentObtained
                        onConsentGatheringCompleteListener.consentGatheringComplete(
                            SelriVioAdManager.initAdMob(
                                true
                            )
                        )
                    } else {
                        // Consent already existed before this form step, so the configuration
                        // check may offer revoke or remove-ads UI before ads initialize.
                        checkAndLaunchWithAdConfiguration(activity, rootView,
                            object : TaskCompletionListener {
                                override fun onComplete() {
                                    onConsentGatheringCompleteListener.consentGatheringComplete(
                                        SelriVioAdManager.initAdMob(
                                            true
                                        )
                                    )
                                }
                            })
                    }
                }
            },
            { requestConsentError ->
                IAMGoogleAnalytics.sendCustomEvent(
                    "ConsentGFlow_reqCIU",
                    "ConsentGFlow",
                    "ConsentGFlow_reqCIU_Error_${requestConsentError.errorCode}",
                    "ConsentGFlow_reqCIU_Error"
                )
                IAMLoggingHelper.logException(
                    AdmobConsentManager::class.java.simpleName,
                    Exception(requestConsentError.errorCode.toString() + " " + requestConsentError.message)
                )

                // Only error code 3 leads to a reset attempt; every error still ends in ad
                // initialization below.
                if (requestConsentError.errorCode == 3) {
                    // Reset consent if required
                    resetConsentIfRequired(activity)
                }

                // Ads are initialized even when the consent info request fails.
                onConsentGatheringCompleteListener.consentGatheringComplete(
                    SelriVioAdManager.initAdMob(
                        true
                    )
                )
            })
    }

    /**
     * Uses the same two guards as the gathering flow. It then opens the privacy options form only
     * when the status is REQUIRED or OBTAINED, and skips the cut-off, purchase and
     * already-triggered checks.
     */
    fun launchRevokeConsentFlow(
        activity: Activity,
        source: String,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        IAMGoogleAnalytics.sendCustomEvent(
            "ConsentPRFlow_Called",
            "ConsentPRFlow",
            "ConsentPRFlow",
            "ConsentPRFlow_Called"
        )
        if (!SelriVioIAMSDK.getInstance()!!.clientCallback.isAdmobConsentApplicable()) {
            IAMGoogleAnalytics.sendCustomEvent(
                "ConsentPRFlow_ForceDisabled",
                "ConsentPRFlow",
                "ConsentPRFlow",
                "ConsentPRFlow_ForceDisabled"
            )
            onConsentGatheringCompleteListener.consentGatheringComplete(
                SelriVioAdManager.initAdMob(
                    true
                )
            )
        } else if (!IAMRemoteConfigHelper.isAdmobConsentGatheringEnabled()) {
            IAMGoogleAnalytics.sendCustomEvent(
                "ConsentPRFlow_Disabled",
                "ConsentPRFlow",
                "ConsentPRFlow",
                "ConsentPRFlow_Disabled"
            )

            resetConsentIfRequired(activity)

            onConsentGatheringCompleteListener.consentGatheringComplete(
                SelriVioAdManager.initAdMob(
                    true
                )
            )
        } else if (consentInformation.consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED
            && consentInformation.consentStatus != ConsentInformation.ConsentStatus.UNKNOWN
        ) {
            // source is only appended to analytics labels inside checkAndRevokeConsentFlow.
            checkAndRevokeConsentFlow(activity, source, object : TaskCompletionListener {
                override fun onComplete() {
                    onConsentGatheringCompleteListener.consentGatheringComplete(
                        SelriVioAdManager.initAdMob(
                            true
                        )
                    )
                }
            })
        } else {
            // Reached for NOT_REQUIRED or UNKNOWN status; no form is shown and ads are
            // initialized.
            IAMGoogleAnalytics.sendCustomEvent(
                "ConsentRFlow_NotRequired",
                "ConsentRFlow",
                "ConsentRFlow",
                "ConsentRFlow_NotRequired_$source"
            )
            onConsentGatheringCompleteListener.consentGatheringComplete(
                SelriVioAdManager.initAdMob(
                    true
                )
            )
        }
    }

    /**
     * Returns early at four checks, in order: app too new, consent not required or unknown,
     * remove-ads purchased, and personalized or non-personalized consent. Only limited-consent
     * users see the revoke form or the remove-ads popup.
     */
    private fun checkAndLaunchWithAdConfiguration(
        activity: Activity,
        rootView: ViewGroup,
        taskCompletionListener: TaskCompletionListener
    ) {
        // Launch Flow, check consent configuration if available or not.
        // If not then do not launch the flow and fail safe.
        val firstAppOpenTime =
            SelriVioIAMSDK.getInstance()!!.clientCallback.firstAppOpenTime()
        // Both sides are in milliseconds. Example: with now = 1,000,000 and a cut-off of 300,000,
        // the threshold is 700,000; a first open at 800,000 is newer, so the flow completes
        // without UI.
        if (firstAppOpenTime > (Calendar.getInstance()
                .timeInMillis - IAMRemoteConfigHelper.consentConfigurationCheckCutOffTime())
        ) {
            // Its less than cut off time.
            IAMGoogleAnalytics.sendCustomEvent(
                "ConsentAdConfFlow_BCutOffTime",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow_BCutOffTime"
            )
            taskCompletionListener.onComplete()
            return
        }

        // NOT_REQUIRED or UNKNOWN means there is no consent decision to act on.
        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED
            || consentInformation.consentStatus == ConsentInformation.ConsentStatus.UNKNOWN
        ) {
            IAMGoogleAnalytics.sendCustomEvent(
                "ConsentAdConfFlow_NotRequired",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow_NotRequired"
            )
            // Not required.
            taskCompletionListener.onComplete()
            return
        }

        // Checked after the status checks, so a purchase suppresses both the revoke and the
        // remove-ads UI.
        if (SelriVioIAMSDK.getInstance()!!
                .isRemoveAdsPurchased()
        ) {
            IAMGoogleAnalytics.sendCustomEvent(
                "ConsentAdConfFlow_Purchased",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow_Purchased"
            )
            // Remove ads purchased, no need to launch any UI of Revoke Consent
            taskCompletionListener.onComplete()
            return
        }

        // Each call also sends a ConsentAdConf analytics event.
        when (detectAdConfiguration(activity)) {
            AdConfiguration.ALL,
            AdConfiguration.NONPERSONALIZED -> {
                // Since we are showing personalised/non-personalised ads and consent is being already taken,
                // We are not showing Remove Ads UI and Revoke Consent Flow.

                taskCompletionListener.onComplete()
            }
            else -> {
                // Revoke is offered first. After one error-free showing the flag blocks it, and
                // the remote remove-ads switch decides the fallback.
                if (!isRevokeFlowAlreadyTriggered && IAMRemoteConfigHelper.adConsentOfferRevokeConsent()) {
                    checkAndRevokeConsentFlow(activity, "AdmobConsent", object : TaskCompletionListener {
                        override fun onComplete() {
                            taskCompletionListener.onComplete()
                        }
                    })
                } else if (IAMRemoteConfigHelper.adConsentOfferRemoveAds()) {
                    // Launch Remove Ads UI
                    launchRemoveAdsFlow(activity, rootView, taskCompletionListener)
                } else {
                    taskCompletionListener.onComplete()
                }
            }
        }
    }

    /**
     * rootView hosts the popup and is made VISIBLE only if the popup was shown. Completion is then
     * deferred to the popup callbacks.
     */
    private fun launchRemoveAdsFlow(
        activity: Activity,
        rootView: ViewGroup,
        taskCompletionListener: TaskCompletionListener
    ) {
        IAMGoogleAnalytics.sendCustomEvent(
            "ConsentRAFlow_Started",
            "ConsentRAFlow",
            "ConsentRAFlow",
            "ConsentRAFlow_Started"
        )
        // Launch Remove Ads UI
        val showRemoveAdsPopupView = SelriVioIAMSDK.getInstance()!!.showRemoveAdsPopupView(
            activity,
            rootView, object : IAMRemoveAdsSecondaryActionViewCallback {
                // Neither this nor notPermanentUser moves the flow on; only onSecondaryCTAClick
                // and iamClose call the completion listener.
                override fun iamLoadRewardAd() {
                    // No Current use for this
                }

                override fun notPermanentUser() {
                    // No Current use for this
                }

                // The host is cleared and hidden before the privacy options form opens, with "RA"
                // as the analytics source.
                override fun onSecondaryCTAClick() {
                    // Remove ads view remove all views
                    rootView.removeAllViews()
                    rootView.visibility = View.INVISIBLE
                    // Launch Revoke Consent form
                    checkAndRevokeConsentFlow(activity, "RA", object : TaskCompletionListener {
                        override fun onComplete() {
                            taskCompletionListener.onComplete()
                        }
                    })
                }

                override fun iamClose() {
                    // Remove ads view remove all views
                    rootView.removeAllViews()
                    rootView.visibility = View.INVISIBLE
                    taskCompletionListener.onComplete()
                }
            },
            3,
            "AdmobConsent"
        )
        // If the popup could not be shown, completion runs at once so the caller is not left
        // waiting.
        if (showRemoveAdsPopupView) {
            rootView.visibility = View.VISIBLE
        } else {
            taskCompletionListener.onComplete()
        }
    }

    /**
     * The form callback calls the completion listener whether or not the form reported an error.
     */
    private fun checkAndRevokeConsentFlow(
        activity: Activity,
        source: String,
        taskCompletionListener: TaskCompletionListener
    ) {
        IAMGoogleAnalytics.sendCustomEvent(
            "ConsentRFlow_Called",
            "ConsentRFlow",
            "ConsentRFlow",
            "ConsentRFlow_Called_$source"
        )

        UserMessagingPlatform.showPrivacyOptionsForm(
            activity
        ) { formError ->
            if (formError != null) {
                IAMLoggingHelper.logException(
                    AdmobConsentManager::class.java.simpleName,
                    Exception(formError.errorCode.toString() + " " + formError.message)
                )
                IAMGoogleAnalytics.sendCustomEvent(
                    "ConsentRFlow_Error",
                    "ConsentRFlow",
                    "ConsentRFlow_$source",
                    "ConsentRFlow_Error_${formError.errorCode}"
                )
            } else {

                IAMGoogleAnalytics.sendCustomEvent(
                    "ConsentRFlow_Success",
                    "ConsentRFlow",
                    "ConsentRFlow",
                    "ConsentRFlow_Success_$source"
                )
            }
            // Reflects only the latest form outcome: an error clears the flag, so revoke can be
            // offered again on a later configuration check.
            isRevokeFlowAlreadyTriggered = formError == null

            // With no error, formError?.errorCode is null, so a reset happens only for error code
            // 3.
            if (formError?.errorCode == 3) {
                // Reset consent if required
                resetConsentIfRequired(activity)
            }

            taskCompletionListener.onComplete()
        }
    }

    /**
     * Because of short-circuiting, detectAdConfiguration, and its analytics event, runs only when
     * the status is OBTAINED. reset() clears the stored UMP state, so the next gathering flow
     * starts from scratch.
     */
    private fun resetConsentIfRequired(activity: Activity) {
        // Reset consent if required
        // Only applied if consent is obtained AND ad configuration is not ALL
        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED
            && detectAdConfiguration(activity) != AdConfiguration.ALL
            && IAMRemoteConfigHelper.resetAdmobConsentIfDisabled()
        ) {
            IAMGoogleAnalytics.sendCustomEvent(
                "ConsentGF_Reset",
                "ConsentGF",
                "ConsentGF",
                "ConsentGF_Reset"
            )
            consentInformation.reset()
        }
    }

    /**
     * Reads the IAB TCF purpose-consent string, one '0' or '1' character per purpose, so index i
     * is purpose i+1. Examples: "1111000000" gives ALL, "1000000000" gives NONPERSONALIZED, and a
     * missing preference falls back to all zeros and gives LIMITED.
     */
    private fun detectAdConfiguration(context: Context): AdConfiguration {
        // Detect current ad configuration from the stored IAB TCF purpose consents

        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val PURPOSE_CONSENT_PREF = "IABTCF_PurposeConsents"
        val purposeConsents = sharedPreferences.getString(
            PURPOSE_CONSENT_PREF,
            "0000000000"
        ) ?: "0000000000"

        val CONSENT_OFFSET = 0
        val PERSONALIZED_OFFSET = 2
        val GEO_OFFSET = 3

        // getOrNull keeps short strings from throwing; "1" alone has no index 2, so it gives
        // NONPERSONALIZED.
        return if (purposeConsents.getOrNull(CONSENT_OFFSET) == '1'
            && purposeConsents.getOrNull(PERSONALIZED_OFFSET) == '1'
            && purposeConsents.getOrNull(GEO_OFFSET) == '1'
        ) {
            // Personalised ads with consent

            IAMGoogleAnalytics.sendCustomEvent(
                "ConsentAdConf",
                "ConsentAdConf",
                "ConsentAdConf",
                "ConsentAdConf_${AdConfiguration.ALL}"
            )


            AdConfiguration.ALL
        } else if (purposeConsents.getOrNull(CONSENT_OFFSET) == '1') {
            // Non-personalised ads

            IAMGoogleAnalytics.sendCustomEvent(
                "ConsentAdConf",
                "ConsentAdConf",
                "ConsentAdConf",
                "ConsentAdConf_${AdConfiguration.NONPERSONALIZED}"
            )


            AdConfiguration.NONPERSONALIZED
        } else {
            // Limited ads

            IAMGoogleAnalytics.sendCustomEvent(
                "ConsentAdConf",
                "ConsentAdConf",
                "ConsentAdConf",
                "ConsentAdConf_${AdConfiguration.LIMITED}"
            )


            AdConfiguration.LIMITED
        }
    }

    companion object {
        /**
         * Volatile together with the synchronized re-check means concurrent first calls construct
         * only one instance.
         */
        @Volatile
        private var instance: AdmobConsentManager? = null
        fun getInstance(context: Context): AdmobConsentManager {
            return instance ?: synchronized(this) {
                instance ?: AdmobConsentManager(context).also { instance = it }
            }
        }
    }
}
