/*
 * Formats a byte as two lowercase hex digits; -1 gives "ff".
 */
package com.global.live.common

/**
 * byte转十六进制
 */
internal object ByteToHex : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = java.lang.String.format("%02x", b)
}
