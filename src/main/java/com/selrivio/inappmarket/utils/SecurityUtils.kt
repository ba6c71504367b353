package com.selrivio.inappmarket.utils

import java.security.InvalidKeyException

/**
 * Decrypts the encrypted default product list. The key is not part of this code base, so no text
 * is decrypted: every call fails and the caller takes its failure branch.
 */
object SecurityUtils {

    fun decrypt(encrypted: String): String {
        throw InvalidKeyException("No key for the default product list")
    }
}
