/*
 * Holds one nullable LanguageJson content value, null by default.
 */
package com.global.base.json.live

data class PkFristBloodMesJson(
    var content: LanguageJson? = null
)
