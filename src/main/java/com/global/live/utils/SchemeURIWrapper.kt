package com.global.live.utils

import android.net.Uri
import org.json.JSONObject

/**
 * Typed reads of query parameters of app scheme links, and adding a parameter to a url. A missing
 * or malformed value reads as the default.
 */
object SchemeURIWrapper {

    private fun param(uri: Uri?, key: String): String? {
        if (uri == null || uri.isOpaque) return null
        return try {
            uri.getQueryParameter(key)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun getString(uri: Uri?, key: String): String? = param(uri, key)

    /**
     * The value with any remaining %-escapes decoded once more.
     */
    @JvmStatic
    fun getStringAfterDecode(uri: Uri?, key: String): String? {
        val value = param(uri, key) ?: return null
        return try {
            Uri.decode(value)
        } catch (e: Exception) {
            value
        }
    }

    @JvmStatic
    fun getInt(uri: Uri?, key: String): Int = param(uri, key)?.trim()?.toIntOrNull() ?: 0

    @JvmStatic
    fun getIntDefault1(uri: Uri?, key: String): Int = param(uri, key)?.trim()?.toIntOrNull() ?: 1

    @JvmStatic
    fun getLong(uri: Uri?, key: String): Long = param(uri, key)?.trim()?.toLongOrNull() ?: 0L

    /**
     * Null when the parameter is absent or not a number.
     */
    @JvmStatic
    fun getFloat(uri: Uri?, key: String): Float? = param(uri, key)?.trim()?.toFloatOrNull()

    /**
     * url with key set to value. When both the url's current value and value are JSON objects
     * (as for other_info), they are merged, the new keys winning; otherwise value replaces it.
     */
    @JvmStatic
    fun addQueryParameterDecodeValue(url: String?, key: String, value: String?): String {
        if (url.isNullOrEmpty()) return url ?: ""
        val uri = Uri.parse(url)
        if (uri.isOpaque) return url
        var newValue = value ?: ""
        val old = param(uri, key)
        if (!old.isNullOrEmpty() && newValue.isNotEmpty()) {
            try {
                val merged = JSONObject(old)
                val added = JSONObject(newValue)
                for (name in added.keys()) {
                    merged.put(name, added.opt(name))
                }
                newValue = merged.toString()
            } catch (e: Exception) {
            }
        }
        val builder = uri.buildUpon().clearQuery()
        for (name in uri.queryParameterNames) {
            if (name == key) continue
            for (v in uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, v)
            }
        }
        builder.appendQueryParameter(key, newValue)
        return builder.build().toString()
    }
}
