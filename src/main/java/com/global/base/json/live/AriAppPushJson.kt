/*
 * Push payload with a name, avatar, message, background cover and room id; Moshi generates its
 * adapter.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AriAppPushJson(
    var name: String? = null,
    var avatar: String? = null,
    var msg: String? = null,
    var bg_cover: String? = null,
    var room_id: Long? = null
)
