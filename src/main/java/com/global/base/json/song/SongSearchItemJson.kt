/*
 * Holds one item that Moshi decodes from JSON through a generated adapter: a song, numeric and
 * boolean state, two nullable strings, and an optional nested item of the same type in next_song.
 * Every property except song and next_song declares a default.
 */
package com.global.base.json.song

import com.global.base.json.dress.MemberDressJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SongSearchItemJson(

    var id: Long = 0L,
    var song: SongJson?,
    var mid: Long = 0L,
    var sing_status: Int = 0, //演唱状态
    var is_choose: Boolean = false, //是否点播列表内歌曲
    var tab_from: Int = 0,
    var is_delete: Boolean = false,
    var choose_count: Int? = null, //该歌曲的点播数量
    var nickname: String? = null,
    var avatar: String? = null,
    var isSinger: Boolean = false,
    var next_song: SongSearchItemJson?, //下一首歌
    var gender: Int? = null,
    var singer_dress_info_3d: MemberDressJson? = null,

    )
