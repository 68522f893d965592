/*
 * compressV2 and uncompressV2 undo each other over UTF-8 text; each returns null instead of
 * throwing.
 */
package com.global.base.utils

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * gzip for the long-connection frames (UTF-8 text).
 */
object Gzip {

    @JvmStatic
    fun compressV2(text: String?): ByteArray? {
        if (text == null) return null
        return try {
            val out = ByteArrayOutputStream()
            // Closing the gzip stream writes its trailer, so out is read only afterwards.
            GZIPOutputStream(out).use { it.write(text.toByteArray(Charsets.UTF_8)) }
            out.toByteArray()
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun uncompressV2(bytes: ByteArray?): String? {
        // Empty input gives null, not "", since it holds no gzip header.
        if (bytes == null || bytes.isEmpty()) return null
        return try {
            GZIPInputStream(bytes.inputStream()).use { String(it.readBytes(), Charsets.UTF_8) }
        } catch (e: Exception) {
            null
        }
    }
}
