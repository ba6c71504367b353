/*
 * Reads feature flags, limits and ad-source orderings from Firebase Remote Config. Numeric values
 * that are zero or negative fall back to the defaults held by IAMRemoteConfigKeys. Boolean and
 * string values come back exactly as Firebase returns them. appendRemoteConfigValues merges those
 * same defaults into a caller's map.
 */
package com.selrivio.inappmarket.service.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selrivio.inappmarket.ads.AdSource
import com.selrivio.inappmarket.ads.AdType

internal object IAMRemoteConfigHelper {

    // Copies the given defaults and adds this module's remote config defaults
    fun appendRemoteConfigValues(defaultValues: Map<String, Any>): Map<String, Any> {
        val remoteConfigValues = HashMap(defaultValues)
        // putAll runs after the copy, so on a key clash this module's default replaces the
        // caller's value.
        remoteConfigValues.putAll(IAMRemoteConfigKeys.remoteConfigValues)

        return remoteConfigValues
    }

    fun maxClaimCountDailyRewards(): Long {
        // For example, if the remote value is 0, the fallback gives the default Int 2, which is
        // then widened to 2L.
        return getIntValue(IAMRemoteConfigKeys.MAX_COUNT_DAILY_REWARD_CLAIM).toLong()
    }

    fun maxGemsCountDailyRewards(): Long {
        return getIntValue(IAMRemoteConfigKeys.MAX_GEMS_COUNT_FOR_DAILY_REWARD).toLong()
    }

    fun checkAdmobCanRequestFlag() = getBooleanValue(IAMRemoteConfigKeys.ADMOB_CHECK_CAN_REQUEST_ADS)

    fun isAdmobConsentGatheringEnabled() = getBooleanValue(IAMRemoteConfigKeys.ADMOB_CONSENT_GATHERING_ENABLED)

    fun consentConfigurationCheckCutOffTime() = getLongValue(IAMRemoteConfigKeys.CONSENT_CONFIGURATION_CHECK_CUTOFF_TIME)

    fun adConsentOfferRevokeConsent() = getBooleanValue(IAMRemoteConfigKeys.AD_CONSENT_OFFER_REVOKE_CONSENT)

    fun adConsentOfferRemoveAds() = getBooleanValue(IAMRemoteConfigKeys.AD_CONSENT_OFFER_REMOVE_ADS)

    fun resetAdmobConsentIfDisabled() = getBooleanValue(IAMRemoteConfigKeys.RESET_ADMOB_CONSENT_IF_DISABLED)

    fun canShowAppOpenAd() = getBooleanValue(IAMRemoteConfigKeys.CAN_SHOW_APP_OPEN_AD)

    fun canRequestAdsFromIronSource() = getBooleanValue(IAMRemoteConfigKeys.CAN_REQUEST_ADS_FROM_IRON_SOURCE)

    fun canShowAdaptiveBannerAd() = getBooleanValue(IAMRemoteConfigKeys.CAN_SHOW_ADAPTIVE_BANNER_AD)

    fun canShowAdOnGameStart() = getBooleanValue(IAMRemoteConfigKeys.CAN_SHOW_AD_ON_GAME_START)

    fun startGameAdCutoffCount() = getLongValue(IAMRemoteConfigKeys.START_GAME_AD_CUTOFF_COUNT)

    // The ad sources to try for an ad type, in order; unknown ids are skipped
    fun adSourceOrdering(adType: AdType): MutableList<AdSource> =
        getStringValue(IAMRemoteConfigKeys.AD_SOURCE_ORDERING_PREFIX + adType.name.lowercase())
            .split(",")
            .mapNotNull { it.trim().toIntOrNull()?.let { id -> AdSource.valueOf(id) } }
            .toMutableList()

    fun getBooleanValue(key: String): Boolean {
        return FirebaseRemoteConfig.getInstance().getValue(key).asBoolean()
    }

    fun getStringValue(key: String): String {
        return FirebaseRemoteConfig.getInstance().getValue(key).asString()
    }

    private fun getLongValue(key: String): Long {
        val value = FirebaseRemoteConfig.getInstance().getValue(key).asLong()
        // For example, a remote cutoff of 0 becomes the default 86,400,000. This fallback only
        // works for keys whose stored default is a Long.
        return if (value > 0) value else IAMRemoteConfigKeys.getLongDefaultValue(key)
    }

    private fun getIntValue(key: String): Int {
        // The fallback cast to Int only works for keys whose stored default is an Int, as the
        // daily-reward limits are.
        val value = FirebaseRemoteConfig.getInstance().getValue(key).asLong().toInt()
        return if (value > 0) value else IAMRemoteConfigKeys.getIntegerDefaultValue(key)
    }
}
