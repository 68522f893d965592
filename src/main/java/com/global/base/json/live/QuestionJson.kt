/*
 * An optional id and question text, both defaulting to null; Moshi produces its adapter.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuestionJson (
    var id: Int? = null,
    var question: String? = null,
)
