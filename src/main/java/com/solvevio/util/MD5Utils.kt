package com.solvevio.util

import java.security.MessageDigest

object MD5Utils {

    /**
     * Lower-case hex MD5 of the text, used as a file-name key for cached urls. null counts as "".
     */
    @JvmStatic
    fun getMd5Key(text: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray())
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
