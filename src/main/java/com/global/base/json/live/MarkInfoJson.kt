/*
 * Text and colour pair; omitted keys give empty strings, not null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MarkInfoJson(
    var txt: String = "",
    var color: String = ""
)
