/*
 * Holds the values of one JSON object; every property is nullable and defaults to null, so any key
 * missing from the input stays null after parsing.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

/**
 * generateAdapter makes Moshi use the generated WeatherglassJsonJsonAdapter rather than reflection
 * to read and write this class.
 */
@JsonClass(generateAdapter = true)
data class WeatherglassJson(
    var msg: String? = null,
    var show: Boolean? = null,
    var link: String? = null,
    var level: Int? = null,
    var rate: Int? = null,
    var action: Int? = null,
    var hide: Boolean? = null,
    var blocked: Boolean? = null,
    var show_video: Boolean? = null,  // 是否显示视频教学
    var send_img: Boolean? = null,  // 是否允许发图
    var send_voice: Boolean? = null,  // 是否允许发语音
    var img_toast: String? = null,    // send_img=false的提示
    var voice_toast: String? = null,  // send_voice=false的提示
    var love_gift_id: Long? = null,  //爱心牌礼物ID
    var session_id: Long? = null, // 会话ID
    var cur_incr_round: Int? = null,  //本轮已发字数
    var max_round: Int? = null, // 本轮最大字数
)
