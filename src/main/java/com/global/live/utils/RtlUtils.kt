package com.global.live.utils

import com.global.base.json.live.LanguageJson
import com.global.base.utils.Language2Util

/**
 * Layout direction and language of the app, as chosen through Language2Util.
 */
object RtlUtils {

    @JvmStatic
    fun isRtl(): Boolean = Language2Util.isRtl()

    @get:JvmName("isRtlValue")
    val isRtl: Boolean
        get() = Language2Util.isRtl()

    @JvmStatic
    fun getLanguage(): String = Language2Util.getLanguage()

    @JvmStatic
    fun getStrByLanguage(json: LanguageJson?): String? = Language2Util.getStrByLanguage(json)
}
