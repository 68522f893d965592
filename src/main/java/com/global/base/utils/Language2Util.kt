package com.global.base.utils

import android.content.Context
import android.content.res.Configuration
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.View
import com.global.base.json.live.LanguageJson
import com.global.base.json.live.LiveMedalJson
import com.global.base.utils.moshi.MoshiUtils
import com.solvevio.common.base.BaseApplication
import org.json.JSONObject
import java.util.Locale

/**
 * The app's chosen language: stored by setLocale, read back by getLocale, and used to pick the
 * text of server-sent multi-language maps.
 */
object Language2Util {
    private const val KEY_LANGUAGE = "app_language"
    private const val KEY_COUNTRY = "app_country"

    @JvmField
    val LOCALE_ENGLISH: Locale = Locale.ENGLISH
    @JvmField
    val LOCALE_AR = Locale("ar")
    @JvmField
    val LOCALE_IN = Locale("in")
    @JvmField
    val LOCALE_TR = Locale("tr")
    @JvmField
    val LOCALE_VI = Locale("vi")
    @JvmField
    val LOCALE_MS = Locale("ms")
    @JvmField
    val LOCALE_ZH_HK = Locale("zh", "HK")
    @JvmField
    val LOCALE_TH = Locale("th")
    @JvmField
    val LOCALE_HI = Locale("hi")
    @JvmField
    val LOCALE_TA = Locale("ta")
    @JvmField
    val LOCALE_TE = Locale("te")
    @JvmField
    val LOCALE_MN = Locale("mn")
    @JvmField
    val LOCALE_PA = Locale("pa")
    @JvmField
    val LOCALE_PT = Locale("pt")

    /**
     * Cleared (set to null) when the language changes, so they are worked out again.
     */
    var rtlCache: Boolean? = null
    var languageCache: String? = null

    @JvmStatic
    fun setLocale(context: Context, locale: Locale) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(KEY_LANGUAGE, locale.language)
            .putString(KEY_COUNTRY, locale.country)
            .apply()
        rtlCache = null
        languageCache = null
    }

    /**
     * The locale chosen in the app, or null when the user never picked one.
     */
    @JvmStatic
    fun getLocale(context: Context): Locale? {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val language = sp.getString(KEY_LANGUAGE, null)
        if (language.isNullOrEmpty()) return null
        return Locale(language, sp.getString(KEY_COUNTRY, "") ?: "")
    }

    /**
     * Language code in use: the chosen one, else the app's configuration. Indonesian is "id".
     */
    @JvmStatic
    fun getLanguage(): String {
        languageCache?.let { return it }
        val context = BaseApplication.getAppContext()
        val locale = getLocale(context) ?: currentLocale(context.resources.configuration)
        val language = if (locale.language == "in") "id" else locale.language
        languageCache = language
        return language
    }

    private fun currentLocale(configuration: Configuration): Locale {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            configuration.locales.get(0)
        } else {
            @Suppress("DEPRECATION")
            configuration.locale
        }
    }

    @get:JvmName("isRtlValue")
    val isRtl: Boolean
        get() = isRtl()

    @JvmStatic
    fun isRtl(): Boolean {
        rtlCache?.let { return it }
        val rtl = TextUtils.getLayoutDirectionFromLocale(Locale(getLanguage())) == View.LAYOUT_DIRECTION_RTL
        rtlCache = rtl
        return rtl
    }

    /**
     * Text of a multi-language map for the current language, falling back to English, then to
     * default.
     */
    @JvmStatic
    @JvmOverloads
    fun getStrByLanguage(json: LanguageJson?, default: String? = null): String? {
        if (json == null) return default
        val obj = try {
            JSONObject(MoshiUtils.toJSONString(json) ?: return default)
        } catch (e: Exception) {
            return default
        }
        val language = getLanguage()
        val text = obj.optString(language).ifEmpty { obj.optString(if (language == "id") "in" else language) }
        if (text.isNotEmpty()) return text
        return obj.optString("en").ifEmpty { default }
    }

    /**
     * The medal for the current language from a medal's per-language map, falling back to
     * English; null when the map has neither.
     */
    @JvmStatic
    fun getMedalByLanguage(map: LanguageJson?): LiveMedalJson? {
        if (map == null) return null
        val obj = try {
            JSONObject(MoshiUtils.toJSONString(map) ?: return null)
        } catch (e: Exception) {
            return null
        }
        val language = getLanguage()
        val medal = obj.optJSONObject(language)
            ?: obj.optJSONObject(language.replaceFirstChar { it.uppercase() })
            ?: obj.optJSONObject("en")
            ?: obj.optJSONObject("En")
            ?: return null
        return MoshiUtils.parseObject(medal.toString(), LiveMedalJson::class.java)
    }

    /**
     * Language tag handed to the in-room game SDK, e.g. "en-US" or "ar-SA".
     */
    @JvmStatic
    fun getGameLanguageByLanguage(): String {
        return when (getLanguage()) {
            "ar" -> "ar-SA"
            "tr" -> "tr-TR"
            "id" -> "id-ID"
            "vi" -> "vi-VN"
            "ms" -> "ms-MY"
            "th" -> "th-TH"
            "hi" -> "hi-IN"
            "zh" -> "zh-TW"
            "pt" -> "pt-BR"
            else -> "en-US"
        }
    }

    /**
     * Language code passed to the Yomi game page; languages it has no text for use English.
     */
    @JvmStatic
    fun getYomiGameLanguageByLanguage(): String {
        return when (val language = getLanguage()) {
            "ar", "tr", "id", "vi", "ms", "th", "hi", "zh", "pt" -> language
            else -> "en"
        }
    }

    /**
     * Looks up the string resource named key in Chinese and hands the text (null if there is no
     * such string) to callback.
     */
    @JvmStatic
    fun getZhString(key: String, callback: (String?) -> Unit) {
        val context = BaseApplication.getAppContext()
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale.CHINESE)
        val zhContext = context.createConfigurationContext(configuration)
        val id = zhContext.resources.getIdentifier(key, "string", context.packageName)
        callback(if (id != 0) zhContext.getString(id) else null)
    }
}
