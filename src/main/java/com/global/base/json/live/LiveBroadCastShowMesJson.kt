package com.global.base.json.live

import com.squareup.moshi.JsonClass

/**
 * Both fields default to null, so a payload missing either key still parses.
 */
@JsonClass(generateAdapter = true)
data class LiveBroadCastShowMesJson(
    var action: Int? = null,
    var content: String? = null
)
