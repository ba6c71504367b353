package com.selrivio.inappmarket.service.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

internal object IAMRemoteConfigHelper {

    // Copies the given defaults and adds this module's remote config defaults
    fun appendRemoteConfigValues(defaultValues: Map<String, Any>): Map<String, Any> {
        val remoteConfigValues = HashMap(defaultValues)
        remoteConfigValues.putAll(IAMRemoteConfigKeys.remoteConfigValues)

        return remoteConfigValues
    }

    fun maxClaimCountDailyRewards(): Long {
        return getIntValue(IAMRemoteConfigKeys.MAX_COUNT_DAILY_REWARD_CLAIM).toLong()
    }

    fun maxGemsCountDailyRewards(): Long {
        return getIntValue(IAMRemoteConfigKeys.MAX_GEMS_COUNT_FOR_DAILY_REWARD).toLong()
    }


    fun getBooleanValue(key: String): Boolean {
        return FirebaseRemoteConfig.getInstance().getValue(key).asBoolean()
    }

    fun getStringValue(key: String): String {
        return FirebaseRemoteConfig.getInstance().getValue(key).asString()
    }

    private fun getLongValue(key: String): Long {
        val value = FirebaseRemoteConfig.getInstance().getValue(key).asLong()
        return if (value > 0) value else IAMRemoteConfigKeys.getLongDefaultValue(key)
    }

    private fun getIntValue(key: String): Int {
        val value = FirebaseRemoteConfig.getInstance().getValue(key).asLong().toInt()
        return if (value > 0) value else IAMRemoteConfigKeys.getIntegerDefaultValue(key)
    }
}
