/*
 * Checks for and writes image files in the app's private files directory, named
 * "<folder>_<fileName>" with every slash removed from the file name. Both methods take their
 * Context from SelriVioIAMSDK.instance. Exceptions inside their try blocks are logged rather than
 * thrown.
 */
package com.selrivio.inappmarket.utils

import android.content.Context
import android.graphics.Bitmap
import com.selrivio.inappmarket.SelriVioIAMSDK
import java.io.File

object IAMStorageUtils {

    /**
     * Returns false for a null name, a missing file or any exception. For example, ("a/b.png",
     * "iap_product_images") checks for "iap_product_images_ab.png".
     */
    fun isFileExist(imageName: String?, folder: String): Boolean {
        try {
            imageName ?: return false

            val imageRefName = if (imageName.contains("/")) {
                imageName.replace("/", "")
            } else {
                imageName
            }

            val context = SelriVioIAMSDK.instance!!.appContext
            val filePath = context.filesDir.path
            val imageFile = File(filePath, "${folder}_$imageRefName")

            if (imageFile.exists().not()) {
                return false
            }
            return true
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        }
        return false
    }

    fun saveToInternalStorage(bitmapImage: Bitmap?, fileName: String, folder: String) {
        val context: Context = SelriVioIAMSDK.instance!!.appContext
        val imageRefName = if (fileName.contains("/")) {
            fileName.replace("/", "")
        } else {
            fileName
        }
        try {
            val imageFileName = "${folder}_$imageRefName"
            // Nothing is written when the bitmap is null.
            if (context.filesDir != null && bitmapImage != null) {
                // MODE_PRIVATE replaces any existing file with that name.
                val fileOutputStream = context.openFileOutput(imageFileName, Context.MODE_PRIVATE)
                // The format follows the text after the last dot: "png" in any letter case gives
                // PNG, and anything else gives JPEG at quality 100. A name with no dot uses the
                // whole name as its extension and so becomes JPEG.
                val fileExtension = imageFileName.substring(imageFileName.lastIndexOf(".") + 1)
                if (fileExtension.equals("png", ignoreCase = true)) {
                    bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                } else {
                    bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                }
                fileOutputStream.close()
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMNetworkUtils::class.java.simpleName, e)
        }
    }
}
