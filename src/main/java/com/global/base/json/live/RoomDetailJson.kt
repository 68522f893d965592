/*
 * Holds the detail of one room as a single JSON model: the room itself plus the current member's
 * state, online members, mic, streaming SDK, PK, song, game and effect settings. It has no
 * behaviour of its own and is filled only by Moshi parsing.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.json.song.SongSearchItemJson
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter uses each snake_case property name as its JSON key. room_info has no
 * default, so a response without it fails to parse, while any other missing key keeps its default.
 * role, down_mic_emoji and mode_id become 0 when absent, but an explicit JSON null for them or for
 * room_info throws JsonDataException. announcements and online_members start as empty lists, yet
 * an explicit null still leaves them null, so callers must check for it. Every property is var and
 * can be changed after parsing.
 */
@JsonClass(generateAdapter = true)
data class RoomDetailJson(
    var room_info: RoomJson,
    var announcements: List<String>? = ArrayList(),
    var anchor_announcements: RoomContentJson? = null,
    var self_member: MemberJson? = null,
    var self_is_speak_enable: Int? = null,
    var role: Int = 0,
    var online_members: ArrayList<MemberDataJson>? = arrayListOf(),
    var on_mic: Boolean? = null,
    var mic_room_info: RoomMic? = null,
    var agora_info: AgoraInfoJson? = null,
    var share_url: String? = null,
    var shut_up_msg: String? = null,
    var turntable_info: TurntableInfoJson? = null,
    var enable_update_pwd: Boolean? = null,
    var room_id: Long? = null,
    var activity_info: ActivityJson? = null,
    var rel_member: MemberJson? = null,
    var family: FamilyBaseInfoJson? = null,
    var pk: PkRoomInfoJson? = null,
    var chat_task_panel_url: String? = null,
    var game_entry_url: String? = null,
    var song: SongSearchItemJson? = null,
    var mp3_url: String? = null,
    var volume: Int? = null,
    var message_board_dot: Int? = null,
    var deeplink_scheme: String? = null,
    var room_types: RoomTypesJson? = null,
    var mic_frame: String? = null,
    var mic_frame_v2: String? = null,
    var bubble: DmkBubbleJson? = null,
    var emoticon: List<Int>? = null,
    var broadcast: BroadCastTopicItemJson? = null,
    var ext: String? = null,
    var template_room_info: TemplateRoomInfoJson? = null,
    var room_effects_switch: RoomEffectJson? = null,
    var user_effects_switch: RoomEffectJson? = null,
    var down_mic_emoji: Long = 0L,
    var mode_id: Long = 0L,
    var room_theme_enable: RoomThemeTypeJson? = null,
    var pk_song_info: PkSongInfoJson? = null,
    var rush_song_info: RushSongInfo? = null,
    var sdk_type: Int? = null,
    var tencent_yun_info: TencentYunInfo? = null,
    var is_show_right_pack_pendant: Boolean? = null,
    var is_show_not_disturb: Boolean? = null,
    var no_disturb_status: Int? = null,
    var enable_update_disturb_status: Boolean? = null,
    var game_url:String?=null,
    var game_icon:String?=null,
    var game_name:String?=null,
    var game_type:Int?=null,
    var game_id:Int?=null,
    var game_full_screen: Int?=null
) {

}
