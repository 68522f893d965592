package com.global.base.utils

import android.content.Context
import android.content.res.Configuration
import android.widget.TextView
import java.util.Locale

/**
 * Text helpers that count characters by code point, so an emoji made of two chars counts once.
 */
object StringUtil {

    @JvmStatic
    fun length(text: CharSequence?): Int {
        if (text == null) return 0
        return Character.codePointCount(text, 0, text.length)
    }

    /**
     * The first count characters (code points) of text.
     */
    @JvmStatic
    fun LeftStr(text: String?, count: Int): String {
        if (text == null || count <= 0) return ""
        if (length(text) <= count) return text
        return text.substring(0, text.offsetByCodePoints(0, count))
    }

    /**
     * Like String.substring, but an end falling inside a surrogate pair is moved before it.
     */
    @JvmStatic
    fun substring(text: String?, start: Int, end: Int): String {
        if (text == null) return ""
        val from = start.coerceIn(0, text.length)
        var to = end.coerceIn(from, text.length)
        if (to in (from + 1) until text.length && Character.isHighSurrogate(text[to - 1])) {
            to--
        }
        return text.substring(from, to)
    }

    @JvmStatic
    fun notNull(text: String?): String = text ?: ""

    /**
     * Shows text, or default when text is null or empty.
     */
    @JvmStatic
    @JvmOverloads
    fun setText(textView: TextView?, text: CharSequence?, default: CharSequence? = null) {
        textView?.text = if (text.isNullOrEmpty()) default ?: "" else text
    }

    /**
     * The string resource as written for locale, whatever language the app is in.
     */
    @JvmStatic
    fun getString(context: Context, resId: Int, locale: Locale): String {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration).getString(resId)
    }
}
