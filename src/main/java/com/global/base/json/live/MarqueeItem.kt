/*
 * Holds one marquee entry. Every field is nullable and defaults to null, so any key may be absent.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MarqueeItem(
    var avatar: String? = null,
    var gift_icon: String? = null,
    var gift_name: String? = null,
    var mid: Long? = null,
    var name: String? = null,
    var score: Long? = null,
    var gift_cnt: Int? = null
)
