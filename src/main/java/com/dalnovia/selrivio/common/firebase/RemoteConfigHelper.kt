/*
 * The game's Remote Config: initialize sets the defaults below and fetches; every getter reads the
 * current value of its key, which is the default until a fetch brings another.
 */
package com.dalnovia.selrivio.common.firebase

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selrivio.inappmarket.ads.AdType

object RemoteConfigHelper {

    private val defaults: Map<String, Any> = mapOf(
        "level_sync_time" to 24 * 60 * 60 * 1000L,
        "draw_move_count_flying_new" to 20L,
        "draw_move_count_normal_new" to 50L,
        "rate_popup_levels" to 5L,
        "rate_popup_online_points" to 500L,
        "draw_button_delay" to 60 * 1000L,
        "is_rematch_enabled" to true,
        "low_gems_threshold" to 10L,
        "monetization_score_increment" to 10L,
        "monetization_score_decrement" to 10L,
        "default_monetization_score" to 50L,
        "no_network_ad_low_score_threshold" to 10L,
        "no_network_ad_mid_score_threshold" to 50L,
        "no_network_ad_low_score_game_count" to 1L,
        "no_network_ad_mid_score_game_count" to 3L,
        "no_network_ad_high_score_game_count" to 5L,
        "banner_size_flag" to true,
        "can_show_adaptive_banner_ad" to true,
        "max_retry_count_banner" to 2L,
        "max_retry_count_interstitial" to 2L,
        "max_retry_count_reward" to 2L,
        "max_retry_count_app_open" to 2L,
        "can_show_ad_on_game_start" to true,
        "game_start_ad_interval" to 3L,
        "is_app_open_ad_enabled" to true,
        "should_notify_expired_app_open_ad" to false,
        "consent_configuration_check_cut_off_time" to 24 * 60 * 60 * 1000L,
        "ad_consent_offer_revoke_consent" to true,
        "ad_consent_offer_remove_ads" to true,
        "is_consent_config_enabled" to true,
        "is_admob_consent_gathering_enabled" to true,
        "reset_admob_consent_if_disabled" to false,
    )

    @JvmStatic
    fun initialize() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setDefaultsAsync(defaults)
        remoteConfig.fetchAndActivate()
    }

    @JvmStatic
    fun getLong(key: String): Long = FirebaseRemoteConfig.getInstance().getValue(key).asLong()

    @JvmStatic
    fun getNumber(key: String): Long = getLong(key)

    private fun getBoolean(key: String): Boolean = FirebaseRemoteConfig.getInstance().getValue(key).asBoolean()

    @JvmStatic
    fun getDrawButtonDelay(): Long = getLong("draw_button_delay")

    @JvmStatic
    fun isRematchEnabled(): Boolean = getBoolean("is_rematch_enabled")

    fun getLowGemsThreshold(): Long = getLong("low_gems_threshold")

    fun getMonetizationScoreIncrement(): Int = getLong("monetization_score_increment").toInt()

    fun getMonetizationScoreDecrement(): Int = getLong("monetization_score_decrement").toInt()

    fun getDefaultMonetizationScore(): Int = getLong("default_monetization_score").toInt()

    fun noNetworkAdLowScoreThreshold(): Int = getLong("no_network_ad_low_score_threshold").toInt()

    fun noNetworkAdMidScoreThreshold(): Int = getLong("no_network_ad_mid_score_threshold").toInt()

    fun noNetworkAdLowScoreGameCount(): Int = getLong("no_network_ad_low_score_game_count").toInt()

    fun noNetworkAdMidScoreGameCount(): Int = getLong("no_network_ad_mid_score_game_count").toInt()

    fun noNetworkAdHighScoreGameCount(): Int = getLong("no_network_ad_high_score_game_count").toInt()

    fun getBannerSizeFlag(): Boolean? = getBoolean("banner_size_flag")

    fun canShowAdaptiveBannerAd(): Boolean = getBoolean("can_show_adaptive_banner_ad")

    /** How many times a failed load of this ad type is tried again. */
    fun getMaxRetryCount(adType: AdType): Int =
        getLong("max_retry_count_" + adType.name.lowercase()).toInt()

    fun canShowAdOnGameStart(): Boolean = getBoolean("can_show_ad_on_game_start")

    /** An interstitial is due at the start of every game whose play count this divides. */
    fun getGameStartAdInterval(): Long = getLong("game_start_ad_interval")

    fun isAppOpenAdEnabled(): Boolean = getBoolean("is_app_open_ad_enabled")

    fun shouldNotifyExpiredAppOpenAd(): Boolean = getBoolean("should_notify_expired_app_open_ad")

    fun consentConfigurationCheckCutOffTime(): Long = getLong("consent_configuration_check_cut_off_time")

    fun adConsentOfferRevokeConsent(): Boolean = getBoolean("ad_consent_offer_revoke_consent")

    fun adConsentOfferRemoveAds(): Boolean = getBoolean("ad_consent_offer_remove_ads")

    fun isConsentConfigEnabled(): Boolean = getBoolean("is_consent_config_enabled")

    fun isAdmobConsentGatheringEnabled(): Boolean = getBoolean("is_admob_consent_gathering_enabled")

    fun resetAdmobConsentIfDisabled(): Boolean = getBoolean("reset_admob_consent_if_disabled")
}
