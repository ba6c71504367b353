package com.selrivio.inappmarket.service.remoteconfig

internal object IAMRemoteConfigKeys {

    private val defaultValues: HashMap<String, Any> = HashMap()

    const val MAX_GEMS_COUNT_FOR_DAILY_REWARD = "max_gems_count_daily_reward"
    const val MAX_COUNT_DAILY_REWARD_CLAIM = "max_count_daily_reward_claim"

    init {
        defaultValues[MAX_GEMS_COUNT_FOR_DAILY_REWARD] = 20
        defaultValues[MAX_COUNT_DAILY_REWARD_CLAIM] = 2
    }

    private fun getDefaultValue(key: String) = defaultValues[key]

    fun getBooleanDefaultValue(key: String) = getDefaultValue(key) as Boolean

    fun getLongDefaultValue(key: String) = getDefaultValue(key) as Long

    fun getIntegerDefaultValue(key: String) = getDefaultValue(key) as Int

    val remoteConfigValues: Map<String, Any>
        get() = defaultValues
}
