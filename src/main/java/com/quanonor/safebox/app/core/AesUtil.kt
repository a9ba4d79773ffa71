/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, taking the key and the IV as
 * strings whose UTF-8 bytes are used directly.
 */
package com.quanonor.safebox.app.core

import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.Security
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesUtil {
    private const val CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding"
    private const val AES = "AES"

    /**
     * Runs once, when AesUtil is first used, and sets a process-wide JCA security property.
     */
    init {
        Security.setProperty("crypto.policy", "unlimited")
    }

    fun encode(iv: String, key: String, content: String): String {
        return try {
            val secretKeySpec = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), AES)
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM)
            // The IV must encode to 16 bytes and the key to 16, 24 or 32; otherwise init throws
            // and encode returns an empty string.
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, IvParameterSpec(iv.toByteArray(StandardCharsets.UTF_8)))
            val bytes = cipher.doFinal(content.toByteArray(StandardCharsets.UTF_8))
            // Base64.DEFAULT adds line breaks; trim removes only the ones at the ends.
            Base64.encodeToString(bytes, Base64.DEFAULT).trim()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun decode(iv: String, key: String, content: String): String? {
        return try {
            val secretKeySpec = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), AES)
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM)
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(iv.toByteArray(StandardCharsets.UTF_8)))
            val decodedBytes = Base64.decode(content, Base64.DEFAULT)
            String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
