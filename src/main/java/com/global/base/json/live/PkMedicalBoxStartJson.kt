/*
 * Moshi-read id, type and count_down numbers plus two LanguageJson texts; all nullable, default
 * null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PkMedicalBoxStartJson(
    var id: Long? = null,
    var type: Long? = null,
    var count_down: Long? = null,
    var content: LanguageJson? = null,
    var medical_desc: LanguageJson? = null
)
