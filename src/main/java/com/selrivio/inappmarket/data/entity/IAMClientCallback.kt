package com.selrivio.inappmarket.data.entity

import com.selrivio.inappmarket.ads.AdSource
import com.selrivio.inappmarket.ads.AdType

/**
 * What the host app hands to the SDK: its version, server time, inventory items, theme and logging.
 * The ad members have defaults for a host that configures no ad units of the SDK's own ad stack.
 */
interface IAMClientCallback {
    fun appVersion(): Int

    fun savedServerTime(): Long

    fun fetchServerTime(iamServerTimeCallback: IAMServerTimeCallback?)

    fun supportedInventoryItemList(productType: IAMProductType): List<IAMInventoryItem>

    fun inventoryItem(productId: String, productType: IAMProductType): IAMInventoryItem?

    fun logException(tag: String?, exception: Exception?)

    fun sdkTheme(): IAMSDKTheme

    // no ad unit configured: the ad builders get an empty id
    fun adUnitId(source: AdSource, type: AdType): String = ""

    fun appAdId(source: AdSource): String = ""

    fun isAdmobConsentApplicable(): Boolean = false

    fun firstAppOpenTime(): Long = 0L

    fun canShowRewardAdAfterRemoveAdsPurchased(): Boolean = true
}
