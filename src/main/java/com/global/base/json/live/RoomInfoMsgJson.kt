/*
 * Mutable room info message where every field has a default: members start as an empty list, the
 * count as zero, the rest as null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter, so a key missing from the JSON keeps its default, but a JSON null
 * for the non-nullable member_cnt fails.
 */
@JsonClass(generateAdapter = true)
data class RoomInfoMsgJson(
    var room_id: Long? = null,
    var type_list: List<Int>? = null,
    var mic_room_info: RoomMic? = null,
    var online_members: ArrayList<MemberDataJson>? = ArrayList(),
    var member_cnt: Long = 0L,
    var anchor_announcements: RoomContentJson? = null,
    var income: Long? = null,
    var bg_cover_info:BgCoverJson? = null, //背景图片信息
    var pk_song_info: PkSongInfoJson? = null,
    var room_type: Int?=null//房间类型
)
