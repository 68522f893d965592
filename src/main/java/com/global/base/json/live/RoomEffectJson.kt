/*
 * Holds a room effect state: status, which defaults to 1, plus room_id and mid, all nullable.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomEffectJson(
    var status: Int? = 1,
    var room_id: Int? = null,
    var mid: Int? = null,
)
