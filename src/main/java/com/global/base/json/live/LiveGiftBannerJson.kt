/*
 * Carries a banner's cover and link, both nullable and both required as arguments.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveGiftBannerJson(
    var cover: String?,
    var link: String?
)
