/*
 * Two http/https checks: isUrl tests text by its prefix through URLUtil, isNetworkUri tests a
 * parsed Uri's scheme case-insensitively.
 */
package com.solvevio.network.util

import android.net.Uri
import android.webkit.URLUtil

object UrlUtils {

    @JvmStatic
    fun isUrl(url: String?): Boolean {
        return !url.isNullOrEmpty() && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))
    }

    @JvmStatic
    fun isNetworkUri(uri: Uri?): Boolean {
        val scheme = uri?.scheme ?: return false
        return "http".equals(scheme, ignoreCase = true) || "https".equals(scheme, ignoreCase = true)
    }
}
