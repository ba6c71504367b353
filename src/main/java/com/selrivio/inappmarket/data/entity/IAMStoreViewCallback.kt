package com.selrivio.inappmarket.data.entity

interface IAMStoreViewCallback {
    fun notPermanentUser()

    fun iamLoadRewardAd()

    //		default does nothing with the callback
    fun iamShowRewardAd(callback: IAMRewardAdRequestCallback) {
    }

    //		invoke when store is closed
    fun iamClose(){}
}
