/*
 * Wraps a nullable list of MarqueeItem entries that defaults to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftLuckyMarqueeJson (
    var list: List<MarqueeItem>? = null
)
