/*
 * The element type of PkRoomInfoJson's pk_info_list: room id, color, score, owner, ranked members,
 * level, frame url and a countdown. All are nullable and read by Moshi.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PkRoomInfoItem(
    var room_id: Long? = null,
    var color: Int? = null,
    var score: Long? = null,
    var room_owner: PkRoomMemberJson? = null,
    var rank: List<PkRoomMemberJson>? = null,
    var pk_level: PkRoomLevelInfo? = null,
    var pk_frame_url: String? = null,
    var medical_buff_count_down: Long? = null
)
