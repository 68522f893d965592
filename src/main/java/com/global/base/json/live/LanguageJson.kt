package com.global.base.json.live

/**
 * One text per language, keyed by language code. A medal map instead keys each language's medal
 * under the capitalised code (En, Ar, ...).
 */
data class LanguageJson(
    var en: String? = null,
    var ar: String? = null,
    var tr: String? = null,
    var id: String? = null,
    var `in`: String? = null,
    var vi: String? = null,
    var th: String? = null,
    var ms: String? = null,
    var zh: String? = null,
    var hi: String? = null,
    var pt: String? = null,
    var ta: String? = null,
    var te: String? = null,
    var mn: String? = null,
    var En: LiveMedalJson? = null,
    var Ar: LiveMedalJson? = null,
    var Tr: LiveMedalJson? = null,
    var Id: LiveMedalJson? = null,
    var Vi: LiveMedalJson? = null,
    var Th: LiveMedalJson? = null,
    var Ms: LiveMedalJson? = null,
    var Zh: LiveMedalJson? = null,
    var Hi: LiveMedalJson? = null,
    var Pt: LiveMedalJson? = null
)
