/*
 * Moshi model of a room's mic state, marked for an adapter from Moshi's codegen; every property is
 * nullable, and only the last two have defaults.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomMic(
    var mic_list: ArrayList<MicJson>?,
    var special_mic_list: ArrayList<MicJson>?,
    var mic_apply_cnt: Int?,
    var max_mic_cnt: Int?,
    var anchor_mic: MicJson?,
    var boss_mic: MicJson?,
    var scoreboard: Long?,
    var is_block_birthday_mic: Boolean? = null,
    var unsupported_mic_list: ArrayList<MicJson>? = null
)
