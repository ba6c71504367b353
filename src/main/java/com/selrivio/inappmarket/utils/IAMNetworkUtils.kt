/*
 * Downloads an image over HTTP with OkHttp, decodes it into a Bitmap and saves it through
 * IAMStorageUtils, reporting the outcome as a Boolean. Each call builds a fresh client with
 * 60-second connect, read and write timeouts. Exceptions are logged through IAMLoggingHelper
 * rather than thrown, and the response body is closed in a finally block.
 */
package com.selrivio.inappmarket.utils

import android.graphics.BitmapFactory
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response
import java.io.InputStream
import java.util.concurrent.TimeUnit

object IAMNetworkUtils {

    private const val TIMEOUT_CONNECTION = 60000 // 60 seconds

    private fun getOkHttpInstance(): OkHttpClient {
        val httpClient = OkHttpClient()

        httpClient.setConnectTimeout(TIMEOUT_CONNECTION.toLong(), TimeUnit.MILLISECONDS)
        httpClient.setReadTimeout(TIMEOUT_CONNECTION.toLong(), TimeUnit.MILLISECONDS)
        httpClient.setWriteTimeout(TIMEOUT_CONNECTION.toLong(), TimeUnit.MILLISECONDS)

        return httpClient
    }

    /**
     * Returns true only after an HTTP 200 response has been decoded and passed to the save call.
     * Any other status or any exception falls through to false.
     */
    fun downloadImage(urlString: String, fileName: String, folder: String): Boolean {
        var response: Response? = null

        try {
            val request = Request.Builder()
                .url(urlString)
                .build()

            response = getOkHttpInstance().newCall(request).execute()

            // A null response counts as 404, so it takes the not-OK path.
            val status = response?.code() ?: 404

            if (status == 200) { // 200 = OK
                val options = BitmapFactory.Options()
                options.apply {
                    inDither = false
                    inPurgeable = true
                    inInputShareable = true
                    inMutable = true
                }
                val stream: InputStream = response!!.body().byteStream()
                val bitmap = BitmapFactory.decodeStream(stream, null, options)

                IAMStorageUtils.saveToInternalStorage(bitmap, fileName, folder)

                return true
            }
        } catch (tr: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, tr)
        } finally {
            try {
                // Closing the body releases the connection. A failure while closing is caught and
                // logged so that it cannot escape from the finally block and replace the method's
                // result.
                response?.body()?.close()
            } catch (e: Exception) {
                IAMLoggingHelper.logException(this::class.java.simpleName, e)
            }
        }
        return false
    }
}
