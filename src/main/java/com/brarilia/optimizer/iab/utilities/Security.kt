/*
 * Verifies that a string was signed with the private half of an RSA key given as Base64 X.509
 * text. verifyPurchase rejects empty inputs, generatePublicKey builds the PublicKey, and verify
 * checks a Base64 SHA1withRSA signature over the data's UTF-8 bytes. The object holds no state
 * between calls.
 */
package com.brarilia.optimizer.iab.utilities

import android.util.Base64
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

object Security {
    private val SIGNATURE_ALGORITHM = "SHA1withRSA"
    private val KEY_FACTORY_ALGORITHM = "RSA"
    private val TAG = "Security"

    @JvmStatic
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Any empty argument gives false before the key is parsed.
        return if (signedData.length == 0 || base64PublicKey.length == 0 || signature.length == 0) {
            false
        } else verify(generatePublicKey(base64PublicKey), signedData, signature)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            // A key that decodes to a bad X.509 spec becomes the IOException that callers of
            // verifyPurchase must handle.
            val msg = "Invalid key specification: $e"
            throw IOException(msg)
        }

    }

    @JvmStatic
    fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes: ByteArray?
        try {
            // A signature that is not valid Base64 counts as a failed check, not an error.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }

        try {
            val signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM)
            signatureAlgorithm.initVerify(publicKey)
            signatureAlgorithm.update(signedData.toByteArray(Charsets.UTF_8))
            if (!signatureAlgorithm.verify(signatureBytes)) {
                return false
            }
            return true
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
        } catch (e: SignatureException) {
        }

        // Reached after an unusable key or a malformed signature, which also count as not
        // verified.
        return false
    }

    @JvmStatic
    fun ByteArray.xorByteArray(key: String): ByteArray = this.apply {
        this@apply.forEachIndexed { index, byte -> this@apply[index] =
            byte.toInt().xor(key[index % key.length].toInt()).toByte() }
    }
}
