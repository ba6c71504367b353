/*
 * Adds a secondary CTA click handler to IAMStoreViewCallback.
 */
package com.selrivio.inappmarket.data.entity

interface IAMRemoveAdsSecondaryActionViewCallback : IAMStoreViewCallback {
    fun onSecondaryCTAClick()
}
