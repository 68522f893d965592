/*
 * Holds one background cover entry as exchanged in JSON; property names match the JSON keys, and
 * every property is nullable with a null default, so a missing key leaves null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

/**
 * Makes Moshi use BgCoverJsonJsonAdapter instead of reflection.
 */
@JsonClass(generateAdapter = true)
data class BgCoverJson(
    var id: Long? = null,
    var bg_cover_id: Long? = null,
    var bg_cover: String? = null,//静态图或者视频url
    var thumb_id: Long? = null,
    var thumb: String? = null,
    var need_obscuration: Boolean? = null,//需要遮挡
    var bg_cover_typ: Int? = null,//1图2视频
    var static_bg_cover: String? = null,//视频临时图
    var used_level: Int? = null,//使用等级
    var unlock: Boolean? = null,
    var lock_msg: String? = null,
    var unlock_msg: String? = null,
    var click_msg: String? = null,
    var title: String? = null,
    var has_expire: Boolean? = null,
    var expire_day: Int? = null,
    var expire_hours: Int? = null,
    var status: Int? = null,
)
