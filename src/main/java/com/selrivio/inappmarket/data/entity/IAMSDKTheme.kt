/*
 * Holds visual settings (a typeface and two integer values for the close button and loader icon),
 * built through a fluent builder that copies its fields into a new theme on build.
 */
package com.selrivio.inappmarket.data.entity

import android.graphics.Typeface

class IAMSDKTheme() {

    var fontTypeface: Typeface? = null
    var btnStoreClose: Int = 0
    var loaderIcon: Int = 0

    /**
     * Copies each builder field as it is at build time; any field never set stays null or 0.
     */
    constructor(b: Builder) : this() {
        fontTypeface = b.fontTypeface
        btnStoreClose = b.btnStoreClose
        loaderIcon = b.loaderIcon
    }

    class Builder {

        var fontTypeface: Typeface? = null
        var btnStoreClose: Int = 0
        var loaderIcon: Int = 0

        fun fontTypeface(fontTypeface: Typeface): Builder {
            this.fontTypeface = fontTypeface
            return this@Builder
        }

        fun btnStoreClose(btnStoreClose: Int): Builder {
            this.btnStoreClose = btnStoreClose
            return this@Builder
        }

        fun loaderIcon(loaderIcon: Int): Builder {
            this.loaderIcon = loaderIcon
            return this@Builder
        }

        fun build(): IAMSDKTheme {
            return IAMSDKTheme(this)
        }
    }
}
