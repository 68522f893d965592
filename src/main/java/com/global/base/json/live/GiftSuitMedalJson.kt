/*
 * A medal image and avatar with level and max_level; all four are required, having no defaults.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftSuitMedalJson(
    var img: String,
    var avatar: String,
    var level: Int,
    var max_level: Int
)
