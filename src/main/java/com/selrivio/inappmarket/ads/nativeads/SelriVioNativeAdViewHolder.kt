/*
 * Holds the views of one native ad layout as a single value, so they can be passed around
 * together.
 */
package com.selrivio.inappmarket.ads.nativeads

import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView

data class SelriVioNativeAdViewHolder (
    val mediaView: MediaView,
    val headlineView: TextView,
    val callToActionView: TextView,
    val iconView: ImageView,
    val starRatingView: RatingBar,
    val advertiserView: TextView
)
