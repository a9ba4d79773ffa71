package com.quanonor.safebox.app.core

import java.security.MessageDigest

object StringUtil {
    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    fun toMd5(value: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
