/*
 * Holds the Remote Config key names and one default value for each key, filled once when the
 * object is first used. The boxed type of each default matters, because the typed getters cast it
 * directly. Counts are stored as Int, the cutoff time and the start-game count as Long, flags as
 * Boolean and ad-source orderings as String. IAMRemoteConfigHelper copies the whole map for
 * merging and uses the typed getters as fallbacks.
 */
package com.selrivio.inappmarket.service.remoteconfig

import com.selrivio.inappmarket.ads.AdType

internal object IAMRemoteConfigKeys {

    private val defaultValues: HashMap<String, Any> = HashMap()

    const val MAX_GEMS_COUNT_FOR_DAILY_REWARD = "max_gems_count_daily_reward"
    const val MAX_COUNT_DAILY_REWARD_CLAIM = "max_count_daily_reward_claim"
    const val ADMOB_CHECK_CAN_REQUEST_ADS = "iam_admob_check_can_request_ads"
    const val ADMOB_CONSENT_GATHERING_ENABLED = "iam_admob_consent_gathering_enabled"
    const val CONSENT_CONFIGURATION_CHECK_CUTOFF_TIME = "iam_consent_configuration_check_cutoff_time"
    const val AD_CONSENT_OFFER_REVOKE_CONSENT = "iam_ad_consent_offer_revoke_consent"
    const val AD_CONSENT_OFFER_REMOVE_ADS = "iam_ad_consent_offer_remove_ads"
    const val RESET_ADMOB_CONSENT_IF_DISABLED = "iam_reset_admob_consent_if_disabled"
    const val CAN_SHOW_APP_OPEN_AD = "iam_can_show_app_open_ad"
    const val CAN_REQUEST_ADS_FROM_IRON_SOURCE = "iam_can_request_ads_from_iron_source"
    const val CAN_SHOW_ADAPTIVE_BANNER_AD = "iam_can_show_adaptive_banner_ad"
    const val CAN_SHOW_AD_ON_GAME_START = "iam_can_show_ad_on_game_start"
    const val START_GAME_AD_CUTOFF_COUNT = "iam_start_game_ad_cutoff_count"
    // followed by the ad type in lower case; the value lists AdSource ids, comma-separated
    const val AD_SOURCE_ORDERING_PREFIX = "iam_ad_source_ordering_"

    init {
        defaultValues[MAX_GEMS_COUNT_FOR_DAILY_REWARD] = 20
        defaultValues[MAX_COUNT_DAILY_REWARD_CLAIM] = 2
        defaultValues[ADMOB_CHECK_CAN_REQUEST_ADS] = true
        defaultValues[ADMOB_CONSENT_GATHERING_ENABLED] = true
        // This is 86,400,000 milliseconds. The L suffix makes the boxed value a Long, which
        // getLongDefaultValue needs for its cast to succeed.
        defaultValues[CONSENT_CONFIGURATION_CHECK_CUTOFF_TIME] = 24 * 60 * 60 * 1000L
        defaultValues[AD_CONSENT_OFFER_REVOKE_CONSENT] = true
        defaultValues[AD_CONSENT_OFFER_REMOVE_ADS] = false
        defaultValues[RESET_ADMOB_CONSENT_IF_DISABLED] = false
        defaultValues[CAN_SHOW_APP_OPEN_AD] = true
        defaultValues[CAN_REQUEST_ADS_FROM_IRON_SOURCE] = false
        defaultValues[CAN_SHOW_ADAPTIVE_BANNER_AD] = true
        defaultValues[CAN_SHOW_AD_ON_GAME_START] = false
        // This is a Long for the same reason, since it is read through getLongValue.
        defaultValues[START_GAME_AD_CUTOFF_COUNT] = 3L
        for (adType in AdType.values()) {
            // Every ad type gets the same default order: source id 1 first, then 2.
            defaultValues[AD_SOURCE_ORDERING_PREFIX + adType.name.lowercase()] = "1,2"
        }
    }

    /**
     * Returns null for a key that has no default, and the typed casts below then throw.
     */
    private fun getDefaultValue(key: String) = defaultValues[key]

    fun getBooleanDefaultValue(key: String) = getDefaultValue(key) as Boolean

    fun getLongDefaultValue(key: String) = getDefaultValue(key) as Long

    fun getIntegerDefaultValue(key: String) = getDefaultValue(key) as Int

    val remoteConfigValues: Map<String, Any>
        get() = defaultValues
}
