package com.selrivio.inappmarket.utils

import android.util.Base64
import com.selrivio.inappmarket.SelriVioIAMSDK
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a Play purchase was signed with the app's key: the base64 X.509 RSA public key
 * the host passes to SelriVioIAMSDK.initSDK. Any other key or a bad signature fails.
 */
object IAMSecurityUtils {

    fun verifyPurchase(signedData: String, signature: String): Boolean {
        if (signedData.isEmpty() || signature.isEmpty()) return false
        return try {
            val key = publicKey(SelriVioIAMSDK.instance!!.publicKey())
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMSecurityUtils::class.java.simpleName, e)
            false
        }
    }

    private fun publicKey(encodedPublicKey: String): PublicKey =
        KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(encodedPublicKey, Base64.DEFAULT)))
}
