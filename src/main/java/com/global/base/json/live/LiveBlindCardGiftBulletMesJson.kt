/*
 * Carries scheme, a LiveCardJson list, msg and background, each nullable and null by default, for
 * Moshi JSON.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveBlindCardGiftBulletMesJson(
    var scheme: String? = null,
    var list: List<LiveCardJson>? = null,
    var msg: String? = null,
    var background: String? = null
)
