package com.selrivio.inappmarket.ui.store

import com.selrivio.inappmarket.data.entity.IAMCallback

// Relies on the interface's default call()
class IAMStoreViewAnimateGemsOnAnimationEndClosure1x1 internal constructor() : IAMCallback
