package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveVfxson(
    var id: Long?,
    var name: String?,
    var type: Int?,
    var backpack_icon: String?,
    var expire_status: Int = 0,
    var et: Int = 0,
    var wel_msg_map: LanguageJson? = null,
    var svg_url: String?,
    var bg_url: String?,
    var car_url: String?,
    var big_car_url: String?,
    var light_url: String?,
    var avatar_url: String?,
    var show_avatar: Boolean?,
    var time: Int = 0,
    var sound: String? = null,
    var show_effect_avatar: Boolean?,
    var avatar_location: AvatarLocationJson?,
    var svga_avatar_key: String?,
    var show_join_bar: Boolean?,
    var profile_show: Boolean = false,
    var hd_car_url: String? = null
)
