/*
 * Exposes MD5Utils.getMd5Key as a static call for hashing text.
 */
package com.solvevio.common

import com.solvevio.util.MD5Utils

object StringUtil {

    @JvmStatic
    fun toMD5Hex(text: String?): String = MD5Utils.getMd5Key(text)
}
