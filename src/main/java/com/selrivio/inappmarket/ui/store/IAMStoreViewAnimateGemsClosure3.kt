package com.selrivio.inappmarket.ui.store

import com.selrivio.inappmarket.data.entity.IAMCallback

// Relies on the interface's default call()
class  IAMStoreViewAnimateGemsClosure3 internal constructor(): IAMCallback
