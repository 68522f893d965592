/*
 * Moshi model of a text entry with optional content, colors and size.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PagTextJson(
    var content: String? = null,
    var text_color: String? = null,
    var stroke_color: String? = null,
    var text_size: String? = null
)
