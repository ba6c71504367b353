package com.selrivio.inappmarket.ui.store

import com.selrivio.inappmarket.data.entity.IAMCallback

class IAMDailyRewardPopupViewOnTransactionRequestFinishedOnAnimationEndClosure1x1(private val popupView: IAMDailyRewardPopupView) :
    IAMCallback {
    override fun call() {
        popupView.dailyRewardViewBinding.clStoreHeaderGemsView.post {
            popupView.hideLoaderView()
            popupView.onCloseView("IAMDailyRewardPopupView")
        }
    }
}
