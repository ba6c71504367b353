/*
 * Shared constants for the in-app market utilities: a local image folder name, density bucket
 * names, a 12-hour sync cutoff, and a builder for the remote image folder path.
 */
package com.selrivio.inappmarket.utils

object IAMConstants {

    const val IAM_SDK_VERSION_CODE = 1

    const val IAP_PRODUCT_IMAGE_FOLDER = "iap_product_images"

    private const val FIREBASE_IAM_PRODUCT_IMAGE_REF = "iam_product_images/"

    /**
     * For "hdpi" this gives "iam_product_images/hdpi/", whose trailing slash lets callers append
     * an image key directly.
     */
    fun iamProductImageFolderPath(resolution: String) =
        "$FIREBASE_IAM_PRODUCT_IMAGE_REF$resolution/"

    const val IMAGE_RESOLUTION_HDPI = "hdpi"
    const val IMAGE_RESOLUTION_XXHDPI = "xxhdpi"
    const val IMAGE_RESOLUTION_XXXHDPI = "xxxhdpi"
    const val IMAGE_RESOLUTION_XHDPI = "xhdpi" // 320

    const val IAM_PRODUCT_DOWN_SYNC_CUTOFF_TIME = 12 * 60 * 60 * 1000L // 12 hour
    const val IAP_REMOVE_ADS_PRODUCT_ID = "remove_ads"

}
