/*
 * Holds a gift badge payload whose nine properties are all nullable vars that default to null, so
 * any subset may be present.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftBadgeJson(
    var msg: String? = null,
    var left_avatar: String? = null,
    var left_frame: String? = null,
    var right_avatar: String? = null,
    var right_frame: String? = null,
    var status: Int? = null,
    var title: String? = null,
    var suit_medal: List<GiftSuitMedalJson>? = null,
    var pag_url: String? = null
)
