package com.selrivio.inappmarket.ui.store

import com.selrivio.inappmarket.data.entity.IAMCallback

class IAMRemoveAdsPopupViewOnTransactionRequestFailedOnAnimationEndClosure1x1(private val popupView: IAMRemoveAdsPopupView) :
    IAMCallback {
    override fun call() {
        popupView.removeAdsViewBinding.clStoreHeaderGemsView.postDelayed({
            popupView.onCloseView("IAMRemoveAdsPopupView")
        }, 300)
    }
}
