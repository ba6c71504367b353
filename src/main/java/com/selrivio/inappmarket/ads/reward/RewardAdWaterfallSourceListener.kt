package com.selrivio.inappmarket.ads.reward

interface RewardAdWaterfallSourceListener {
    /**
     * Callback on Ad Load Failed
     *
     * @return boolean If false, the ad reports the load failure to its own listener
     */
    fun onAdLoadFailed(): Boolean
}
