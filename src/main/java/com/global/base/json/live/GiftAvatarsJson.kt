/*
 * Pairs an avatar URL with its AvatarLocationJson placement, both nullable.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftAvatarsJson(
    var avatar_url: String? = null,
    var avatar_location: AvatarLocationJson? = null
)
