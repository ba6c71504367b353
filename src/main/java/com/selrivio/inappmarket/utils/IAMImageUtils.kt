/*
 * Shows an in-app product's image in an ImageView, preferring a PNG already saved in the app's
 * files directory. On a miss, if the product has no URL yet, it first resolves one from Firebase
 * Storage and stores it back through IAMProductDao. It then downloads and saves the bitmap with
 * IAMNetworkUtils and IAMStorageUtils. After that it hands the saved file to Glide on the main
 * thread.
 */
package com.selrivio.inappmarket.utils

import android.content.Context
import android.widget.ImageView
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File

object IAMImageUtils {

    fun loadIAPProductImage(
        context: Context, imageView: ImageView,
        product: IAMProduct, remoteDirectory: String
    ) {
        val imageName = product.imageKey + ".png"
        // The saved file is looked up under the same folder and name that the download later
        // writes to, so a hit skips all network work.
        if (IAMStorageUtils.isFileExist(imageName, IAMConstants.IAP_PRODUCT_IMAGE_FOLDER)) {
            loadImageWithGlide(context, imageName, IAMConstants.IAP_PRODUCT_IMAGE_FOLDER, imageView)
        } else {
            // Create a reference with an initial file path and name
            if (product.imageUrl.isEmpty()) {
                val storage = FirebaseStorage.getInstance()
                val storageRef = storage.reference
                // The remote object path is remoteDirectory followed by imageKey with no ".png"
                // suffix, so remoteDirectory needs its own trailing slash. For example,
                // iamProductImageFolderPath("hdpi") gives "iam_product_images/hdpi/" plus the key.
                val downloadUrl = storageRef.child(remoteDirectory + product.imageKey).downloadUrl

                downloadUrl.addOnSuccessListener { imageUrl ->
                    product.imageUrl = imageUrl.toString()
                    // The URL is set on the product and saved, so a later call with this product
                    // takes the branch that downloads directly and skips the Storage lookup.
                    IAMProductDao.insertAll(listOf(product))

                    // Download and load
                    CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                        // downloadImage makes a blocking network call and writes a file, so it
                        // runs off the main thread. When it returns false, the view is left as it
                        // is.
                        if (IAMNetworkUtils.downloadImage(
                                product.imageUrl,
                                imageName,
                                IAMConstants.IAP_PRODUCT_IMAGE_FOLDER
                            )
                        ) {
                            // Load on UI thread
                            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                                // Glide and the ImageView are touched only on the main thread.
                                loadImageWithGlide(
                                    context,
                                    imageName,
                                    IAMConstants.IAP_PRODUCT_IMAGE_FOLDER,
                                    imageView
                                )
                            }
                        }
                    }
                }
            } else {
                // Download and load
                CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
                    if (IAMNetworkUtils.downloadImage(
                            product.imageUrl,
                            imageName,
                            IAMConstants.IAP_PRODUCT_IMAGE_FOLDER
                        )
                    ) {
                        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                            loadImageWithGlide(
                                context,
                                imageName,
                                IAMConstants.IAP_PRODUCT_IMAGE_FOLDER,
                                imageView
                            )
                        }
                    }
                }
            }
        }
    }

    private fun loadImageWithGlide(
        context: Context,
        imageName: String,
        folder: String,
        imageView: ImageView
    ) {
        // Reads the file from filesDir under the name "<folder>_<imageName>", the same pattern
        // IAMStorageUtils uses when saving.
        Glide.with(context)
            .load(File(context.filesDir.path, "${folder}_$imageName"))
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(imageView)
    }
}
