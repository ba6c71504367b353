/*
 * Chooses an image density bucket for the device and abbreviates large counts with a metric
 * suffix.
 */
package com.selrivio.inappmarket.utils

import android.content.Context
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow

object IAMUIUtils {

    /**
     * Up to 240 dpi maps to hdpi, up to 480 dpi to xxhdpi, and anything higher to xxxhdpi. This
     * method never returns xhdpi.
     */
    fun deviceResolution(context: Context): String {
        val densityDpi = context.resources.displayMetrics.densityDpi
        return when {
            densityDpi <= 240 -> IAMConstants.IMAGE_RESOLUTION_HDPI
            densityDpi <= 480 -> IAMConstants.IMAGE_RESOLUTION_XXHDPI
            else -> IAMConstants.IMAGE_RESOLUTION_XXXHDPI
        }
    }

    fun getFormattedNumber(count: Long): String {
        // Counts below 10000 are returned as plain digits, so 9999 stays "9999".
        if (count < 10000) return "" + count

        // exp is the largest power of 1000 not above count and picks the suffix. For example,
        // 15300 gives exp 1 and "15.30K", while 12000 divides evenly and uses "%.0f" to give
        // "12K".
        val exp = (ln(count.toDouble()) / ln(1000.0)).toInt()
        val format = if (count / 1000.0.pow(exp.toDouble()) == ceil(count / 1000.0.pow(exp.toDouble()))
                && count / 1000.0.pow(exp.toDouble()) == floor(count / 1000.0.pow(exp.toDouble()))) {
            "%.0f%c"
        } else {
            "%.2f%c"
        }
        return String.format(format, count / 1000.0.pow(exp.toDouble()), "KMGTPE"[exp - 1])
    }
}
