/*
 * Holds two nullable feature flags, which Moshi reads through the generated adapter that
 * @JsonClass asks for.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomRushSongJson(
    var is_show:Boolean ?= null,//秒点歌功能是否展示
    var is_open:Boolean ?= null //秒点歌功能是否开启
)
