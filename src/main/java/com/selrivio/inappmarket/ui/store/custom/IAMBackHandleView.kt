/*
 * Base for ConstraintLayout views that handle back presses themselves; subclasses implement
 * onBackPressed.
 */
package com.selrivio.inappmarket.ui.store.custom

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

abstract class IAMBackHandleView: ConstraintLayout {
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    abstract fun onBackPressed()
}
