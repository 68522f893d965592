/*
 * Checks whether a string holds characters outside a fixed set of allowed 16-bit char ranges. Any
 * such char counts as emoji.
 */
package com.global.base.utils

import kotlin.jvm.JvmStatic

object EmojiUtils {

    /**
     * 判断字符串里是否包含emoji
     */
    @JvmStatic
    fun containsEmoji(str: String): Boolean {
        // Returns true as soon as one char matches isEmojiCharacter. An empty string gives
        // false.
        val len = str.length
        for (i in 0 until len) {
            if (isEmojiCharacter(str[i])) {
                return true
            }
        }
        return false
    }

    /**
     * 判断是否是emoji
     */
    @JvmStatic
    fun isEmojiCharacter(codePoint: Char): Boolean {
        // True for control chars other than NUL, tab, LF and CR, for 0xFFFE and 0xFFFF, and for
        // the surrogate range 0xD800 to 0xDFFF. Characters outside the Basic Multilingual Plane,
        // which include most emoji, are stored in a String as surrogate pairs, so their chars land
        // in that range.
        return !(codePoint == 0x0.toChar() || codePoint == 0x9.toChar() || codePoint == 0xA.toChar()
                || codePoint == 0xD.toChar()
                || codePoint >= 0x20.toChar() && codePoint <= 0xD7FF.toChar()
                || codePoint >= 0xE000.toChar() && codePoint <= 0xFFFD.toChar()
                || codePoint.code >= 0x10000 && codePoint.code <= 0x10FFFF)
    }
}
