package com.global.base.utils.moshi

import android.os.Handler
import android.os.HandlerThread
import com.global.base.utils.UiHandler
import com.solvevio.network.HttpEngine2
import com.squareup.moshi.Moshi

/**
 * JSON conversion through the API layer's Moshi (HttpEngine2.moshi: ArrayList and org.json fields
 * too). Models with a checked-in adapter use it; the others go through KotlinJsonAdapterFactory.
 * Bad input gives null instead of throwing.
 */
object MoshiUtils {
    @JvmStatic
    val moshi: Moshi = HttpEngine2.moshi

    /**
     * Background thread on which parseAsync (and the list parsers) decode messages in order.
     */
    @JvmStatic
    val moshiHandler: Handler by lazy {
        val thread = HandlerThread("moshi-parse")
        thread.start()
        Handler(thread.looper)
    }

    @JvmStatic
    fun <T> parseObject(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            moshi.adapter(clazz).fromJson(json)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun toJSONString(any: Any?): String? {
        if (any == null) return null
        return try {
            @Suppress("UNCHECKED_CAST")
            (moshi.adapter(any.javaClass) as com.squareup.moshi.JsonAdapter<Any>).toJson(any)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Parses on moshiHandler and hands the result to onSuccess on the main thread. Input that does
     * not parse is dropped.
     */
    @JvmStatic
    fun <T> parseAsync(json: String?, clazz: Class<T>, onSuccess: (T) -> Unit) {
        moshiHandler.post {
            val result = parseObject(json, clazz) ?: return@post
            UiHandler.postAction { onSuccess(result) }
        }
    }
}
