/*
 * Holds two optional Int counts, each null when the JSON omits it.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveEmojiAndTextProfileJson(
    var emoji_fre: Int? = null,
    var text_fre: Int? = null
)
